/*
 * Lists the part-time jobs the user published, with name, pay with its unit, and publish time;
 * rows are identified by the job id. indexOf is the id lookup shared by isContains, removeItemById
 * and updateItemById. updateItemById fetches the job again, writes it to the local publish
 * history, and replaces the matching row if it is still in the list.
 */
package com.ralsazo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.ralsazo.db.PublishHistoryDAO;
import com.ralsazo.entity.AppPartTime;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import org.json.JSONObject;

import java.util.List;

/**
 * The user's published part-time jobs; the row id is the job id.
 */
public class PartHistoryAdapter extends StuBaseAdapter<AppPartTime> {

	/**
	 * Loaded once from resources; a job's payUnit indexes into it, so 0 gives the first unit.
	 */
	private String[] payUnit;

	public PartHistoryAdapter(List<AppPartTime> data, Context context) {
		super(data, context);
		payUnit = context.getResources().getStringArray(R.array.job_pay_unit);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
		AppPartTime item = data.get(position);
		((TextView) v.findViewById(R.id.history_item_title)).setText(item.getPartTimeName());
		((TextView) v.findViewById(R.id.history_item_price)).setText(context.getString(R.string.history_part_pay,
				String.valueOf(item.getPay()), payUnit[item.getPayUnit()]));
		((TextView) v.findViewById(R.id.history_item_time)).setText(FormatUtils.dateFormat(item.getPublishTime()));
		return v;
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).getPartTimeId();
	}

	@Override
	public boolean isContains(AppPartTime obj) {
		// Membership is decided by job id only.
		return indexOf(obj.getPartTimeId()) >= 0;
	}

	private int indexOf(int id) {
		// Linear scan that returns the first index holding the id, or -1.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getPartTimeId() == id) {
				return i;
			}
		}
		return -1;
	}

	public void removeItemById(int id) {
		int i = indexOf(id);
		// An id not in the list changes nothing and triggers no refresh.
		if (i >= 0) {
			data.remove(i);
			notifyDataSetChanged();
		}
	}

	/** Reloads the edited job from the server into its row and the local history. */
	public void updateItemById(int id) {
		Uri.Builder builder = Uri.parse("http://api.shop.example:8090/AppServer2/part/getPartTime.action").buildUpon();
		// The job id travels as the "id" query parameter.
		builder.appendQueryParameter("id", String.valueOf(id));
		// Each call creates a new request queue on the application context.
		Volley.newRequestQueue(context.getApplicationContext()).add(new FixedJsonRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Json json = JSON.parseObject(response.toString(), Json.class);
						if (json.isSuccess()) {
							AppPartTime part = JSON.parseObject(json.getObj().toString(), AppPartTime.class);
							new PublishHistoryDAO(context).updatePart(part);
							// The row is looked up again when the response arrives, since the list
							// may have changed meanwhile. If the row is gone, only the local
							// history is updated.
							int i = indexOf(part.getPartTimeId());
							if (i >= 0) {
								data.set(i, part);
								notifyDataSetChanged();
							}
						}
					}
				}, new VolleyErrorAdapter(context)));
	}
}
