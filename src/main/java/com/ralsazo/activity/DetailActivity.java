/*
 * Base of the single-item screens: onCreate reads the item id from the extra whose name the
 * subclass passes to the constructor and makes a Volley queue. Subclasses then call get with their
 * URL, run each answer through parse, and fill their views with text.
 */
package com.ralsazo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.util.ui.ImmersionActivity;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import org.json.JSONObject;

/**
 * A screen of one item, whose id comes in the int extra the subclass names.
 */
public abstract class DetailActivity extends ImmersionActivity {

	/**
	 * Server root that subclasses join with relative paths such as the collect and delete actions.
	 */
	static final String HOST = "http://api.shop.example:8090/AppServer2/";

	private final String idExtra;
	RequestQueue mQueue;
	/**
	 * Item id from the intent; -1 when the extra is missing, and that value is still sent as the
	 * id query parameter.
	 */
	int id;

	DetailActivity(String idExtra) {
		this.idExtra = idExtra;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusColor(getResources().getColor(R.color.immersionColor));
		mQueue = Volley.newRequestQueue(getApplicationContext());
		// Must run before get, which appends this id to every request.
		id = getIntent().getIntExtra(idExtra, -1);
	}

	/** GETs url?id= the item's id. */
	void get(String url, Response.Listener<JSONObject> listener) {
		url = Uri.parse(url).buildUpon().appendQueryParameter("id", String.valueOf(id)).toString();
		mQueue.add(new FixedJsonRequest(Method.GET, url, null, listener, new VolleyErrorAdapter(this)));
	}

	/** The answer, or null (after telling the user) when it failed. */
	Json parse(JSONObject response) {
		// Network failures go to the VolleyErrorAdapter given in get; this only checks the success
		// flag of an answer that arrived.
		Json json = JSON.parseObject(response.toString(), Json.class);
		if (!json.isSuccess()) {
			UIUtils.showToast(this, R.string.error_get_data);
			return null;
		}
		return json;
	}

	/**
	 * viewId must name a TextView in the current layout, so the subclass's setContentView has to
	 * run first.
	 */
	void text(int viewId, CharSequence s) {
		((TextView) findViewById(viewId)).setText(s);
	}
}
