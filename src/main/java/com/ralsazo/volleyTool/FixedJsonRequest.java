/*
 * Volley request for a JSON object that sends the request object as a string body and decodes each
 * response body as UTF-8, ignoring its charset header. Callers can set a timeout, which replaces
 * the retry policy with a DefaultRetryPolicy.
 */
package com.ralsazo.volleyTool;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/** A JSON-object request that reads the answer as UTF-8 whatever the headers say. */
public class FixedJsonRequest extends JsonRequest<JSONObject> {

	public FixedJsonRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// A null JSONObject sends no body.
		super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Volley's header-based parsing falls back to ISO-8859-1 when no charset is given,
			// which would garble multibyte text.
			String json = new String(response.data, "UTF-8");
			// Cache headers are kept, so Volley's cache follows the server's expiry.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failures become a ParseError delivered to the error listener.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	public void setTimeOut(int timeoutMs) {
		// Keeps Volley's default retry count.
		setTimeOut(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES);
	}

	public void setTimeOut(int timeoutMs, int maxRetries) {
		// Each retry grows the timeout by the backoff multiplier, e.g. 5000 ms becomes 10000 ms on
		// the first retry with the default multiplier of 1.
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
}
