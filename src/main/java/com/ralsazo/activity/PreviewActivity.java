/*
 * Pages through the photos passed in with a ViewPager, starting at the given page, and titles the
 * screen with the 1-based page and the count. Delete removes the current photo, adds it to the
 * deleted list and sets the result to every Uri deleted so far. Deleting the last photo ends the
 * screen. Because getItemPosition returns POSITION_NONE, the pager rebuilds its pages after each
 * removal.
 */
package com.ralsazo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsazo.stu.R;
import com.ralsazo.util.ui.ImmersionActivity;

import java.util.ArrayList;

/**
 * Pages through the photos in "imageUri" from "currentImage"; the ones deleted go back in
 * "deleteUri".
 */
public class PreviewActivity extends ImmersionActivity {

	/**
	 * Photos still shown; the pager reads its count and pages from this list, so each change needs
	 * notifyDataSetChanged.
	 */
	private ArrayList<Uri> uris;
	/**
	 * Grows with each delete and is sent back whole each time.
	 */
	private ArrayList<Uri> deleted = new ArrayList<Uri>();
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		uris = getIntent().getParcelableArrayListExtra("imageUri");
		pager = (ViewPager) findViewById(R.id.preview_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return uris.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView view = new ImageView(PreviewActivity.this);
				// Decodes the file at full size from the Uri's path, which assumes file Uris.
				view.setImageBitmap(BitmapFactory.decodeFile(uris.get(position).getPath()));
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// pages are rebuilt after a delete
				return POSITION_NONE;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("currentImage", 0));
		// The explicit call covers start page 0, where setCurrentItem selects nothing new and
		// onPageSelected does not fire.
		updateTitle();
	}

	private void updateTitle() {
		// On the third of five photos the arguments are 3 and 5.
		actionBar.setTitle(getString(R.string.publish_preview_title, pager.getCurrentItem() + 1, uris.size()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_history_detail, menu);
		// Reuses the history detail menu and drops its edit item, leaving delete.
		menu.removeItem(R.id.action_history_edit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_history_delete) {
			// Deleting page index 1 of [a, b, c] leaves [a, c], and the pager then shows c as page
			// 2 of 2.
			deleted.add(uris.remove(pager.getCurrentItem()));
			// The result is set on every delete, so it is in place however the screen is left.
			setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("deleteUri", deleted));
			// With no photos left the pager would be empty, so the screen closes and keeps the
			// result set above.
			if (uris.isEmpty()) {
				finish();
			} else {
				pager.getAdapter().notifyDataSetChanged();
				updateTitle();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
