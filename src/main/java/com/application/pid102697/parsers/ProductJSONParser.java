/*
 * Converts an already parsed JSON array of product entries into Product objects for list display,
 * one per element in array order. Keys are renamed on the way ("id" to product_id, "img" to
 * photo), several flags are parsed from strings, and the price_type string is turned into a
 * numeric code. Any missing key, non-object element or non-numeric flag string aborts the whole
 * call and returns null, so callers get either the full list or nothing.
 */
package com.application.pid102697.parsers;

import com.application.pid102697.models.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductJSONParser {

    /**
     * Unlike the other parsers this takes a JSONArray rather than text; ar must not be null, since
     * the catch covers only JSON and number errors.
     */
    public static List<Product> parseFeed(JSONArray ar) {
        try {
            List<Product> productList = new ArrayList<>();
            for (int i = 0; i < ar.length(); i++) {
                JSONObject obj = ar.getJSONObject(i);
                Product product = new Product();
                // All values are read into locals first and set afterwards, so a throw partway
                // leaves no product added.
                int product_id = obj.getInt("id");
                String name = obj.getString("name");
                String photo = obj.getString("img");
                int price = obj.getInt("price");
                int off = obj.getInt("off");
                int show_off = obj.getInt("show_off");
                // These fields arrive as strings and are parsed; a non-numeric value such as ""
                // throws NumberFormatException, which the catch below turns into null.
                int featured = Integer.parseInt(obj.getString("featured"));
                int orderable = Integer.parseInt(obj.getString("orderable"));
                int post_free = Integer.parseInt(obj.getString("post_free"));
                int mojoodi = Integer.parseInt(obj.getString("mojoodi"));
                int mojoodi_val = Integer.parseInt(obj.getString("mojoodi_val"));
                int infinite = Integer.parseInt(obj.getString("infinite"));
                int shipping_free = obj.getInt("shipping_free");
                int price_type;
                // Maps the feed's label to a code stored in Product; for example "hasPrice" gives
                // 2 and "tamasBegirid" gives 3.
                switch (obj.getString("price_type")) {
                    case "freePrice":
                        price_type = 1;
                        break;
                    case "hasPrice":
                        price_type = 2;
                        break;
                    case "tamasBegirid":
                        price_type = 3;
                        break;
                    case "noPrice":
                        price_type = 4;
                        break;
                    // Any unrecognised label, including an empty string, gets 4, the same code as
                    // "noPrice".
                    default:
                        price_type = 4;
                }
                product.setProduct_id(product_id);
                product.setName(name);
                product.setPhoto(photo);
                product.setOff(off);
                product.setPrice(price);
                product.setShow_off(show_off);
                product.setPost_free(post_free);
                product.setShipping_free(shipping_free);
                product.setFeatured(featured);
                product.setMojoodi(mojoodi);
                product.setMojoodi_val(mojoodi_val);
                product.setInfinite(infinite);
                product.setPrice_type(price_type);
                product.setOrderable(orderable);
                // Only reached when every read above succeeded, so the list holds complete
                // products only.
                productList.add(product);
            }
            return productList;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Null means at least one entry failed; products parsed before it are discarded.
        return null;
    }
}
