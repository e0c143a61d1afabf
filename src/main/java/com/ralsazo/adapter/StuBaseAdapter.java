package com.ralsazo.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.BaseAdapter;

import com.ralsazo.stu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class StuBaseAdapter<T> extends BaseAdapter {
	protected List<T> data;
	protected Context context;

	public StuBaseAdapter(List<T> data, Context context) {
		this.data = data == null ? new ArrayList<T>() : data;
		this.context = context;
	}

	/** Whether a row for obj is already shown; such items are skipped when adding. */
	public abstract boolean isContains(T obj);

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public void addItems(List<T> items) {
		for (T item : items) {
			if (!isContains(item)) {
				data.add(item);
			}
		}
		notifyDataSetChanged();
	}

	/** Puts the new items, in their order, in front of the rows shown. */
	public void addItemsToHead(List<T> items) {
		List<T> head = new ArrayList<T>();
		for (T item : items) {
			if (!isContains(item)) {
				head.add(item);
			}
		}
		data.addAll(0, head);
		notifyDataSetChanged();
	}

	/** The text with every occurrence of key (any case) in the accent colour. */
	protected CharSequence buildText(String text, String key) {
		if (text == null || key == null || key.length() == 0) {
			return text;
		}
		SpannableString span = new SpannableString(text);
		String lower = text.toLowerCase(Locale.getDefault());
		String lowerKey = key.toLowerCase(Locale.getDefault());
		int color = context.getResources().getColor(R.color.accentColor);
		for (int i = lower.indexOf(lowerKey); i >= 0; i = lower.indexOf(lowerKey, i + lowerKey.length())) {
			span.setSpan(new ForegroundColorSpan(color), i, i + lowerKey.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
