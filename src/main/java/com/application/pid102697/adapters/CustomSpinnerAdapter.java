/*
 * Applies the byekan font from the app's assets to spinner items, both in the closed spinner and
 * in the drop-down. Row views come from ArrayAdapter for the given resource, which must therefore
 * be a TextView.
 */
package com.application.pid102697.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<String>
{
    List<String> items = null;
    /**
     * Field initializers run after the super constructor, so getContext already returns the
     * context here; the font is loaded once per adapter.
     */
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/byekan.ttf");

    public CustomSpinnerAdapter(Context context, int resource, List<String> objects)
    {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView v = (TextView) super.getView(position, convertView, parent);

        v.setTypeface(font);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        TextView  v = (TextView ) super.getDropDownView(position, convertView, parent);

        v.setTypeface(font);
        return v;

    }
}
