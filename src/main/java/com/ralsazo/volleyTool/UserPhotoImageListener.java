/*
 * Volley ImageLoader callback that sets a loaded photo as a view's background. A null bitmap,
 * including Volley's first call before loading, or a null context leaves the background unchanged,
 * and errors are only logged.
 */
package com.ralsazo.volleyTool;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralsazo.util.LogUtil;

/** Shows the loaded user photo as the background of the given layout. */
public class UserPhotoImageListener implements ImageLoader.ImageListener {
	private final View layout;
	private final Context context;

	public UserPhotoImageListener(View layout, Context context) {
		this.layout = layout;
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		if (response.getBitmap() != null && context != null) {
			// Passing Resources lets BitmapDrawable scale for screen density;
			// setBackgroundDrawable is the older name of setBackground, hence the deprecation
			// suppression.
			layout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), response.getBitmap()));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.w("UserPhotoImageListener", String.valueOf(error));
	}
}
