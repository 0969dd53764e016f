/*
 * Parses a JSON array of colour detail entries into a list of DetailColor, one object per element,
 * in array order. All five keys are required, so a missing key or a non-object element makes the
 * whole call return null; an empty array gives an empty list.
 */
package com.application.pid102697.parsers;

import com.application.pid102697.models.DetailColor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DColorJSONParser {

    public static List<DetailColor> parseFeed(String content) {

        try {
            List<DetailColor> detailList = new ArrayList<>();

            JSONArray ar = new JSONArray(content);
            for (int i = 0; i < ar.length(); i++) {

                JSONObject obj = ar.getJSONObject(i);
                DetailColor detail = new DetailColor();

                detail.setId(obj.getInt("id"));
                detail.setCn(obj.getString("cn"));
                detail.setType(obj.getString("type"));
                detail.setValue(obj.getString("value"));
                detail.setValue2(obj.getString("value2"));

                // Added only after all five fields are read, so no half-filled entry ends up in
                // the list.
                detailList.add(detail);
            }
            return detailList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null means the text could not be parsed, which callers must tell apart from an empty
        // list.
        return null;
    }
}
