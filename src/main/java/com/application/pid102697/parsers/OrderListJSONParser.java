/*
 * Parses a JSON array of order summaries into OrderList objects, taking the number, creation time,
 * final price and status of each in array order. Any missing key or non-object element makes it
 * return null; an empty array gives an empty list.
 */
package com.application.pid102697.parsers;

import com.application.pid102697.models.OrderList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListJSONParser {

    public static List<OrderList> parseFeed(String content) {

        try {
            List<OrderList> orderList = new ArrayList<>();

            JSONArray ar = new JSONArray(content);
            for (int i = 0; i < ar.length(); i++) {

                JSONObject obj = ar.getJSONObject(i);
                OrderList order = new OrderList();

                // Read with getLong, so order numbers larger than the int range are kept whole.
                order.setId(obj.getLong("order_number"));
                order.setDate(obj.getString("created_at"));
                order.setPrice(obj.getString("final_price"));
                order.setStatus(obj.getString("status"));

                orderList.add(order);
            }
            return orderList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after an exception was printed; null means the content could not be parsed.
        return null;
    }
}
