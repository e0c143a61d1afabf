package com.ralsazo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.github.materialLib.util.Density;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.db.CollectDAO;
import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.entity.AppSecondHandImage;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.fragment.SecondCollectFragment;
import com.ralsazo.model.Json;
import com.ralsazo.model.SecondCollection;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.ui.ImmersionActivity;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.DiskBitmapCache;
import com.ralsazo.volleyTool.FadeInImageListener;
import com.ralsazo.volleyTool.FixedJsonRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One second-hand item ("secondId") with its images; a tap on an image opens DetailImageActivity.
 */
public class SecondDetailActivity extends ImmersionActivity {

	private static final String HOST = "http://api.shop.example:8090/AppServer2/";

	private RequestQueue mQueue;
	private CollectDAO dao;
	private int secondId;
	private AppSecondHand second;
	private String priceText, placeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_detail);
		setTitle(R.string.title_second_detail);
		setStatusColor(getResources().getColor(R.color.immersionColor));
		mQueue = Volley.newRequestQueue(getApplicationContext());
		dao = new CollectDAO(this);
		secondId = getIntent().getIntExtra("secondId", -1);
		get("second/getSecondHand.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Object obj = parse(response);
				if (obj != null) {
					show(JSON.parseObject(obj.toString(), AppSecondHand.class));
				}
			}
		});
		get("second/getImages.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Object obj = parse(response);
				if (obj != null) {
					showImages(JSON.parseArray(obj.toString(), AppSecondHandImage.class));
				}
			}
		});
	}

	private void get(String path, Response.Listener<JSONObject> listener) {
		String url = Uri.parse(HOST + path).buildUpon()
				.appendQueryParameter("id", String.valueOf(secondId)).toString();
		mQueue.add(new FixedJsonRequest(Method.GET, url, null, listener, new VolleyErrorAdapter(this)));
	}

	/** The answer's obj, or null (after telling the user) when it failed. */
	private Object parse(JSONObject response) {
		Json json = JSON.parseObject(response.toString(), Json.class);
		if (!json.isSuccess()) {
			UIUtils.showToast(this, R.string.error_get_data);
			return null;
		}
		return json.getObj();
	}

	private void show(AppSecondHand s) {
		second = s;
		priceText = getString(R.string.second_price, String.valueOf(s.getSecondHandPrice()));
		String cls = (s.getAppSecondClassByFirstType() == null ? "" : s.getAppSecondClassByFirstType().getClass_())
				+ " " + (s.getAppSecondClassBySecondType() == null ? "" : s.getAppSecondClassBySecondType().getClass_());
		placeText = name(s.getOubaAreaByDisId()) + " " + cls;
		text(R.id.second_detail_name, s.getSecondHandName());
		text(R.id.second_detail_price, priceText);
		text(R.id.second_detail_num, getString(R.string.detail_num, String.valueOf(s.getSecondCount())));
		text(R.id.second_detail_publisher, getString(R.string.detail_publisher, s.getSecondPublisher()));
		text(R.id.second_detail_phone, getString(R.string.detail_phone, s.getSecondPhone()));
		text(R.id.second_detail_area, getString(R.string.detail_area, name(s.getOubaAreaByCityId()),
				name(s.getOubaAreaByDisId()), s.getAddress()));
		text(R.id.second_detail_class, getString(R.string.detail_class, cls));
		if (s.getPublishTime() != null) {
			text(R.id.second_detail_time, getString(R.string.part_publish_time,
					new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA).format(s.getPublishTime())));
		}
		text(R.id.second_detail_description, s.getSecondDescription());
	}

	private void showImages(List<AppSecondHandImage> images) {
		ImageLoader imageLoader = new ImageLoader(mQueue, new DiskBitmapCache(getCacheDir(), 4194304));
		LinearLayout box = (LinearLayout) findViewById(R.id.second_detail_images);
		final ArrayList<String> urls = new ArrayList<String>();
		int size = Density.dp2px(this, 96);
		for (AppSecondHandImage image : images) {
			final int pos = urls.size();
			urls.add("http://app.shop.example:8090/AppServer2/upload/second/" + image.getImagePath());
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = Density.dp2px(this, 4);
			box.addView(iv, lp);
			imageLoader.get(urls.get(pos), new FadeInImageListener(iv, this));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SecondDetailActivity.this, DetailImageActivity.class);
					intent.putStringArrayListExtra(DetailImageActivity.KEY_IMAGE_ARRAY, urls);
					intent.putExtra(DetailImageActivity.KEY_IMAGE_POS, pos);
					startActivity(intent);
				}
			});
		}
	}

	private static String name(OubaArea area) {
		return area == null ? "" : area.getAreaName();
	}

	private void text(int id, CharSequence s) {
		((TextView) findViewById(id)).setText(s);
	}

	private boolean isCollected() {
		StuApplication app = (StuApplication) getApplication();
		return app.isLogin() && dao.querySecondById(app.getUser_2().getId(), secondId) != null;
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

	/** Adds the item to the user's collections, or removes it when collected already. */
	private void collect() {
		StuApplication app = (StuApplication) getApplication();
		if (!app.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		final boolean add = !isCollected();
		if (add && second == null) {
			return;
		}
		final int uId = app.getUser_2().getId();
		String url = Uri.parse(HOST + "collect/" + (add ? "addSecond.action" : "deleteSecond.action")).buildUpon()
				.appendQueryParameter("uId", String.valueOf(uId))
				.appendQueryParameter("id", String.valueOf(secondId)).toString();
		mQueue.add(new FixedJsonRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (!JSON.parseObject(response.toString(), Json.class).isSuccess()) {
					UIUtils.showToast(SecondDetailActivity.this, R.string.detail_collect_fail);
					return;
				}
				Intent intent;
				if (add) {
					dao.insertSecond(uId, new SecondCollection(secondId, second.getSecondHandName(), priceText,
							placeText, second.getPublishTime()));
					intent = new Intent(SecondCollectFragment.ACTION_SECOND_COLLECT_INSERT);
				} else {
					dao.deleteSecond(uId, secondId);
					intent = new Intent(SecondCollectFragment.ACTION_SECOND_COLLECT_DELETE);
				}
				intent.putExtra(SecondCollectFragment.KEY_UPDATE_SID, secondId);
				sendBroadcast(intent, "com.ralsazo.RECV_BROADCAST");
				UIUtils.showToast(SecondDetailActivity.this, add ? R.string.detail_collect_done : R.string.detail_uncollect_done);
				supportInvalidateOptionsMenu();
			}
		}, new VolleyErrorAdapter(this)));
	}
}
