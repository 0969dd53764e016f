/*
 * Turns the JSON text of a single product into a CProduct by copying each named key into the
 * matching setter. Every key is read with getInt or getString, which throw when the key is absent
 * or of the wrong kind, so one bad or missing field makes the whole call return null instead of a
 * partial object. The caller therefore has to treat null as "could not parse" and must pass a JSON
 * object, not an array.
 */
package com.application.pid102697.parsers;

import com.application.pid102697.models.CProduct;

import org.json.JSONException;
import org.json.JSONObject;

public class CProductJSONParser {

    /**
     * Static and stateless, so it can be called from any thread; each call builds a fresh
     * CProduct.
     */
    public static CProduct parseFeed(String content) {

        try {
            // Built before parsing starts, but only returned once every setter has run; on any
            // failure it is dropped.
            CProduct product = new CProduct();
            // Throws JSONException when content is not a JSON object, for example a top-level
            // array, which leads to null.
            JSONObject obj = new JSONObject(content);

            product.setProduct_id(obj.getInt("product_id"));
            product.setOrderable(obj.getInt("orderable"));
            product.setName(obj.getString("name"));
            product.setDetails(obj.getString("details"));
            product.setDetails2(obj.getString("details2"));
            product.setPrice(obj.getInt("price"));
            // price_type is passed on as the raw string; unlike ProductJSONParser, no mapping to
            // numeric codes happens here.
            product.setPrice_type(obj.getString("price_type"));
            product.setNo_tax(obj.getInt("no_tax"));
            product.setFeatured(obj.getInt("featured"));
            product.setType(obj.getString("type"));
            product.setForCod(obj.getInt("forCod"));
            product.setCodprice(obj.getInt("codprice"));
            product.setDownload_type(obj.getString("download_type"));

            // The download fields are read only as strings and are not checked against
            // download_type.
            product.setDownload_value(obj.getString("download_value"));
            product.setDownload_des(obj.getString("download_des"));
            product.setHas_off(obj.getInt("hasOff"));
            product.setOff(obj.getInt("off"));
            product.setMojoodi(obj.getInt("mojoodi"));
            product.setMojoodi_val(obj.getInt("mojoodi_val"));
            // infinite is read as a string then parsed; a non-numeric value throws
            // NumberFormatException, which the catch below turns into null like a JSON error.
            product.setInfinite(Integer.parseInt(obj.getString("infinite")));
            product.setWeight(obj.getInt("weight"));
            product.setPost_free(obj.getInt("post_free"));
            product.setPeyk_price(obj.getInt("peyk_price"));
            product.setComment_open(obj.getInt("comment_open"));

            product.setComment_count(obj.getInt("comment_count"));
            product.setCount_rates(obj.getInt("count_rates"));
            product.setSum_rates(obj.getInt("sum_rates"));
            product.setRate(obj.getInt("rate"));
            product.setSell(obj.getInt("sell"));
            product.setSold(obj.getInt("sold"));
            // The image keys are copied as the strings the feed sends; no URL handling or
            // splitting of imgs happens here.
            product.setImg2(obj.getString("img2"));
            product.setImg3(obj.getString("img3"));
            product.setImg4(obj.getString("img4"));
            product.setImage(obj.getString("image"));
            product.setComments(obj.getString("comments"));
            product.setImgs(obj.getString("imgs"));
            product.setDetail_color(obj.getString("detail_color"));
            product.setDetail_custom(obj.getString("detail_custom"));
            product.setItem_properties(obj.getString("item_properties"));
            product.setCid(obj.getString("cid"));
            product.setShipping_free(obj.getInt("shipping_free"));
            product.setShow_off(obj.getInt("show_off"));
            // The last two keys are as required as the first; dropping either from the feed also
            // makes the method return null.
            product.setDiscounts(obj.getInt("discounts"));
            product.setExpire_discounts(obj.getInt("expire_discounts"));


            return product;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Reached only after an exception was printed; a successful parse returns from inside the
        // try.
        return null;
    }
}
