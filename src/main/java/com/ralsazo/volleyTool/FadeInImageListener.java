/*
 * Volley ImageLoader callback that puts a loaded bitmap into an ImageView and animates only
 * results that were not immediate. Errors are only logged, so the view keeps whatever it showed.
 */
package com.ralsazo.volleyTool;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralsazo.util.LogUtil;

/** Shows the loaded bitmap in the ImageView, fading it in when it came from the network. */
public class FadeInImageListener implements ImageLoader.ImageListener {
	private final ImageView imageView;
	private final Context context;

	public FadeInImageListener(ImageView imageView, Context context) {
		this.imageView = imageView;
		this.context = context;
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		// Volley first calls onResponse with a null bitmap when the image is not cached; returning
		// leaves the view as it is until the real result.
		if (response.getBitmap() == null) {
			return;
		}
		imageView.setImageBitmap(response.getBitmap());
		// isImmediate is true for a memory-cache hit, so a cached image appears without fading.
		if (!isImmediate && context != null) {
			imageView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.w("FadeInImageListener", String.valueOf(error));
	}
}
