/*
 * Shows one part-time job the user published and lets the user edit or delete it, on top of
 * HistoryDetailActivity. Each onResume fetches the job again, and show turns its fields into text
 * for the name, pay, info and description views. The edit item opens PartTimeDetailEditActivity
 * with the same id. deleted removes the local history row and broadcasts the job's id.
 */
package com.ralsazo.activity;

import android.content.Intent;
import android.view.MenuItem;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.ralsazo.db.PublishHistoryDAO;
import com.ralsazo.entity.AppPartTime;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.util.text.FormatUtils;

import org.json.JSONObject;

/**
 * One of the user's published part-time jobs ("partId"), with edit and delete.
 */
public class PartDetailHistoryActivity extends HistoryDetailActivity {

	/**
	 * Hands the id extra key and the delete action path to the base class.
	 */
	public PartDetailHistoryActivity() {
		super("partId", "part/delete.action");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// also shows the job again after an edit
		get(HOST + "part/getPartTime.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Json json = parse(response);
				// When parse yields null, nothing is shown and the views keep their current text.
				if (json != null) {
					show(JSON.parseObject(json.getObj().toString(), AppPartTime.class));
				}
			}
		});
	}

	private void show(AppPartTime p) {
		String time;
		// Time type 0 stores weekdays as space-separated indexes into sort_week_array, so "1 3"
		// becomes week[1], the pause mark, then week[3]. Any other type shows the end date
		// followed by the end text.
		if (p.getTimeType() == 0) {
			String[] week = getResources().getStringArray(R.array.sort_week_array);
			StringBuilder sb = new StringBuilder();
			for (String day : p.getTimeDescription().split(" ")) {
				// Skips the empty pieces that doubled spaces produce, and puts the separator only
				// between days.
				if (day.length() > 0) {
					sb.append(sb.length() > 0 ? getString(R.string.punctuation_pause) : "").append(week[Integer.parseInt(day)]);
				}
			}
			time = sb.toString();
		} else {
			time = FormatUtils.dateFormat(p.getEndTime()) + getString(R.string.publish_job_time_end_text);
		}
		text(R.id.history_detail_name, p.getPartTimeName());
		// The pay unit and the pay way are both indexes into string arrays.
		text(R.id.history_detail_price, getString(R.string.history_part_pay, String.valueOf(p.getPay()),
				getResources().getStringArray(R.array.job_pay_unit)[p.getPayUnit()]));
		text(R.id.history_detail_info, getString(R.string.history_part_info, p.getAppPartClass().getClass_(),
				getResources().getStringArray(R.array.job_pay_type_entries)[p.getPayWay()], time, p.getPartNum(),
				p.getPhone(), areaText(p.getOubaAreaByProId(), p.getOubaAreaByCityId(), p.getOubaAreaByDisId()),
				p.getAddress(), FormatUtils.dateFormat(p.getPublishTime())));
		text(R.id.history_detail_desc, p.getJobDescription());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_history_edit) {
			// The editor gets the id under "pId", not under this screen's "partId" key.
			startActivity(new Intent(this, PartTimeDetailEditActivity.class).putExtra("pId", id));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	void deleted() {
		new PublishHistoryDAO(this).deletePart(id);
		sendBroadcast(new Intent("PartTimeDelete").putExtra("parttimeid", id), "com.ralsazo.RECV_BROADCAST");
	}
}
