/*
 * Small UI helpers: a toast that moves itself to the main thread when needed, and the screen width
 * in pixels.
 */
package com.ralsazo.util.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UIUtils {

	/** Shows a short toast; callable from any thread. */
	public static void showToast(final Context context, final int resId) {
		// Off the main thread, the toast is posted to the main looper instead of being built on a
		// thread that may have no looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
