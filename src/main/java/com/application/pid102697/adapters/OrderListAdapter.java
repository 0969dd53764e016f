/*
 * Renders one summary row per order, showing the order id, date, status and a formatted price
 * followed by the shop currency. getView inflates a new row on each call and reads the order at
 * that position from the list passed to the constructor.
 */
package com.application.pid102697.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.application.pid102697.R;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.models.OrderList;

import java.util.HashMap;
import java.util.List;

public class OrderListAdapter extends ArrayAdapter<OrderList> {

    private Context context;
    private List<OrderList> orderList;

    public OrderListAdapter(Context context, int textViewResourceId, List<OrderList> orderList) {
        super(context, textViewResourceId, orderList);
        this.context = context;
        this.orderList = orderList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so every call inflates a fresh row view.
        final View itemView = inflater.inflate(R.layout.item_orderlist, parent, false);

        final OrderList orders = orderList.get(position);

        ((TextView) itemView.findViewById(R.id.tv_order_id)).setText(String.valueOf(orders.getId()));
        ((TextView) itemView.findViewById(R.id.tv_date)).setText(orders.getDate());

        // Site info is fetched once per row and its "shopCurrency" entry is appended after the
        // price; if that entry is missing, string concatenation appends the text "null".
        HashMap<String, String> SiteInfo = Functions.getSiteInfo();
        ((TextView) itemView.findViewById(R.id.tv_price)).setText(Functions.number_format(String.valueOf(orders.getPrice())) + " " + SiteInfo.get("shopCurrency"));
        ((TextView) itemView.findViewById(R.id.tv_status)).setText(orders.getStatus());

        return itemView;
    }
}
