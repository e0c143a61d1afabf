package com.ralsazo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.db.PublishHistoryDAO;
import com.ralsazo.dialog.ConfirmDialog;
import com.ralsazo.entity.AppPartTime;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.util.ui.ImmersionActivity;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import org.json.JSONObject;

/**
 * One of the user's published part-time jobs ("partId"), with edit and delete.
 */
public class PartDetailHistoryActivity extends ImmersionActivity {

	static final String HOST = "http://api.shop.example:8090/AppServer2/";

	private int partId;
	private RequestQueue mQueue;
	private TextView nameTV, payTV, infoTV, descTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detail);
		setStatusColor(getResources().getColor(R.color.immersionColor));
		partId = getIntent().getIntExtra("partId", -1);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		nameTV = (TextView) findViewById(R.id.history_detail_name);
		payTV = (TextView) findViewById(R.id.history_detail_price);
		infoTV = (TextView) findViewById(R.id.history_detail_info);
		descTV = (TextView) findViewById(R.id.history_detail_desc);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// also shows the job again after an edit
		Uri.Builder builder = Uri.parse(HOST + "part/getPartTime.action").buildUpon();
		builder.appendQueryParameter("id", String.valueOf(partId));
		mQueue.add(new FixedJsonRequest(Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Json json = JSON.parseObject(response.toString(), Json.class);
						if (json.isSuccess()) {
							show(JSON.parseObject(json.getObj().toString(), AppPartTime.class));
						} else {
							UIUtils.showToast(PartDetailHistoryActivity.this, R.string.error_get_data);
						}
					}
				}, new VolleyErrorAdapter(this)));
	}

	private void show(AppPartTime p) {
		String time;
		if (p.getTimeType() == 0) {
			String[] week = getResources().getStringArray(R.array.sort_week_array);
			StringBuilder sb = new StringBuilder();
			for (String day : p.getTimeDescription().split(" ")) {
				if (day.length() > 0) {
					sb.append(sb.length() > 0 ? getString(R.string.punctuation_pause) : "").append(week[Integer.parseInt(day)]);
				}
			}
			time = sb.toString();
		} else {
			time = FormatUtils.dateFormat(p.getEndTime()) + getString(R.string.publish_job_time_end_text);
		}
		nameTV.setText(p.getPartTimeName());
		payTV.setText(getString(R.string.history_part_pay, String.valueOf(p.getPay()),
				getResources().getStringArray(R.array.job_pay_unit)[p.getPayUnit()]));
		infoTV.setText(getString(R.string.history_part_info, p.getAppPartClass().getClass_(),
				getResources().getStringArray(R.array.job_pay_type_entries)[p.getPayWay()], time, p.getPartNum(),
				p.getPhone(), areaText(p.getOubaAreaByProId(), p.getOubaAreaByCityId(), p.getOubaAreaByDisId()),
				p.getAddress(), FormatUtils.dateFormat(p.getPublishTime())));
		descTV.setText(p.getJobDescription());
	}

	/** The names of the areas given, space-separated. */
	static String areaText(OubaArea... areas) {
		StringBuilder sb = new StringBuilder();
		for (OubaArea area : areas) {
			if (area != null) {
				sb.append(sb.length() > 0 ? " " : "").append(area.getAreaName());
			}
		}
		return sb.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_history_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_history_edit:
			startActivity(new Intent(this, PartTimeDetailEditActivity.class).putExtra("pId", partId));
			return true;
		case R.id.action_history_delete:
			confirmDelete(this, "part/delete.action", partId, new Runnable() {
				@Override
				public void run() {
					new PublishHistoryDAO(PartDetailHistoryActivity.this).deletePart(partId);
					sendBroadcast(new Intent("PartTimeDelete").putExtra("parttimeid", partId),
							"com.ralsazo.RECV_BROADCAST");
				}
			});
			return true;
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks, then deletes the user's item at path on the server; on success runs onDeleted and
	 * closes the activity.
	 */
	static void confirmDelete(final ImmersionActivity activity, final String path, final int id,
			final Runnable onDeleted) {
		ConfirmDialog dialog = new ConfirmDialog(1, activity.getString(R.string.dialog_title_delete),
				activity.getString(R.string.dialog_delete), activity.getString(R.string.dialog_sure),
				activity.getString(R.string.dialog_cancel));
		dialog.setOnclickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which != DialogInterface.BUTTON_POSITIVE) {
					return;
				}
				Uri.Builder builder = Uri.parse(HOST + path).buildUpon();
				builder.appendQueryParameter("id", String.valueOf(id));
				builder.appendQueryParameter("uId",
						String.valueOf(((StuApplication) activity.getApplication()).getUser_2().getId()));
				Volley.newRequestQueue(activity.getApplicationContext()).add(new FixedJsonRequest(
						Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if (JSON.parseObject(response.toString(), Json.class).isSuccess()) {
									onDeleted.run();
									UIUtils.showToast(activity, R.string.history_deleted);
									activity.finish();
								} else {
									UIUtils.showToast(activity, R.string.history_delete_error);
								}
							}
						}, new VolleyErrorAdapter(activity)));
			}
		});
		dialog.show(activity.getSupportFragmentManager().beginTransaction(), "confirmDelete");
	}
}
