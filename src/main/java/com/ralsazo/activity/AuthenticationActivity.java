/*
 * Hosts either a student or a merchant authentication form in one fragment container, chosen by
 * the "authentication" string extra. onCreate reads the extra before setActionBar runs, so the
 * title matches the form. The back key goes through the fragment back stack: a pushed entry is
 * popped first. Only when the stack is empty does it show a confirmation dialog, whose positive
 * button finishes the activity. The up button finishes at once.
 */
package com.ralsazo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ralsazo.dialog.ConfirmDialog;
import com.ralsazo.fragment.AuthSellerFragment;
import com.ralsazo.fragment.AuthStuFragment;
import com.ralsazo.stu.R;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.ui.ImmersionActivity;

public class AuthenticationActivity extends ImmersionActivity {

	public static final String TYPE_STU = "Student";
	public static final String TYPE_MERCHANT = "merchant";
	public static final String KEY_AUTHENTICATION_TYPE = "authentication";

	private static final String TAG = AuthenticationActivity.class
			.getSimpleName();

	/**
	 * Value of the KEY_AUTHENTICATION_TYPE extra. It is compared by calling equals on the
	 * constants, so a missing extra matches neither type.
	 */
	private String authentication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_authentication);

		setStatusColor(getResources().getColor(R.color.immersionColor));

		authentication = getIntent().getStringExtra(KEY_AUTHENTICATION_TYPE);
		setActionBar();

		// A recreated activity already has its fragment back from saved state, so the transaction
		// runs only on a fresh start.
		if (savedInstanceState == null) {
			Fragment fragment = null;
			if (TYPE_STU.equals(authentication)) {
				fragment = AuthStuFragment.getInstance();
			} else if (TYPE_MERCHANT.equals(authentication)) {
				fragment = AuthSellerFragment.getInstance();
			}
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.Fm_publish_authentication, fragment)
					.commit();
		}
	}

	/**
	 * Reads the actionBar field inherited from ImmersionActivity. A value that matches neither
	 * type leaves the title empty.
	 */
	private void setActionBar() {
		// init action bar
		String title = "";
		if (TYPE_STU.equals(authentication)) {
			title = getResources().getString(R.string.fragment_me_auth_stu);
		} else if (TYPE_MERCHANT.equals(authentication)) {
			title = getResources().getString(R.string.fragment_me_auth_merchant);
		}
		actionBar.setTitle(title);
		actionBar.setDisplayShowTitleEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up finishes directly and skips the back-stack check and confirmation dialog that the
		// back key goes through.
		case android.R.id.home:
			this.finish();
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
		// Routing through goBack makes the back key unwind pushed fragments first and ask before
		// leaving.
		goBack();
	}

	private void goBack() {
		if (!popFragment()) {
			// Built only when nothing was popped. Only the positive button finishes the activity;
			// any other choice leaves it open.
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
						AuthenticationActivity.this.finish();
						break;
					}
				}
			});
			dialog.show(getSupportFragmentManager().beginTransaction(), TAG);
		}
	}

	/**
	 * Pops one entry and reports whether it did. popBackStack is asynchronous, so the entry count
	 * only drops after this returns.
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
