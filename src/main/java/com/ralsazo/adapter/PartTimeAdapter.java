/*
 * Binds a list of AppPartTime records to list rows. Each row reuses a recycled layout through a
 * cached ViewHolder, and numeric codes on each record are mapped to labels from string arrays and
 * to images from drawable arrays. The search key set through setKey is passed to buildText
 * whenever a title is drawn, so a new key shows only on the next redraw. getItemId, isContains and
 * removeItemById all identify a record by its part-time id.
 */
package com.ralsazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.entity.AppPartTime;
import com.ralsazo.stu.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PartTimeAdapter extends StuBaseAdapter<AppPartTime> {
	protected final static String TAG = "PartTimeAdapter";

	/**
	 * Indexed by getTimeType(), so that value must be 0 or 1; imgPublisherType below is indexed by
	 * getPublisherType() and covers 0 to 2.
	 */
	int[] imgTimeType = { R.drawable.part_time_type_long,
			R.drawable.part_time_type_short };
	int[] imgPublisherType = { R.drawable.part_publisher_type_s,
			R.drawable.part_publisher_type_m, R.drawable.part_publisher_type_o };
	/**
	 * Loaded once in the constructor from string-array resources; getView picks a payUnit label
	 * using the record's pay-unit code as the index.
	 */
	String[] payUnit;
	String[] payWay;
	/**
	 * Handed to buildText with each title, so changing it through setKey affects only rows drawn
	 * afterwards.
	 */
	private String key;

	public PartTimeAdapter(List<AppPartTime> data, Context context) {
		super(data, context);
		payUnit = context.getResources().getStringArray(R.array.job_pay_unit);
		payWay = context.getResources().getStringArray(
				R.array.job_pay_type_entries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// A null convertView means no row can be recycled, so the layout is inflated once and its
		// child views are cached in a ViewHolder kept as the view's tag; recycled rows reuse that
		// holder instead of looking the views up again.
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.item_part_time_layout, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.item_part_time_title);
			holder.price = (TextView) v.findViewById(R.id.item_part_time_price);
			holder.method = (TextView) v.findViewById(R.id.item_part_time_method);
			holder.timeType = (ImageView) v.findViewById(R.id.item_part_time_type);
			holder.publisher = (TextView) v.findViewById(R.id.item_part_time_publish);
			holder.info = (TextView) v.findViewById(R.id.item_part_time_info);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		AppPartTime item = data.get(position);

		// The pay value is turned into a string and inserted into the part_pay format resource.
		holder.price.setText(context.getString(R.string.part_pay,
				String.valueOf(item.getPay())));
		holder.method.setText(payUnit[item.getPayUnit().intValue()]);
		holder.name.setText(buildText(item.getPartTimeName(), key));
		holder.timeType.setImageResource(imgTimeType[item.getTimeType()]);
		holder.publisher.setText(item.getPartPublisher());
		holder.publisher.setCompoundDrawablePadding(10);
		// Puts the publisher-type icon to the left of the publisher name, with 10 pixels of
		// padding between them.
		holder.publisher.setCompoundDrawablesWithIntrinsicBounds(imgPublisherType[item.getPublisherType().intValue()], 0, 0, 0);
		// Publish time is shown with a two-digit year and a 24-hour clock, using the China locale.
		SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm",
				Locale.CHINA);
		holder.info.setText(context.getString(R.string.part_publish_time,
				df.format(item.getPublishTime())));
		return v;
	}

	class ViewHolder {
		TextView price;
		TextView name;
		TextView method;
		ImageView timeType;
		TextView publisher;
		TextView info;
	}

	@Override
	public long getItemId(int position) {
		// The part-time id doubles as the row id, unboxed to a long.
		return data.get(position).getPartTimeId();
	}

	@Override
	public boolean isContains(AppPartTime obj) {
		for (AppPartTime t : data) {
			if (t.getPartTimeId().equals(obj.getPartTimeId())) {
				return true;
			}
		}
		return false;
	}

	public void removeItemById(int id) {
		for (AppPartTime t : data) {
			// The Integer id is unboxed for ==, and the loop breaks right after the removal so
			// iteration never continues over the changed list; the refresh runs even when no id
			// matches.
			if (id == t.getPartTimeId()) {
				data.remove(t);
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
