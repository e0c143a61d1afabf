/*
 * Turns a failed Volley request into a log entry and a toast chosen by the error's type: no
 * connection, timeout, server error, or anything else. onErrorResponse always logs first and then
 * calls onOccurError, which subclasses can override to add to or replace the toast.
 */
package com.ralsazo.adapter;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralsazo.stu.R;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.ui.UIUtils;

/** Tells the user what failed; override onOccurError to add to that. */
public class VolleyErrorAdapter implements Response.ErrorListener {
	protected Context context;

	public VolleyErrorAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.e("VolleyErrorAdapter", String.valueOf(error));
		onOccurError(error);
	}

	protected void onOccurError(VolleyError error) {
		// Without a context no toast can be shown, so the error is only logged.
		if (context == null) {
			return;
		}
		int msg;
		if (error instanceof NoConnectionError) {
			msg = R.string.volley_error_no_connection;
		} else if (error instanceof TimeoutError) {
			msg = R.string.volley_error_timeout;
		} else if (error instanceof ServerError) {
			msg = R.string.volley_error_server;
		} else {
			msg = R.string.volley_error_other;
		}
		UIUtils.showToast(context, msg);
	}
}
