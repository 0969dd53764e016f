/*
 * Renders each cart item as a row showing its name, color swatch, value text, unit, discounted and
 * total prices in the shop currency, a type label and a thumbnail. Each row has either an editable
 * quantity field or a read-only count. Committing a quantity writes it into the shared
 * CartActivity.items list and sums all quantities. When that total differs from
 * CartActivity.numCartItems, it asks the hosting CartActivity to recalculate the discount and then
 * stores the new total. In editable mode, delete buttons are tagged "position#pid" (for example
 * "2#57") so a click handler can tell which item to remove.
 */
package com.application.pid102697.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.application.pid102697.CartActivity;
import com.application.pid102697.R;
import com.application.pid102697.helpers.DBHelper;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.helpers.InputFilterMinMax;
import com.application.pid102697.helpers.RoundedCornersTransform;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CartAdapter extends ArrayAdapter<DBHelper.CartItem>
{
    /**
     * The same list given to ArrayAdapter; rows read their item from it by position.
     */
    private List<DBHelper.CartItem> cartItemList;
    /**
     * Set once per adapter, so every row of one list is either editable or read-only.
     */
    private Integer itemNumberEditable;
    Functions functions;
    private Context context;

    /**
     * resource is only passed to ArrayAdapter, because getView inflates item_cart itself.
     */
    public CartAdapter(Context context, int resource, List<DBHelper.CartItem> cartItems, int itemNumberEditable)
    {
        super(context, resource, cartItems);

        this.context = context;
        cartItemList = cartItems;

        //0: item quantity is editable, otherwise it is only displayed
        this.itemNumberEditable = itemNumberEditable;

    }

    @Override
    public View getView(final int itemPos, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and convertView is not reused, so no row inherits
        // another's background or visibility. That is why the marked background below needs no
        // else branch.
        View v = inflater.inflate(R.layout.item_cart, parent, false);


        DBHelper.CartItem row = cartItemList.get(itemPos);

        TextView tv_pro_name = (TextView) v.findViewById(R.id.tv_pro_name);
        TextView tv_pro_detail = (TextView) v.findViewById(R.id.tv_pro_detail);
        TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
        TextView tv_off = (TextView) v.findViewById(R.id.tv_off);
        TextView tv_total = (TextView) v.findViewById(R.id.tv_total);
        TextView tv_type = (TextView) v.findViewById(R.id.tv_type);

        HashMap<String, String> siteInfo = Functions.getSiteInfo();
        ((TextView) v.findViewById(R.id.tv_price_unit)).setText(" " + siteInfo.get("shopCurrency"));
        ((TextView) v.findViewById(R.id.tv_price_unit2)).setText(" " + siteInfo.get("shopCurrency"));
        ((TextView) v.findViewById(R.id.tv_price_unit3)).setText(" " + siteInfo.get("shopCurrency"));

        if (row.isMarked())
        {
            v.findViewById(R.id.ll_cartitem_container).setBackgroundResource(R.color.cartMarkedItem);
        }


        EditText et_number = (EditText) v.findViewById(R.id.sp_num);
        tv_pro_name.setText(row.getName());
        Button ib_delete = (Button) v.findViewById(R.id.ib_delete);

        //product properties (color, value,...)
        //at less one property has found
        String pro_detail = "";
        int pro_detail_num = 0;

        //has color
        if (row.getColor().length() > 0)
        {
            ImageView vi_color_circle = (ImageView) v.findViewById(R.id.vi_color_circle);
            functions = new Functions(getContext());
            // The first three entries of the returned array are used as red, green and blue.
            int[] rgb = Functions.parseColor(row.getColorCode());
            vi_color_circle.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
            TextView tv_color_lable = (TextView) v.findViewById(R.id.tv_color_lable);
            tv_color_lable.setText(row.getColor());
            pro_detail_num++;
        } else
        {
            v.findViewById(R.id.tv_color_lable).setVisibility(View.GONE);
            v.findViewById(R.id.vi_color_circle).setVisibility(View.GONE);
        }

        //has value
        if (row.getValue().length() > 0)
        {
            pro_detail_num++;
            pro_detail += row.getValue();
        }
        // Only the value text goes here; the color is shown by the swatch and its label instead.
        tv_pro_detail.setText(pro_detail);


        //at less one of the cart item's properties is set and has value then show else hide
        if (pro_detail_num > 0)
        {
            // The details block and its separator are shown only when a color or value exists;
            // otherwise they keep their layout default.
            v.findViewById(R.id.ll_pro_details_container).setVisibility(View.VISIBLE);
            v.findViewById(R.id.separator6).setVisibility(View.VISIBLE);
        }

        if (row.off > 0)
        {
            tv_price.setText(NumberFormat.getNumberInstance(Locale.US).format(row.getPrice()));
            // The discounted unit price is price minus off, floored at 0, and the total multiplies
            // that unit price by quantity. Example: price 12000, off 2000, number 3 gives 10000
            // and 30000, shown as "30,000" with US grouping. An off of 15000 gives 0 and a total
            // of 0.
            int off_price = (row.getPrice() - row.getOff()) > 0 ? (row.getPrice() - row.getOff()) : 0;
            tv_off.setText(NumberFormat.getNumberInstance(Locale.US).format(off_price));
            //calculate price before calculate with number
            tv_total.setText(NumberFormat.getNumberInstance(Locale.US).format(off_price * row.getNumber()));
        } else
        {
            tv_price.setText(NumberFormat.getNumberInstance(Locale.US).format(row.getPrice()));
            // Without a discount, the same price fills both price labels and the total is price
            // times quantity.
            tv_off.setText(NumberFormat.getNumberInstance(Locale.US).format(row.getPrice()));
            tv_total.setText(NumberFormat.getNumberInstance(Locale.US).format(row.getPrice() * row.getNumber()));
        }

        // The label defaults to the detail text. forPost is tested before forDownload, so a type
        // containing both shows the post label.
        String typeStr = pro_detail;
        if (row.type.contains("forPost"))
        {
            typeStr = context.getString(R.string.pro_type_forpost);
        } else if (row.type.contains("forDownload"))
        {
            typeStr = context.getString(R.string.pro_type_fordownload);
        }
        tv_type.setText(typeStr);

        //set cart item image
        ImageView iv_proAvatar = (ImageView) v.findViewById(R.id.iv_proAvatar);
        // A file name of 4 characters or fewer counts as no image and the layout default stays.
        // Otherwise a 60 by 60 rounded thumbnail is loaded from the shop's products thumb folder.
        if (row.getImg().length() > 4)
        {
            Functions functions = new Functions(getContext());
            Picasso.with(context).load(functions.getShopURL() + "/images/products/thumb/" + row.getImg())
                    .resize(60, 60).transform(new RoundedCornersTransform())
                    .into(iv_proAvatar);
        }

        //if this quantity value of an item is editable via the app or not (just display for inactive orders)
        if (itemNumberEditable == 0)
        {
            //create a EditTextt that contains cart item quantity
            if (row.getMojoodiInfinite() == 1)
            {
                // Unlimited stock passes 9999999 as the upper bound to InputFilterMinMax;
                // otherwise the stock count is the upper bound. The lower bound is 1 in both
                // cases.
                InputFilterMinMax filter = new InputFilterMinMax("1", "9999999");
                et_number.setFilters(new InputFilter[]{filter});
            } else
            {
                InputFilterMinMax filter = new InputFilterMinMax("1", String.valueOf(row.getMojoodi()));
                et_number.setFilters(new InputFilter[]{filter});
            }
            et_number.setText(String.valueOf(row.getNumber()));
            et_number.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    Log.i("ss :", "CartAdapter - calculateDiscount - 1");
                    // Only the Done action commits a quantity; other editor actions just fall
                    // through to return false.
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        //set product quantity by EditText content; an emptied field shows the quantity again
                        if (v.getText().length() == 0) v.setText(String.valueOf(CartActivity.items.get(itemPos).getNumber()));
                        // Writes into the shared CartActivity.items by row position, not into
                        // cartItemList, so that list must be in the same order as this adapter's
                        // rows.
                        CartActivity.items.get(itemPos).setNumber(Integer.parseInt(v.getText().toString()));

                        Log.i("ss :", "CartAdapter - calculateDiscount - 2");
                        //sum all cart item quantity values
                        int newNumCartItems = 0;
                        // Example: quantities 2 and 3 with the first changed to 4 give 7. That
                        // differs from the stored 5, so the discount is recalculated.
                        for (int i = 0; i < CartActivity.items.size(); i++)
                        {
                            newNumCartItems += CartActivity.items.get(i).getNumber();
                            Log.i("ss :", "CartAdapter - calculateDiscount - 3 - " + i + " - " + newNumCartItems);
                        }
                        Log.i("ss :", "CartAdapter - calculateDiscount - 4");
                        if (newNumCartItems != CartActivity.numCartItems)
                        {
                            Log.i("ss :", "CartAdapter - calculateDiscount - 5");
                            ((CartActivity) context).calculateDiscount();
                            CartActivity.numCartItems = newNumCartItems;
                        }
                        Log.i("ss :", "CartAdapter - calculateDiscount - 6");
                    }
                    // Returning false leaves the action unconsumed, so the editor's own handling
                    // of Done still runs.
                    return false;
                }
            });

            //set "delete button" tags for identifying what item should be removed
            ib_delete.setTag(String.valueOf(itemPos) + "#" + String.valueOf(row.getPid()));
        } else
        {
            // Read-only rows show the quantity as plain text and hide the editor, the delete
            // button and the rl_sp_cont container.
            TextView tv_pro_number_tv = (TextView) v.findViewById(R.id.tv_pro_number_tv);
            tv_pro_number_tv.setText(String.valueOf(row.getNumber()));
            tv_pro_number_tv.setVisibility(View.VISIBLE);

            et_number.setVisibility(View.GONE);
            ib_delete.setVisibility(View.GONE);
            v.findViewById(R.id.rl_sp_cont).setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Detaches the listener, then sets the selection in one post and reattaches in a second post
     * queued after it. This keeps selection callbacks raised in between from reaching the
     * listener, which is then restored unchanged.
     */
    private void setSpinnerSelectionWithoutCallingListener(final Spinner spinner, final int selection)
    {
        final AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        spinner.setOnItemSelectedListener(null);

        spinner.post(new Runnable()
        {
            @Override
            public void run()
            {
                spinner.setSelection(selection);
                spinner.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        spinner.setOnItemSelectedListener(listener);
                    }
                });
            }
        });
    }

    //Spinner adapter
    public class TextSpinnerAdapter extends ArrayAdapter
    {
        List<String> items = null;
        Context context;

        public TextSpinnerAdapter(Context context, int resource, List<String> objects)
        {
            super(context, resource, objects);
            this.items = objects;
            this.context = context;
        }

        /**
         * Both the closed view and each drop-down row inflate custom_spinner_items afresh and show
         * the item's string.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(R.layout.custom_spinner_items, parent, false);

            TextView textView = (TextView) v.findViewById(R.id.tv_item);
            textView.setText(String.valueOf(items.get(position)));
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }

    }
}
