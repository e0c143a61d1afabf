package com.ralsazo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.db.CollectDAO;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import org.json.JSONObject;

/**
 * A detail screen whose item the user collects, or uncollects, from the menu. T is its collection row.
 */
public abstract class CollectDetailActivity<T> extends DetailActivity {

	private final String kind, insertAction, deleteAction, idKey;
	CollectDAO dao;

	/**
	 * kind as in collect/add{kind}.action; the broadcast actions sent after a change and the extra
	 * that carries the id.
	 */
	CollectDetailActivity(String idExtra, String kind, String insertAction, String deleteAction, String idKey) {
		super(idExtra);
		this.kind = kind;
		this.insertAction = insertAction;
		this.deleteAction = deleteAction;
		this.idKey = idKey;
	}

	/** The user's collection row of the item, or null. */
	abstract T find(int uId);

	/** The row to collect, or null while the item is not loaded. */
	abstract T row();

	abstract void insert(int uId, T row);

	abstract void delete(int uId);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = new CollectDAO(this);
	}

	static String name(OubaArea area) {
		return area == null ? "" : area.getAreaName();
	}

	private boolean isCollected() {
		StuApplication app = (StuApplication) getApplication();
		return app.isLogin() && find(app.getLoginUser().getId()) != null;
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
		if (item.getItemId() == R.id.action_collect) {
			collect();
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
		final T row = add ? row() : null;
		if (add && row == null) {
			return;
		}
		final int uId = app.getLoginUser().getId();
		String url = Uri.parse(HOST + "collect/" + (add ? "add" : "delete") + kind + ".action").buildUpon()
				.appendQueryParameter("uId", String.valueOf(uId))
				.appendQueryParameter("id", String.valueOf(id)).toString();
		mQueue.add(new FixedJsonRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (!JSON.parseObject(response.toString(), Json.class).isSuccess()) {
					UIUtils.showToast(CollectDetailActivity.this, R.string.detail_collect_fail);
					return;
				}
				if (add) {
					insert(uId, row);
				} else {
					delete(uId);
				}
				Intent intent = new Intent(add ? insertAction : deleteAction);
				intent.putExtra(idKey, id);
				sendBroadcast(intent, "com.ralsazo.RECV_BROADCAST");
				UIUtils.showToast(CollectDetailActivity.this, add ? R.string.detail_collect_done : R.string.detail_uncollect_done);
				supportInvalidateOptionsMenu();
			}
		}, new VolleyErrorAdapter(this)));
	}
}
