/*
 * Shows one second-hand item and its images, and fills in CollectDetailActivity's collect hooks
 * find, row, insert and delete. onCreate starts two independent requests, one for the item and one
 * for its image list, so either may finish first. show keeps the item and builds the price and
 * place text, which row later copies into a SecondCollection. Until the item arrives, row returns
 * null. Each image becomes a thumbnail that opens DetailImageActivity at that image's position in
 * the full list of URLs.
 */
package com.ralsazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.github.materialLib.util.Density;
import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.entity.AppSecondHandImage;
import com.ralsazo.fragment.SecondCollectFragment;
import com.ralsazo.model.Json;
import com.ralsazo.model.SecondCollection;
import com.ralsazo.stu.R;
import com.ralsazo.volleyTool.DiskBitmapCache;
import com.ralsazo.volleyTool.FadeInImageListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One second-hand item ("secondId") with its images; a tap on an image opens DetailImageActivity.
 */
public class SecondDetailActivity extends CollectDetailActivity<SecondCollection> {

	/**
	 * Null until the item request answers; row checks it.
	 */
	private AppSecondHand second;
	/**
	 * Built in show and reused by row, so a collected entry carries the same text the screen
	 * shows.
	 */
	private String priceText, placeText;

	public SecondDetailActivity() {
		// Gives the base class the id extra key, a type name, the collect insert and delete
		// actions, and the update key.
		super("secondId", "Second", SecondCollectFragment.ACTION_SECOND_COLLECT_INSERT,
				SecondCollectFragment.ACTION_SECOND_COLLECT_DELETE, SecondCollectFragment.KEY_UPDATE_SID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_detail);
		setTitle(R.string.title_second_detail);
		get(HOST + "second/getSecondHand.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Json json = parse(response);
				// A null Json or a missing obj leaves the screen as laid out.
				if (json != null && json.getObj() != null) {
					show(JSON.parseObject(json.getObj().toString(), AppSecondHand.class));
				}
			}
		});
		get(HOST + "second/getImages.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Json json = parse(response);
				if (json != null && json.getObj() != null) {
					showImages(JSON.parseArray(json.getObj().toString(), AppSecondHandImage.class));
				}
			}
		});
	}

	private void show(AppSecondHand s) {
		second = s;
		priceText = getString(R.string.second_price, String.valueOf(s.getSecondHandPrice()));
		// Joins the two category names with a space, and a missing category becomes an empty part;
		// with only a first type "Books" the result is "Books ".
		String cls = (s.getAppSecondClassByFirstType() == null ? "" : s.getAppSecondClassByFirstType().getClass_())
				+ " " + (s.getAppSecondClassBySecondType() == null ? "" : s.getAppSecondClassBySecondType().getClass_());
		// The place is the district name, a space, then the category text.
		placeText = name(s.getOubaAreaByDisId()) + " " + cls;
		text(R.id.second_detail_name, s.getSecondHandName());
		text(R.id.second_detail_price, priceText);
		text(R.id.second_detail_num, getString(R.string.detail_num, String.valueOf(s.getSecondCount())));
		text(R.id.second_detail_publisher, getString(R.string.detail_publisher, s.getSecondPublisher()));
		text(R.id.second_detail_phone, getString(R.string.detail_phone, s.getSecondPhone()));
		text(R.id.second_detail_area, getString(R.string.detail_area, name(s.getOubaAreaByCityId()),
				name(s.getOubaAreaByDisId()), s.getAddress()));
		text(R.id.second_detail_class, getString(R.string.detail_class, cls));
		// The publish time is optional; without it the time view keeps its layout text.
		if (s.getPublishTime() != null) {
			text(R.id.second_detail_time, getString(R.string.part_publish_time,
					new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA).format(s.getPublishTime())));
		}
		text(R.id.second_detail_description, s.getSecondDescription());
	}

	private void showImages(List<AppSecondHandImage> images) {
		// Each call builds a new loader on the activity's queue, with a disk cache in the app
		// cache directory.
		ImageLoader imageLoader = new ImageLoader(mQueue, new DiskBitmapCache(getCacheDir(), 4194304));
		LinearLayout box = (LinearLayout) findViewById(R.id.second_detail_images);
		final ArrayList<String> urls = new ArrayList<String>();
		// Thumbnails are 96dp squares, converted to pixels for the layout params.
		int size = Density.dp2px(this, 96);
		for (AppSecondHandImage image : images) {
			// pos is read before the add, so it equals this image's index in urls; the third image
			// gets pos 2.
			final int pos = urls.size();
			urls.add("http://app.shop.example:8090/AppServer2/upload/second/" + image.getImagePath());
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = Density.dp2px(this, 4);
			box.addView(iv, lp);
			imageLoader.get(urls.get(pos), new FadeInImageListener(iv, this));
			// Every listener shares the same urls list, so the viewer receives all the images and
			// opens at the one tapped.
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

	@Override
	SecondCollection find(int uId) {
		return dao.querySecondById(uId, id);
	}

	@Override
	SecondCollection row() {
		// Returns null until show has run.
		return second == null ? null
				: new SecondCollection(id, second.getSecondHandName(), priceText, placeText, second.getPublishTime());
	}

	@Override
	void insert(int uId, SecondCollection row) {
		// Stores the row under the given user.
		dao.insertSecond(uId, row);
	}

	@Override
	void delete(int uId) {
		// Removes this item's collected row for the given user.
		dao.deleteSecond(uId, id);
	}
}
