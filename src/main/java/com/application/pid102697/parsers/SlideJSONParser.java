/*
 * Parses a JSON array of slides into Slide objects, one per element in array order, taking image,
 * text, link, type and the proid and catid ids. Every field is read with the opt methods, so a
 * missing key gives a default rather than an error; only text that is not a JSON array, or an
 * element that is not an object, makes the method return null.
 */
package com.application.pid102697.parsers;

import com.application.pid102697.models.Slide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideJSONParser {

        public static List<Slide> parseFeed(String content) {

            try {
                List<Slide> slideList = new ArrayList<>();

                JSONArray ar = new JSONArray(content);
                for (int i = 0; i < ar.length(); i++) {

                    JSONObject obj = ar.getJSONObject(i);
                    Slide slide = new Slide();

                    // optString returns an empty string when the key is absent, so Slide never
                    // gets null from these four reads.
                    String img = obj.optString("img");
                    String text = obj.optString("text");
                    String link = obj.optString("link");
                    String type = obj.optString("type");
                    // optInt gives 0 when the key is missing or not numeric, so a slide with
                    // neither proid nor catid ends up with both set to 0.
                    int proid = obj.optInt("proid");
                    int catid = obj.optInt("catid");

                    slide.setImg(img);
                    slide.setLink(link);
                    slide.setText(text);
                    slide.setType(type);
                    slide.setProid(proid);
                    slide.setCatid(catid);
                    slideList.add(slide);
                }
                return slideList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Null only follows a structural JSON error; missing fields alone never lead here.
            return null;
        }
    }
