/*
 * Lists the second-hand items the user published, with name, price and publish time. The row id is
 * the item's secondHandId, and isContains and removeItemById both match on it.
 */
package com.ralsazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.stu.R;
import com.ralsazo.util.text.FormatUtils;

import java.util.List;

/**
 * The user's published second-hand items; the row id is the item id.
 */
public class SecondHistoryAdapter extends StuBaseAdapter<AppSecondHand> {

	public SecondHistoryAdapter(List<AppSecondHand> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
		AppSecondHand item = data.get(position);
		((TextView) v.findViewById(R.id.history_item_title)).setText(item.getSecondHandName());
		((TextView) v.findViewById(R.id.history_item_price)).setText(context.getString(R.string.history_second_price,
				String.valueOf(item.getSecondHandPrice())));
		((TextView) v.findViewById(R.id.history_item_time)).setText(FormatUtils.dateFormat(item.getPublishTime()));
		return v;
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).getSecondHandId();
	}

	@Override
	public boolean isContains(AppSecondHand obj) {
		for (AppSecondHand t : data) {
			// equals compares the boxed id values.
			if (t.getSecondHandId().equals(obj.getSecondHandId())) {
				return true;
			}
		}
		return false;
	}

	public void removeItemById(int id) {
		for (AppSecondHand t : data) {
			// The int comparison unboxes the id. Returning right after the removal ends the loop
			// before the iterator moves on, and an unknown id leaves both the list and the view
			// unchanged.
			if (t.getSecondHandId() == id) {
				data.remove(t);
				notifyDataSetChanged();
				return;
			}
		}
	}
}
