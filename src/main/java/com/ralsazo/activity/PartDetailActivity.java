package com.ralsazo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.db.CollectDAO;
import com.ralsazo.entity.AppPartTime;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.fragment.PartCollectFragment;
import com.ralsazo.model.Json;
import com.ralsazo.model.PartCollection;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.util.ui.ImmersionActivity;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import org.json.JSONObject;

/**
 * One part-time job ("partId"), with collecting it.
 */
public class PartDetailActivity extends ImmersionActivity {

	private RequestQueue mQueue;
	private CollectDAO dao;
	private int partId;
	private AppPartTime part;
	private String payText, placeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part_detail);
		setTitle(R.string.title_part_detail);
		setStatusColor(getResources().getColor(R.color.immersionColor));
		mQueue = Volley.newRequestQueue(getApplicationContext());
		dao = new CollectDAO(this);
		partId = getIntent().getIntExtra("partId", -1);
		String url = Uri.parse("http://api.example:8090/AppServer2/part/getPartTime.action").buildUpon()
				.appendQueryParameter("id", String.valueOf(partId)).toString();
		mQueue.add(new FixedJsonRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Json json = JSON.parseObject(response.toString(), Json.class);
				if (json.isSuccess()) {
					show(JSON.parseObject(json.getObj().toString(), AppPartTime.class));
				} else {
					UIUtils.showToast(PartDetailActivity.this, R.string.error_get_data);
				}
			}
		}, new VolleyErrorAdapter(this)));
	}

	private void show(AppPartTime p) {
		part = p;
		String[] payUnit = getResources().getStringArray(R.array.job_pay_unit);
		payText = getString(R.string.part_pay, String.valueOf(p.getPay())) + payUnit[p.getPayUnit()];
		placeText = name(p.getOubaAreaByDisId()) + " " + (p.getAppPartClass() == null ? "" : p.getAppPartClass().getClass_());
		String time;
		if (p.getTimeType() == 0) {
			// week day indexes separated by spaces, e.g. "0 2 4"
			String[] week = getResources().getStringArray(R.array.sort_week_array);
			StringBuilder sb = new StringBuilder();
			for (String i : p.getTimeDescription().trim().split(" ")) {
				if (sb.length() > 0) {
					sb.append(getString(R.string.punctuation_pause));
				}
				sb.append(week[Integer.parseInt(i)]);
			}
			time = sb.toString();
		} else {
			time = FormatUtils.dateFormat(p.getEndTime());
		}
		text(R.id.part_detail_name, p.getPartTimeName());
		text(R.id.part_detail_pay, payText);
		text(R.id.part_detail_pay_way, getString(R.string.detail_pay_way,
				getResources().getStringArray(R.array.job_pay_type_entries)[p.getPayWay()]));
		text(R.id.part_detail_time, getString(R.string.detail_time,
				getResources().getStringArray(R.array.job_time_type_entries)[p.getTimeType()], time));
		text(R.id.part_detail_num, getString(R.string.detail_num, String.valueOf(p.getPartNum())));
		text(R.id.part_detail_publisher, getString(R.string.detail_publisher, p.getPartPublisher()));
		text(R.id.part_detail_phone, getString(R.string.detail_phone, p.getPhone()));
		text(R.id.part_detail_area, getString(R.string.detail_area, name(p.getOubaAreaByCityId()),
				name(p.getOubaAreaByDisId()), p.getAddress()));
		text(R.id.part_detail_class, getString(R.string.detail_class,
				p.getAppPartClass() == null ? "" : p.getAppPartClass().getClass_()));
		text(R.id.part_detail_description, p.getJobDescription());
	}

	private static String name(OubaArea area) {
		return area == null ? "" : area.getAreaName();
	}

	private void text(int id, CharSequence s) {
		((TextView) findViewById(id)).setText(s);
	}

	private boolean isCollected() {
		StuApplication app = (StuApplication) getApplication();
		return app.isLogin() && dao.queryPartById(app.getUser_2().getId(), partId) != null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the user may have logged in meanwhile
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail_collect, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_collect).setTitle(isCollected() ? R.string.detail_uncollect : R.string.detail_collect);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_collect:
			collect();
			return true;
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Adds the job to the user's collections, or removes it when collected already. */
	private void collect() {
		StuApplication app = (StuApplication) getApplication();
		if (!app.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		final boolean add = !isCollected();
		if (add && part == null) {
			return;
		}
		final int uId = app.getUser_2().getId();
		String url = Uri.parse("http://api.shop.example:8090/AppServer2/collect/"
				+ (add ? "addPart.action" : "deletePart.action")).buildUpon()
				.appendQueryParameter("uId", String.valueOf(uId))
				.appendQueryParameter("id", String.valueOf(partId)).toString();
		mQueue.add(new FixedJsonRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (!JSON.parseObject(response.toString(), Json.class).isSuccess()) {
					UIUtils.showToast(PartDetailActivity.this, R.string.detail_collect_fail);
					return;
				}
				Intent intent;
				if (add) {
					dao.insertPart(uId, new PartCollection(partId, part.getPartTimeName(), payText,
							placeText, part.getPublishTime()));
					intent = new Intent(PartCollectFragment.ACTION_PART_COLLECT_INSERT);
				} else {
					dao.deletePart(uId, partId);
					intent = new Intent(PartCollectFragment.ACTION_PART_COLLECT_DELETE);
				}
				intent.putExtra(PartCollectFragment.KEY_UPDATE_PID, partId);
				sendBroadcast(intent, "com.ralsazo.RECV_BROADCAST");
				UIUtils.showToast(PartDetailActivity.this, add ? R.string.detail_collect_done : R.string.detail_uncollect_done);
				supportInvalidateOptionsMenu();
			}
		}, new VolleyErrorAdapter(this)));
	}
}
