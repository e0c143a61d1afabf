/*
 * Hosts the publish form for a part-time job or a second-hand item, chosen by the KEY_PUBLISH_TYPE
 * extra; a missing extra means part-time. A user who is not logged in is sent to LoginActivity,
 * and this screen finishes before any layout is set.
 */
package com.ralsazo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralsazo.fragment.PublishPartFragment;
import com.ralsazo.fragment.PublishSecondFragment;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.ui.ImmersionActivity;

/**
 * Hosts the part-time or the second-hand publish form, picked by KEY_PUBLISH_TYPE.
 */
public class PublishActivity extends ImmersionActivity {

	public static final String KEY_PUBLISH_TYPE = "publishType";
	public static final int TYPE_PART = 0;
	public static final int TYPE_SECOND = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the forms build the publisher from the logged-in user
		if (!((StuApplication) getApplication()).isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			// Returning after finish keeps a closing screen from setting up its layout and
			// fragment.
			return;
		}
		setContentView(R.layout.activity_publish);
		setStatusColor(getResources().getColor(R.color.immersionColor));

		// Any value other than TYPE_SECOND, including a missing extra, gives the part-time form.
		boolean second = getIntent().getIntExtra(KEY_PUBLISH_TYPE, TYPE_PART) == TYPE_SECOND;
		actionBar.setTitle(second ? R.string.publish_second_title : R.string.publish_job_title);
		// After a re-creation the fragment manager restores the form, so the form is placed only
		// the first time.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.publish_container,
							second ? PublishSecondFragment.getInstance() : PublishPartFragment.getInstance())
					.commit();
		}
	}
}
