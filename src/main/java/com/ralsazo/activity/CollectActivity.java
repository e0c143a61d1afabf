/*
 * Shows the user's part-time or second-hand collections: the int extra KEY_COLLECT_TYPE picks the
 * title and which list fragment fills the Fm_collect container.
 */
package com.ralsazo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralsazo.fragment.PartCollectFragment;
import com.ralsazo.fragment.SecondCollectFragment;
import com.ralsazo.stu.R;
import com.ralsazo.util.ui.ImmersionActivity;

/**
 * 我的收藏：KEY_COLLECT_TYPE 为 TYPE_PART 时显示兼职收藏，TYPE_SECOND 时显示二手收藏
 */
public class CollectActivity extends ImmersionActivity {

	/**
	 * Callers put this extra with TYPE_PART or TYPE_SECOND; a missing extra counts as TYPE_PART.
	 */
	public static final String KEY_COLLECT_TYPE = "collectType";
	public static final int TYPE_PART = 0;
	public static final int TYPE_SECOND = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		setStatusColor(getResources().getColor(R.color.immersionColor));

		// Any value other than TYPE_PART, not only TYPE_SECOND, selects the second-hand screen.
		boolean part = getIntent().getIntExtra(KEY_COLLECT_TYPE, TYPE_PART) == TYPE_PART;
		actionBar.setTitle(part ? R.string.collect_part_title : R.string.collect_second_title);
		// After a restore the fragment manager brings back the earlier fragment, so a new one is
		// added only on first creation; replacing it again would drop the restored fragment's
		// state.
		if (savedInstanceState == null) {
			Fragment fragment = part ? new PartCollectFragment() : new SecondCollectFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.Fm_collect, fragment).commit();
		}
	}
}
