/*
 * Shows one second-hand item the user published, with its images stacked full-width below the
 * details, and offers delete only, since the edit item is removed from the menu. onCreate starts
 * separate requests for the item and for its image list, and each image path then gets its own
 * ImageRequest sized to the display width. deleted drops the item from the local publish history
 * and broadcasts its id under the app's receive permission.
 */
package com.ralsazo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.db.PublishHistoryDAO;
import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.entity.AppSecondHandImage;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.util.ui.UIUtils;

import org.json.JSONObject;

/**
 * One of the user's published second-hand items ("secondId") with its images, and delete.
 */
public class SecondDetailHistoryActivity extends HistoryDetailActivity {

	/**
	 * Base address to which the server's image paths are appended.
	 */
	private static final String IMAGE_URL = "http://app.shop.example:8090/AppServer2/upload/second/";

	/**
	 * Looked up right after super.onCreate, which must already have set the layout.
	 */
	private LinearLayout imagesLayout;

	public SecondDetailHistoryActivity() {
		super("secondId", "second/delete.action");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imagesLayout = (LinearLayout) findViewById(R.id.history_detail_images);
		get(HOST + "second/getSecondHand.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Json json = parse(response);
				if (json != null) {
					show(JSON.parseObject(json.getObj().toString(), AppSecondHand.class));
				}
			}
		});
		get(HOST + "second/getImages.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Unlike the item request, this response is parsed directly and checked with
				// isSuccess.
				Json json = JSON.parseObject(response.toString(), Json.class);
				if (json.isSuccess()) {
					// Images are added in the order the server lists them.
					for (AppSecondHandImage image : JSON.parseArray(json.getObj().toString(), AppSecondHandImage.class)) {
						addImage(image.getImagePath());
					}
				}
			}
		});
	}

	private void show(AppSecondHand s) {
		text(R.id.history_detail_name, s.getSecondHandName());
		text(R.id.history_detail_price, getString(R.string.history_second_price, String.valueOf(s.getSecondHandPrice())));
		// The second category is optional and gets a leading space only when present, so "Books"
		// and "Textbooks" give "Books Textbooks". The first category is used without a null check.
		String secondClass = s.getAppSecondClassBySecondType() == null ? ""
				: " " + s.getAppSecondClassBySecondType().getClass_();
		text(R.id.history_detail_info, getString(R.string.history_second_info,
				s.getAppSecondClassByFirstType().getClass_() + secondClass, s.getSecondCount(), s.getSecondPhone(),
				areaText(s.getOubaAreaByProId(), s.getOubaAreaByCityId(), s.getOubaAreaByDisId()),
				s.getAddress(), FormatUtils.dateFormat(s.getPublishTime())));
		text(R.id.history_detail_desc, s.getSecondDescription());
	}

	private void addImage(String imagePath) {
		final ImageView view = new ImageView(this);
		// Lets the view take the bitmap's aspect ratio at full width.
		view.setAdjustViewBounds(true);
		// The view is added before its download, so the images keep list order whatever order the
		// requests finish in.
		imagesLayout.addView(view);
		int width = UIUtils.getDisplayWidth(this);
		// Max width is the display width and max height 0, meaning no limit, so Volley scales the
		// image down and keeps the aspect ratio. RGB_565 uses half the memory per pixel of
		// ARGB_8888.
		mQueue.add(new ImageRequest(IMAGE_URL + imagePath, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		}, width, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new VolleyErrorAdapter(this)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base inflates the menu, and the edit item is then removed.
		super.onCreateOptionsMenu(menu);
		menu.removeItem(R.id.action_history_edit);
		return true;
	}

	@Override
	void deleted() {
		// Removes the item from the local publish history, then broadcasts "deleteSend" with its
		// id.
		new PublishHistoryDAO(this).deleteSecond(id);
		sendBroadcast(new Intent("deleteSend").putExtra("deleteId", id), "com.ralsazo.RECV_BROADCAST");
	}
}
