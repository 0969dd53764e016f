package com.application.pid102697.parsers;

import com.application.pid102697.models.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the product's "comments" JSON array text into comments in array order.
 */
public class CommentJSONParser {

    /**
     * Bad JSON or any missing key gives null, never a partial list.
     */
    public static List<Comment> parseFeed(String content) {

        try {
            List<Comment> commentList = new ArrayList<>();

            JSONArray ar = new JSONArray(content);
            for (int i = 0; i < ar.length(); i++) {

                JSONObject obj = ar.getJSONObject(i);
                Comment comment = new Comment();

                comment.setCm(obj.getString("cm"));
                comment.setCreated_at(obj.getString("created_at"));
                comment.setFullname(obj.getString("fullname"));
                comment.setReply(obj.getString("reply"));

                commentList.add(comment);
            }
            return commentList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
