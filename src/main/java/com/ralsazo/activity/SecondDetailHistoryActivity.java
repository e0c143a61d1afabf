package com.ralsazo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.db.PublishHistoryDAO;
import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.entity.AppSecondHandImage;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.util.ui.ImmersionActivity;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import org.json.JSONObject;

/**
 * One of the user's published second-hand items ("secondId") with its images, and delete.
 */
public class SecondDetailHistoryActivity extends ImmersionActivity {

	private static final String IMAGE_URL = "http://app.shop.example:8090/AppServer2/upload/second/";

	private int secondId;
	private RequestQueue mQueue;
	private LinearLayout imagesLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detail);
		setStatusColor(getResources().getColor(R.color.immersionColor));
		secondId = getIntent().getIntExtra("secondId", -1);
		imagesLayout = (LinearLayout) findViewById(R.id.history_detail_images);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		get("second/getSecondHand.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Json json = JSON.parseObject(response.toString(), Json.class);
				if (json.isSuccess()) {
					show(JSON.parseObject(json.getObj().toString(), AppSecondHand.class));
				} else {
					UIUtils.showToast(SecondDetailHistoryActivity.this, R.string.error_get_data);
				}
			}
		});
		get("second/getImages.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Json json = JSON.parseObject(response.toString(), Json.class);
				if (json.isSuccess()) {
					for (AppSecondHandImage image : JSON.parseArray(json.getObj().toString(), AppSecondHandImage.class)) {
						addImage(image.getImagePath());
					}
				}
			}
		});
	}

	private void get(String path, Response.Listener<JSONObject> listener) {
		Uri.Builder builder = Uri.parse(PartDetailHistoryActivity.HOST + path).buildUpon();
		builder.appendQueryParameter("id", String.valueOf(secondId));
		mQueue.add(new FixedJsonRequest(Request.Method.GET, builder.toString(), null, listener,
				new VolleyErrorAdapter(this)));
	}

	private void show(AppSecondHand s) {
		((TextView) findViewById(R.id.history_detail_name)).setText(s.getSecondHandName());
		((TextView) findViewById(R.id.history_detail_price)).setText(getString(R.string.history_second_price,
				String.valueOf(s.getSecondHandPrice())));
		String secondClass = s.getAppSecondClassBySecondType() == null ? ""
				: " " + s.getAppSecondClassBySecondType().getClass_();
		((TextView) findViewById(R.id.history_detail_info)).setText(getString(R.string.history_second_info,
				s.getAppSecondClassByFirstType().getClass_() + secondClass, s.getSecondCount(), s.getSecondPhone(),
				PartDetailHistoryActivity.areaText(s.getOubaAreaByProId(), s.getOubaAreaByCityId(),
						s.getOubaAreaByDisId()),
				s.getAddress(), FormatUtils.dateFormat(s.getPublishTime())));
		((TextView) findViewById(R.id.history_detail_desc)).setText(s.getSecondDescription());
	}

	private void addImage(String imagePath) {
		final ImageView view = new ImageView(this);
		view.setAdjustViewBounds(true);
		imagesLayout.addView(view);
		int width = UIUtils.getDisplayWidth(this);
		mQueue.add(new ImageRequest(IMAGE_URL + imagePath, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		}, width, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new VolleyErrorAdapter(this)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_history_detail, menu);
		menu.removeItem(R.id.action_history_edit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_history_delete:
			PartDetailHistoryActivity.confirmDelete(this, "second/delete.action", secondId, new Runnable() {
				@Override
				public void run() {
					new PublishHistoryDAO(SecondDetailHistoryActivity.this).deleteSecond(secondId);
					sendBroadcast(new Intent("deleteSend").putExtra("deleteId", secondId),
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
}
