/*
 * Parses a JSON array describing the lines of one order into OrderDetail objects, keeping array
 * order. Every field, including prices, quantities and flags such as is_cod, is read with
 * getString and stored as a string, so no number parsing happens here and callers do any
 * conversion. Each of the twenty-three keys is required: if any element lacks one or is not a JSON
 * object, a JSONException aborts the loop and the method returns null, discarding entries already
 * parsed.
 */
package com.application.pid102697.parsers;

import com.application.pid102697.models.OrderDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailJSONParser {

    public static List<OrderDetail> parseFeed(String content) {

        try {
            // Created inside the try so that a failure mid-array never hands back a partial list.
            List<OrderDetail> detailList = new ArrayList<>();

            // An empty array "[]" skips the loop and returns an empty list, not null.
            JSONArray ar = new JSONArray(content);
            for (int i = 0; i < ar.length(); i++) {

                JSONObject obj = ar.getJSONObject(i);
                OrderDetail detail = new OrderDetail();

                detail.setName(obj.getString("name"));
                detail.setType(obj.getString("type"));
                detail.setShipping_price(obj.getString("shipping_price"));
                detail.setShipping_type(obj.getString("shipping_type"));
                detail.setShipping_desc(obj.getString("shipping_desc"));
                detail.setStatus(obj.getString("status"));
                detail.setLink(obj.getString("link"));
                detail.setDownload_des(obj.getString("download_des"));
                detail.setQuantity(obj.getString("quantity"));
                detail.setPrice(obj.getString("price"));
                // off is kept as text next to price and quantity; nothing here combines them into
                // a total.
                detail.setOff(obj.getString("off"));
                detail.setDetail_color(obj.getString("detail_color"));
                detail.setDetail_custom(obj.getString("detail_custom"));
                detail.setCreated_at(obj.getString("created_at"));
                detail.setIs_cod(obj.getString("is_cod"));
                detail.setCod_bill_no(obj.getString("cod_bill_no"));
                detail.setCart_price(obj.getString("cart_price"));
                detail.setCart_price_no_tax(obj.getString("cart_price_no_tax"));
                detail.setUser_name(obj.getString("user_name"));
                detail.setAddress(obj.getString("address"));
                detail.setSeller_detail(obj.getString("seller_detail"));
                detail.setBank_name(obj.getString("bank_name"));
                detail.setImage(obj.getString("image"));

                // Added only after all fields are set, so each entry in the list is complete.
                detailList.add(detail);
            }
            return detailList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null stands for unparseable content, which callers must treat differently from an order
        // with no lines.
        return null;
    }
}
