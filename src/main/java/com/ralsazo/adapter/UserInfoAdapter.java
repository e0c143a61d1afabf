/*
 * Shows each UserInfo as one row with a key text and a value text, reusing the recycled row view
 * when the list passes one in. Duplicates are judged by the list's own contains, so UserInfo
 * equality decides which items addItems skips.
 */
package com.ralsazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsazo.model.UserInfo;
import com.ralsazo.stu.R;

import java.util.List;

/**
 * 个人信息列表
 */
public class UserInfoAdapter extends StuBaseAdapter<UserInfo> {

	public UserInfoAdapter(List<UserInfo> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view, and it is not attached to
		// parent here.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user_info, parent, false);
		}
		UserInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.item_user_info_key)).setText(info.getKey());
		((TextView) convertView.findViewById(R.id.item_user_info_value)).setText(info.getValue());
		return convertView;
	}

	@Override
	public boolean isContains(UserInfo obj) {
		return data.contains(obj);
	}
}
