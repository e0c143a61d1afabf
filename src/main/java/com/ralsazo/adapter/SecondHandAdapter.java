/*
 * Lists second-hand items with a network cover image, the name passed through buildText with the
 * current search key, the price, the district and the publish time. Images load through an
 * ImageLoader with a disk bitmap cache in the app's cache directory. The row id and isContains
 * both use the item's secondHandId.
 */
package com.ralsazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.stu.R;
import com.ralsazo.volleyTool.DiskBitmapCache;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Second-hand rows: cover image, name (search key marked), price, area, publish time. Row id is
 * the item's secondHandId.
 */
public class SecondHandAdapter extends StuBaseAdapter<AppSecondHand> {

	private final ImageLoader imageLoader;
	/**
	 * One formatter reused for every row: two-digit year, month and day, then hours and minutes.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA);
	/**
	 * Null when no search key is set.
	 */
	private String key;

	public SecondHandAdapter(List<AppSecondHand> data, Context context) {
		super(data, context);
		// The adapter gets its own request queue, created once in the constructor.
		imageLoader = new ImageLoader(Volley.newRequestQueue(context),
				new DiskBitmapCache(context.getCacheDir(), 4194304));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_second_hand_layout, parent, false);
		}
		AppSecondHand item = data.get(position);
		NetworkImageView image = (NetworkImageView) v.findViewById(R.id.item_second_image);
		// An item without an image path passes a null URL instead of the bare base address.
		image.setImageUrl(item.getImagePath() == null ? null
				: "http://app.shop.example:8090/AppServer2/upload/second/" + item.getImagePath(),
				imageLoader);
		((TextView) v.findViewById(R.id.item_second_name)).setText(buildText(item.getSecondHandName(), key));
		((TextView) v.findViewById(R.id.item_second_price)).setText(context.getString(
				R.string.second_price, String.valueOf(item.getSecondHandPrice())));
		// A missing area or time sets null text, which clears values left in recycled rows.
		OubaArea dis = item.getOubaAreaByDisId();
		((TextView) v.findViewById(R.id.item_second_area)).setText(dis == null ? null : dis.getAreaName());
		((TextView) v.findViewById(R.id.item_second_time)).setText(item.getPublishTime() == null ? null
				: context.getString(R.string.part_publish_time, df.format(item.getPublishTime())));
		return v;
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).getSecondHandId();
	}

	@Override
	public boolean isContains(AppSecondHand obj) {
		for (AppSecondHand s : data) {
			// Compares the boxed ids with equals, so equal values match even when they are
			// different objects.
			if (s.getSecondHandId().equals(obj.getSecondHandId())) {
				return true;
			}
		}
		return false;
	}

	/** Takes effect on the next bind (the callers reload the list after). */
	public void setKey(String key) {
		this.key = key;
	}
}
