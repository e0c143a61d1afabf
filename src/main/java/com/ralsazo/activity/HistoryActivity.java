/*
 * Shows the logged-in user's published part-time or second-hand items in a fragment chosen by
 * KEY_HISTORY_TYPE; without a login it opens LoginActivity and closes itself. The activity
 * registers itself as the fragment's OnBackTaskFinishedListener, and the finish callback hides the
 * progress view.
 */
package com.ralsazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ralsazo.fragment.HistoryPartFrament;
import com.ralsazo.fragment.HistorySecondFragment;
import com.ralsazo.listener.OnBackTaskFinishedListener;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.ui.ImmersionActivity;

/**
 * Hosts the user's published part-time or second-hand list, picked by KEY_HISTORY_TYPE.
 * A progress bar shows until the list's first page is loaded.
 */
public class HistoryActivity extends ImmersionActivity implements OnBackTaskFinishedListener {

	public static final String KEY_HISTORY_TYPE = "historyType";
	public static final int TYPE_PART = 0;
	public static final int TYPE_SECOND = 1;

	private View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before setContentView so a logged-out user never sees the empty screen; the
		// return skips all other setup.
		if (!((StuApplication) getApplication()).isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_history);
		setStatusColor(getResources().getColor(R.color.immersionColor));
		progress = findViewById(R.id.history_progress);

		// Unlike CollectActivity, only TYPE_SECOND selects second-hand here; any other value, or
		// none, gives the part-time list.
		boolean second = getIntent().getIntExtra(KEY_HISTORY_TYPE, TYPE_PART) == TYPE_SECOND;
		actionBar.setTitle(second ? R.string.history_second_title : R.string.history_part_title);

		// a restored fragment is kept, but needs the listener again
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.history_container);
		if (fragment == null) {
			fragment = second ? new HistorySecondFragment() : new HistoryPartFrament();
			fm.beginTransaction().replace(R.id.history_container, fragment).commit();
		}
		// The listener is set on new and restored fragments alike, since a restored one has lost
		// the reference to this activity.
		if (fragment instanceof HistoryPartFrament) {
			((HistoryPartFrament) fragment).setOnBackTaskFinishedListener(this);
		} else {
			((HistorySecondFragment) fragment).setOnBackTaskFinishedListener(this);
		}
	}

	@Override
	public void onBackTaskFinish(Fragment fragment) {
		// Calls after the first keep the progress view hidden.
		progress.setVisibility(View.GONE);
	}
}
