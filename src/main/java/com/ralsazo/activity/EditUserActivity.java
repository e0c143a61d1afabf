/*
 * Hosts the user-editing form in one fragment container and guards leaving it. Both the back key
 * and the up button go through goBack. goBack pops a pushed fragment if there is one and otherwise
 * asks for confirmation before finishing. The fragment is added only on a fresh start, since a
 * recreated activity gets it back from saved state.
 */
package com.ralsazo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ralsazo.dialog.ConfirmDialog;
import com.ralsazo.fragment.EditUserFragment;
import com.ralsazo.stu.R;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.ui.ImmersionActivity;

public class EditUserActivity extends ImmersionActivity {

	private static final String TAG = "publishUserActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pulish_user);

		setStatusColor(getResources().getColor(R.color.immersionColor));

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.Fm_publish_user, EditUserFragment.getInstance())
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up takes the same path as back, so it cannot skip the exit confirmation.
			goBack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_null, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		if (!popFragment()) {
			// Shown only when the back stack was empty. Only the positive button finishes;
			// cancelling or dismissing keeps the form open.
			ConfirmDialog dialog = new ConfirmDialog(0,
					getString(R.string.publish_second_exit_title), 
					getString(R.string.publish_second_exit_msg),
					getString(R.string.publish_second_exit_yes),
					getString(R.string.dialog_cancel));
			dialog.setOnclickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						LogUtil.i(TAG, "finish activity");
						EditUserActivity.this.finish();
						break;
					}
				}
			});
			dialog.show(getSupportFragmentManager().beginTransaction(), TAG);
		}
	}

	/**
	 * Pops one entry if any exists. The pop itself runs asynchronously after this returns true.
	 */
	private boolean popFragment() {
		int count = getSupportFragmentManager().getBackStackEntryCount();
		LogUtil.i(TAG, "BackStackEntryCount = " + count);
		if (count > 0) {
			getSupportFragmentManager().popBackStack();
			return true;
		}
		return false;
	}

}
