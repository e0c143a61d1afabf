/*
 * Base of the screens that show one of the user's own published items with a delete action in the
 * menu. The subclass supplies the id extra and the server delete path; deleting asks for
 * confirmation, sends a GET with the item id and the logged-in user's id, and on a success answer
 * calls the subclass's deleted() before closing. A failed answer only shows a toast and keeps the
 * screen open.
 */
package com.ralsazo.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.dialog.ConfirmDialog;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import org.json.JSONObject;

/**
 * One of the user's published items, with delete (at deletePath on the server) in the menu.
 */
public abstract class HistoryDetailActivity extends DetailActivity {

	/**
	 * Relative to HOST; the id and uId query parameters are appended to it.
	 */
	private final String deletePath;

	HistoryDetailActivity(String idExtra, String deletePath) {
		super(idExtra);
		this.deletePath = deletePath;
	}

	/** Drops the deleted item here and tells the lists. */
	abstract void deleted();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass shares this one layout.
		setContentView(R.layout.activity_history_detail);
	}

	/** The names of the areas given, space-separated. */
	static String areaText(OubaArea... areas) {
		// Null areas are skipped and a space goes only between names, so (city, null, district)
		// gives "city district" with no doubled or trailing space; no areas gives an empty string.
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
		if (item.getItemId() == R.id.action_history_delete) {
			confirmDelete();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Asks, then deletes the user's item on the server; on success calls deleted() and closes. */
	private void confirmDelete() {
		ConfirmDialog dialog = new ConfirmDialog(1, getString(R.string.dialog_title_delete),
				getString(R.string.dialog_delete), getString(R.string.dialog_sure), getString(R.string.dialog_cancel));
		dialog.setOnclickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button proceeds; any other button does nothing.
				if (which != DialogInterface.BUTTON_POSITIVE) {
					return;
				}
				Uri.Builder builder = Uri.parse(HOST + deletePath).buildUpon();
				builder.appendQueryParameter("id", String.valueOf(id));
				// The server gets the current user's id next to the item id.
				builder.appendQueryParameter("uId",
						String.valueOf(((StuApplication) getApplication()).getLoginUser().getId()));
				mQueue.add(new FixedJsonRequest(Request.Method.GET, builder.toString(), null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if (JSON.parseObject(response.toString(), Json.class).isSuccess()) {
									// deleted() runs before finish so the subclass can still use
									// this activity to update storage and broadcast.
									deleted();
									UIUtils.showToast(HistoryDetailActivity.this, R.string.history_deleted);
									finish();
								} else {
									UIUtils.showToast(HistoryDetailActivity.this, R.string.history_delete_error);
								}
							}
						}, new VolleyErrorAdapter(HistoryDetailActivity.this)));
			}
		});
		// The dialog is shown as a fragment under the tag confirmDelete.
		dialog.show(getSupportFragmentManager().beginTransaction(), "confirmDelete");
	}
}
