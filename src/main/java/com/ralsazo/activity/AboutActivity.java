/*
 * Shows a fixed list of four contact rows, each an icon and a text label, and acts on taps.
 * onCreate calls getDates to fill the backing list before the SimpleAdapter is built, so the
 * adapter gets all four rows. A short tap on the first row opens the phone dialer. A long press on
 * rows one to three copies a fixed text to the clipboard and shows a short toast. Both click
 * handlers rely on the row order set in getDates.
 */
package com.ralsazo.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralsazo.stu.R;
import com.ralsazo.util.ui.ImmersionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends ImmersionActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView list_us;
	/**
	 * Rows for the adapter. Each map holds a drawable id under "img" and a label under "text", the
	 * keys the adapter binds to image_about and text_about.
	 */
	private ArrayList<Map<String, Object>> dates;
	/**
	 * Scratch map reused by getDates. A new instance is made for each row, so the rows never share
	 * one map.
	 */
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		setStatusColor(getResources().getColor(R.color.immersionColor));

		list_us = (ListView) findViewById(R.id.list_us);
		getDates();
		SimpleAdapter adapter = new SimpleAdapter(this, dates,
				R.layout.item_about, new String[] { "img", "text" },
				new int[] { R.id.image_about, R.id.text_about });
		list_us.setAdapter(adapter);
		list_us.setOnItemClickListener(this);
		list_us.setOnItemLongClickListener(this);

	}

	/**
	 * Each call starts a new list, so a second call replaces the rows rather than appending to
	 * them. The order here fixes positions 0 to 3, which the click handlers switch on.
	 */
	public void getDates() {
		dates = new ArrayList<Map<String, Object>>();
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.ic_take_phone);
		map.put("text", getString(R.string.about_tel));
		dates.add(map);
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.ic_qq);
		map.put("text", getString(R.string.about_qq));
		dates.add(map);
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.ic_sina_weibo);
		map.put("text", getString(R.string.about_weibo));
		dates.add(map);
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.ic_weixin);
		map.put("text", getString(R.string.about_weixin));
		dates.add(map);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only position 0 reacts to a short tap; the other rows do nothing.
		switch (position) {
		case 0:
			// ACTION_DIAL only fills the number into the dialer and does not place the call, so no
			// call permission is needed.
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:01000000000"));
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		switch (position) {

		case 1:
			// qq
			cm.setPrimaryClip(ClipData.newPlainText("text/plain", "100000000"));
			Toast.makeText(getApplicationContext(), R.string.about_clipboard,
					Toast.LENGTH_SHORT).show();
			break;

		case 2:
			// weibo
			cm.setPrimaryClip(ClipData.newPlainText("text/plain",
					"contact@mail.example"));
			Toast.makeText(getApplicationContext(), R.string.about_clipboard,
					Toast.LENGTH_SHORT).show();
			break;

		case 3:
			// weixin
			cm.setPrimaryClip(ClipData.newPlainText("text/plain",
					"sample_weixin"));
			Toast.makeText(getApplicationContext(), R.string.about_clipboard,
					Toast.LENGTH_SHORT).show();
			break;

		}
		// Returns false for every position, including those that copied text, so the long press is
		// always reported as not consumed.
		return false;
	}

}
