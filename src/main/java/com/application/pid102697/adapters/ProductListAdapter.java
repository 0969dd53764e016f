/*
 * Builds one row of a product list for each position. Every call inflates a new item layout, puts
 * in the product name and lets Functions fill the two price views. When the photo name is long
 * enough it loads a thumbnail with Picasso from the shop URL that Functions supplies. It shows the
 * featured and free-delivery labels only for products whose flag is 1. The adapter reads rows from
 * the same list it passes to ArrayAdapter, so both see the same data.
 */
package com.application.pid102697.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.pid102697.R;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.models.Product;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductListAdapter extends ArrayAdapter<Product> {

    private Context context;
    private List<Product> productList;

    public ProductListAdapter(Context context, int textViewResourceId, List<Product> productList) {
        super(context, textViewResourceId, productList);
        this.context = context;
        this.productList = productList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and convertView is ignored, so no row ever carries
        // state over from another product.
        View itemView = inflater.inflate(R.layout.item_product2, parent, false);

        Product product = productList.get(position);

        TextView textView = (TextView) itemView.findViewById(R.id.textView1);
        textView.setText(product.getName());

        TextView tv_mainPrice = (TextView) itemView.findViewById(R.id.tv_mainPrice);
        TextView tv_offPrice = (TextView) itemView.findViewById(R.id.tv_offPrice);
        Functions functions = new Functions(context);
        // Functions decides what the off-price and main-price views show for this product; this
        // adapter sets no price text itself.
        functions.setPriceStockType(productList.get(position), tv_offPrice, tv_mainPrice);

        String shopURL = functions.getShopURL();

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView1);
        // A photo name of four characters or fewer loads nothing, and the image view keeps
        // whatever the layout defines.
        if (product.getPhoto().length() > 4) {
            Picasso.with(this.context)
                    .load(shopURL + "/images/products/thumb/" + product.getPhoto())
                    .placeholder(R.drawable.photoloading)
                    .error(R.drawable.no_image)
                    .into(imageView);
        }

        // A fresh view comes from the layout on every call, so rows whose flag is not 1 keep the
        // label's layout visibility and need no else branch.
        if (product.getFeatured() == 1){
            ((TextView) itemView.findViewById(R.id.tv_featured)).setVisibility(View.VISIBLE);
        }

        if (product.getShipping_free() == 1){

            ((TextView) itemView.findViewById(R.id.tv_free_delivery)).setVisibility(View.VISIBLE);
        }

        return itemView;
    }
}
