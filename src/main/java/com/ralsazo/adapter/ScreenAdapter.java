/*
 * Shows an array of option strings as grid cells and highlights one of them. selectedItem mirrors
 * data index for index, and lastChoose remembers the highlighted index so that setSelected can
 * clear it directly instead of scanning. updateData swaps in new options and resets the highlight
 * to the first one.
 */
package com.ralsazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.stu.R;

public class ScreenAdapter extends BaseAdapter {
	private String[] data;
	private boolean[] selectedItem;
	private Context context;
	private int lastChoose;

	public ScreenAdapter(Context context, String[] data) {
		this.context = context;
		this.data = data;
		this.selectedItem = new boolean[data.length];
		// lastChoose starts at 0, so the first option is selected on creation; data must hold at
		// least one entry.
		selectedItem[lastChoose] = true;
	}

	public void updateData(String[] data) {
		this.data = data;
		this.lastChoose = 0;
		clearSelectItem();
		// The new array is sized to the new data, and its first option is selected to match the
		// reset of lastChoose.
		this.selectedItem = new boolean[data.length];
		selectedItem[lastChoose] = true;
		this.notifyDataSetChanged();
	}

	public void clearSelectItem() {
		// 清空所有选中状态
		for (int i = 0; i < selectedItem.length; i++) {
			selectedItem[i] = false;
		}
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.item_screen_grid_layout, parent,
					false);
		}
		// The inflated root is cast straight to TextView, so item_screen_grid_layout must consist
		// of a single TextView.
		TextView option = (TextView) v;
		option.setText(data[position]);

		if (selectedItem[position]) {
			option.setBackgroundResource(R.drawable.screen_grid_checked);
		} else {
			option.setBackgroundResource(R.drawable.screen_grid_uncheck);
		}
		return option;
	}

	public void setSelected(int pos) {
		// Only the previous and new cells change state; pos must lie within the current data
		// length.
		selectedItem[lastChoose] = false;
		selectedItem[pos] = true;
		lastChoose = pos;

		notifyDataSetChanged();
	}
}
