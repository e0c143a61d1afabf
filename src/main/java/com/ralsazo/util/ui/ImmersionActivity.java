/*
 * Base activity that turns on the action bar's up arrow at creation and closes the screen when it
 * is tapped. Subclasses can also tint the status bar.
 */
package com.ralsazo.util.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionActivity extends AppCompatActivity {
	protected ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the theme has no action bar, hence the check.
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/** Colours the status bar (Android 5.0 and later). */
	public void setStatusColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Translucent status must be cleared and system bar backgrounds enabled, or
			// setStatusBarColor shows no effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	/** The up button closes the screen. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Other items go to the normal menu handling.
		return super.onOptionsItemSelected(item);
	}
}
