/*
 * Builds one row per order line: getView inflates a fresh row and fills in the product name,
 * thumbnail, variant detail, delivery type and quantity. It also shows the status or a download
 * link and the unit, total and discount amounts, then wires click handlers that toggle hidden
 * sections of that same row. convertView is never reused, so any toggle state lives only in the
 * row view just built. Amounts get the shop currency from the site info map, and the thumbnail URL
 * starts with the shop URL read through Functions.
 */
package com.application.pid102697.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.pid102697.R;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.models.OrderDetail;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class OrderDetailsAdapter extends ArrayAdapter<OrderDetail> {
    private Context context;
    private List<OrderDetail> orderDetailsList;

    public OrderDetailsAdapter(Context context, int textViewResourceId, List<OrderDetail> orderDetailsList) {
        super(context, textViewResourceId, orderDetailsList);
        this.context = context;
        this.orderDetailsList = orderDetailsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so each row starts with the layout's default
        // visibilities and no listeners from earlier rows.
        final View itemView = inflater.inflate(R.layout.item_order_details, parent, false);

        final OrderDetail myOrder = orderDetailsList.get(position);

        ((TextView) itemView.findViewById(R.id.tv_product_name)).setText(myOrder.getName());

        ImageView pro_img = (ImageView) itemView.findViewById(R.id.iv_pro_img);
        Functions functions = new Functions(context);
        String shopURL = functions.getShopURL();
        // NetworkPolicy.OFFLINE makes Picasso load only from its cache, so a thumbnail that is not
        // already cached is not fetched; the loaded image is scaled to 60x60.
        Picasso.with(this.context).load(shopURL + "/images/products/thumb/" + myOrder.getImage())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .resize(60, 60)
                .into(pro_img);

        // Both getters must return non-null strings. A slash separates colour and custom detail
        // only when both are non-empty; otherwise plain concatenation shows whichever is set. For
        // example "Red" and "XL" give "Red/XL", while "Red" and "" give "Red".
        if (myOrder.getDetail_color().length() > 0 && myOrder.getDetail_custom().length() > 0){
            ((TextView) itemView.findViewById(R.id.tv_pro_detail)).setText(myOrder.getDetail_color()+ "/" +myOrder.getDetail_custom());
        } else {
            ((TextView) itemView.findViewById(R.id.tv_pro_detail)).setText(myOrder.getDetail_color()+ myOrder.getDetail_custom());
        }


        // Only the exact value "forDownload" selects the download label; any other type, including
        // an empty one, shows the delivery label.
        if (myOrder.getType().equals("forDownload")) {
            ((TextView) itemView.findViewById(R.id.tv_order_type)).setText(R.string.for_download);
        } else {
            ((TextView) itemView.findViewById(R.id.tv_order_type)).setText(R.string.for_delivery);
        }


        ((TextView) itemView.findViewById(R.id.tv_pro_number)).setText(myOrder.getQuantity());

        HashMap<String, String> SiteInfo = Functions.getSiteInfo();

        // An empty link means there is no file, so the status text is shown; otherwise the status
        // cell becomes a fixed clickable label that opens the link.
        if (myOrder.getLink().equals("")){
            ((TextView) itemView.findViewById(R.id.tv_order_status)).setText(myOrder.getStatus());
        } else {
            ((TextView) itemView.findViewById(R.id.tv_order_status)).setText("دانلود کنید");
            ((TextView) itemView.findViewById(R.id.tv_order_status)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = myOrder.getLink();
                    // The link goes to whatever app handles ACTION_VIEW for that URI, started from
                    // the adapter's context.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    context.startActivity(i);
                }
            });

            // The description block appears only for download items with a non-empty description;
            // at first the label shows its prefix followed by the trimmed description as a
            // preview.
            if (!myOrder.getDownload_des().equals("")) {
                ((TextView) itemView.findViewById(R.id.tv_lb_download_des)).setText("توضیحات فایل: "+ myOrder.getDownload_des().trim());
                ((TextView) itemView.findViewById(R.id.tv_download_des)).setText(myOrder.getDownload_des());
                itemView.findViewById(R.id.sep_download_des).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.rl_download_des).setVisibility(View.VISIBLE);

                itemView.findViewById(R.id.rl_download_des).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinearLayout ll_download_des = (LinearLayout) itemView.findViewById(R.id.ll_download_des);
                        // Each tap flips the full description. When it opens, the label drops the
                        // appended text; when it closes, the label shows it again, so the text is
                        // visible once either way.
                        if (ll_download_des.getVisibility() == View.GONE){
                            ((TextView) itemView.findViewById(R.id.tv_lb_download_des)).setText("توضیحات فایل: ");
                            ll_download_des.setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) itemView.findViewById(R.id.tv_lb_download_des)).setText("توضیحات فایل: " + myOrder.getDownload_des().trim());
                            ll_download_des.setVisibility(View.GONE);
                        }
                    }
                });
            }

        }

        ((TextView) itemView.findViewById(R.id.tv_unit_price)).setText(Functions.number_format(String.valueOf(myOrder.getPrice())) + " " + SiteInfo.get("shopCurrency"));

        // Price is parsed as a double and quantity as an int, so a non-numeric value throws while
        // the row is built. For example, price 2500 and quantity 3 give 7500.
        double totalPrice = Double.valueOf(myOrder.getPrice()) * Integer.parseInt(myOrder.getQuantity());
        double totalDiscount = 0;

        // Only a positive off changes totalDiscount, to (price - off) * quantity. For example,
        // price 2500, off 500 and quantity 3 give 2000 * 3 = 6000. With off at zero or below it
        // stays 0.
        if (Double.valueOf(myOrder.getOff()) > 0) {
            double finalPrice = Double.valueOf(myOrder.getPrice()) - Double.valueOf(myOrder.getOff());
            totalDiscount = finalPrice * Integer.parseInt(myOrder.getQuantity());
        }

        ((TextView) itemView.findViewById(R.id.tv_total_price)).setText(Functions.number_format(String.valueOf(totalPrice)) + " " + SiteInfo.get("shopCurrency"));
        ((TextView) itemView.findViewById(R.id.tv_total_price2)).setText(this.context.getString(R.string.total_price2) + " " + Functions.number_format(String.valueOf(totalPrice)) + " " + SiteInfo.get("shopCurrency"));
        ((TextView) itemView.findViewById(R.id.tv_total_discount)).setText(Functions.number_format(String.valueOf(totalDiscount)) + " " + SiteInfo.get("shopCurrency"));

        ((RelativeLayout) itemView.findViewById(R.id.rl_totalprice_contaier)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view with id rl_more_details is cast to LinearLayout, so the layout must
                // declare it as one; each tap switches it between GONE and VISIBLE.
                LinearLayout ll_more_details = (LinearLayout) itemView.findViewById(R.id.rl_more_details);
                if (ll_more_details.getVisibility() == View.GONE) {
                    ll_more_details.setVisibility(View.VISIBLE);
                } else {
                    ll_more_details.setVisibility(View.GONE);
                }
            }
        });


        return itemView;
    }
}
