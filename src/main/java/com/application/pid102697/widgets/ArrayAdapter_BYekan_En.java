/*
 * Wraps the platform's string ArrayAdapter so that each row it returns uses one typeface, both the
 * closed spinner item and each drop-down entry. The font is loaded once from the app assets in the
 * constructor. Both overrides let the base class build or recycle the row, then only swap its
 * font.
 */
package com.application.pid102697.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * String spinner adapter whose item and drop-down texts use the asset font fonts/BYekan_En.ttf.
 */
public class ArrayAdapter_BYekan_En extends ArrayAdapter<String> {

    private Typeface font;

    public ArrayAdapter_BYekan_En(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
        font = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan_En.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only when the layout resource's root is a TextView.
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTypeface(font);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setTypeface(font);
        return v;
    }
}
