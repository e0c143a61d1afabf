/*
 * Base list adapter for collected items of any CollectItem type. Each row shows name, price, place
 * and time, and the row id is the item's id. insertItem puts a new item at the head,
 * reomveItemById drops the first match, and isContains compares by id alone.
 */
package com.ralsazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsazo.model.CollectItem;
import com.ralsazo.stu.R;
import com.ralsazo.util.text.FormatUtils;

import java.util.Collections;
import java.util.List;

/**
 * 收藏列表，行 id 为收藏对象的 id（兼职 partId / 商品 secondId）
 */
public abstract class CollectAdapter<T extends CollectItem> extends StuBaseAdapter<T> {

	public CollectAdapter(List<T> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when there is no recycled one.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, parent, false);
		}
		T item = data.get(position);
		((TextView) convertView.findViewById(R.id.item_collect_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.item_collect_price)).setText(item.getPrice());
		((TextView) convertView.findViewById(R.id.item_collect_place)).setText(item.getPlace());
		((TextView) convertView.findViewById(R.id.item_collect_time))
				.setText(item.getTime() == null ? "" : FormatUtils.dateFormat(item.getTime()));
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the collected object's id, so it matches the id used by lookups and
		// deletes.
		return data.get(position).getId();
	}

	@Override
	public boolean isContains(T obj) {
		for (T t : data) {
			// Two items with the same id count as the same, whatever their text.
			if (t.getId() == obj.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 新收藏的放在最前；null（未找到）忽略
	 */
	public void insertItem(T item) {
		if (item != null) {
			addItemsToHead(Collections.singletonList(item));
		}
	}

	public void reomveItemById(int id) {
		// Removes only the first match. The break right after remove ends the loop before the
		// iterator is used again, and the list refreshes even when nothing matched.
		for (T t : data) {
			if (t.getId() == id) {
				data.remove(t);
				break;
			}
		}
		notifyDataSetChanged();
	}
}
