/*
 * Feeds the home grid, where each cell is a single TextView with the item's icon drawn above its
 * text.
 */
package com.ralsazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsazo.model.HomeGridItem;
import com.ralsazo.stu.R;

import java.util.List;

/**
 * 主页网格：图标在上，文字在下
 */
public class HomeGridViewAdapter extends StuBaseAdapter<HomeGridItem> {

	public HomeGridViewAdapter(List<HomeGridItem> data, Context context) {
		super(data, context);
	}

	@Override
	public boolean isContains(HomeGridItem obj) {
		// Relies on the list's contains and so on HomeGridItem's equals.
		return data.contains(obj);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes item_home_grid's root is a TextView; a recycled cell is reused as it
		// is.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(context).inflate(
					R.layout.item_home_grid, parent, false);
		}
		HomeGridItem item = data.get(position);
		tv.setText(item.getText());
		// Sets only the top drawable, from the item's resource id.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconId(), 0, 0);
		return tv;
	}
}
