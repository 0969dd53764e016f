/*
 * Shows a two-level category tree in one flat list by switching row visibility around catActive,
 * the id of the open category. The row whose id equals catActive is shown as a header with a back
 * button. Rows whose parent id equals catActive are shown with their image, plus a forward button
 * when they have subcategories. Every other row is hidden. Tapping forward or back changes
 * catActive and calls notifyDataSetChanged, so every row is redrawn under the new rule.
 */
package com.application.pid102697.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.pid102697.R;
import com.application.pid102697.helpers.Functions;
import com.application.pid102697.models.Category;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category>
{
	/**
	 * Starts at 0, so at first only rows whose parent id is 0, or whose own id is 0, are visible.
	 */
	private int catActive;
	private List<Category> categoryList;
	private Context context;

	public CategoryAdapter(Context context, int resource, List<Category> categories)
	{
		super(context, resource, categories);
		this.context = context;
		categoryList = categories;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.item_cats, parent, false);


		final Category row = categoryList.get(position);
		((TextView) v.findViewById(R.id.tv_cat_name)).setText(row.getName());

		//when a parent folder clicked
		v.findViewById(R.id.ibtn_goto_child).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Forward makes this row the header and lists its children.
				catActive = row.getId();
				notifyDataSetChanged();
			}
		});

		//when a child folder clicked
		v.findViewById(R.id.ibtn_goto_parent).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back opens this row's parent, so the row and its siblings are listed again.
				catActive = row.getPcid();
				notifyDataSetChanged();
			}
		});




		HashMap<String, String> siteInfo = Functions.getSiteInfo();

		if (row.getPhoto().length() > 4)
		{
			ImageView iv_cat_img = (ImageView) v.findViewById(R.id.iv_cat_img);
			// The image loads over http from the shopURL site-info value, and only for photo names
			// longer than 4 characters, with a placeholder while loading and a fallback on error.
			Picasso.with(context).load("http://" + siteInfo.get("shopURL") + "/images/cat/" + row.getPhoto())
					.placeholder(R.drawable.photoloading).error(R.drawable.no_image)
					.into(iv_cat_img);
		}


		//every child folder is member of an parent folder
		if ((catActive == row.getId()) || catActive == row.getPcid())
		{
			// Example: after forward on category 5, row 5 shows only its name and back button, and
			// rows with parent id 5 show their images.
			Log.i("ss :", "VISIBLE: " + row.getId());
			v.findViewById(R.id.ll_cat_item_cont).setVisibility(View.VISIBLE);
			v.findViewById(R.id.tv_cat_name).setVisibility(View.VISIBLE);

			if (catActive == row.getId())
			{
				v.findViewById(R.id.ibtn_goto_parent).setVisibility(View.VISIBLE);
				v.findViewById(R.id.iv_cat_img).setVisibility(View.GONE);
				v.findViewById(R.id.ibtn_goto_child).setVisibility(View.GONE);
			} else
			{
				v.findViewById(R.id.ibtn_goto_parent).setVisibility(View.GONE);
				v.findViewById(R.id.iv_cat_img).setVisibility(View.VISIBLE);
				if (row.getHassub()){
					v.findViewById(R.id.ibtn_goto_child).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.ibtn_goto_child).setVisibility(View.GONE);
				}
			}
			v.findViewById(R.id.ll_cat_item).setVisibility(View.VISIBLE);
			v.setVisibility(View.VISIBLE);
		}
		else
		{
			Log.i("ss :", "GONE: " + row.getId());
			v.findViewById(R.id.ll_cat_item_cont).setVisibility(View.GONE);
			v.findViewById(R.id.ibtn_goto_parent).setVisibility(View.GONE);
			v.findViewById(R.id.iv_cat_img).setVisibility(View.GONE);
			v.findViewById(R.id.tv_cat_name).setVisibility(View.GONE);
			v.findViewById(R.id.ibtn_goto_child).setVisibility(View.GONE);
			v.findViewById(R.id.ll_cat_item).setVisibility(View.GONE);
			// Hidden rows still occupy a position in the adapter; only their views are set to
			// GONE.
			v.setVisibility(View.GONE);
		}

		return v;
	}
}
