/*
 * Shows a swipeable pager of images whose URLs come in the intent, opening at the given index.
 * Each page is an ImageFragment that loads its URL through a static Volley ImageLoader backed by a
 * disk cache. Tapping a page finishes the activity. As pages scroll, a bar whose width is the
 * screen width divided by the image count slides along as a position indicator. The request queue
 * is stopped in onDestroy.
 */
package com.ralsazo.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralsazo.stu.R;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.DiskBitmapCache;
import com.ralsazo.volleyTool.FadeInImageListener;

import java.util.ArrayList;

public class DetailImageActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	public static final String KEY_IMAGE_POS = "imagePos";
	public static final String KEY_IMAGE_ARRAY = "imageArray";

	private RequestQueue mQueue;
	private DiskBitmapCache diskCache;
	/**
	 * Static so the static ImageFragment class can reach it. Each onCreate replaces it with a
	 * loader on that activity's queue.
	 */
	private static ImageLoader imageLoader;

	private int currentPos;
	private ArrayList<String> path;

	/**
	 * Indicator width in pixels: one equal share of the screen for each image.
	 */
	private int width;
	private TextView indicatorBar;

	// region mPagerAdapter
	/**
	 * {@link android.support.v4.view.PagerAdapter} that returns a fragment
	 * corresponding to one of the sections/tabs/pages.
	 */
	SectionsPagerAdapter mPagerAdapter;
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;
	// endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_image);

		mQueue = Volley.newRequestQueue(getApplicationContext());
		diskCache = new DiskBitmapCache(getCacheDir(), 4194304);
		imageLoader = new ImageLoader(mQueue, diskCache);

		currentPos = getIntent().getIntExtra(KEY_IMAGE_POS, 0);
		path = getIntent().getStringArrayListExtra(KEY_IMAGE_ARRAY);

		// region mPagerAdapter
		// Create the adapter that will return a fragment for each image.
		mPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.second_detail_pager);
		indicatorBar = (TextView) findViewById(R.id.second_detail_image_tipBar);

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Called after setAdapter, since before that the pager has no pages to select.
		mViewPager.setCurrentItem(currentPos);
		// Keeps every page alive, so swiping back never reloads an image; with n images, up to n
		// pages on each side are kept.
		mViewPager.setOffscreenPageLimit(path.size());
		mViewPager.setOnClickListener(this);
		// endregion

		width = UIUtils.getDisplayWidth(getApplicationContext()) / path.size();
		indicatorBar.setWidth(width);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Adding the fractional offset to the page index gives the scrolled distance; halfway from
		// page 1 to 2 with width 270 gives x = 405. scrollTo(-x) shifts the parent's content right
		// by x, so the bar tracks the current page.
		int x = (int) ((position + positionOffset) * width);
		((View)indicatorBar.getParent()).scrollTo(-x, indicatorBar.getScrollY());
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
	}

	// region mPagerAdapter
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter implements
			View.OnClickListener {

		/**
		 * Takes the framework FragmentManager because the pages are android.app.Fragment, which is
		 * what the v13 adapter works with.
		 */
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Runs only when the manager has no fragment at that position yet. The listener is
			// attached so a tap finishes the activity.
			ImageFragment fragment = ImageFragment.newInstance(path.get(position), position);
			fragment.setOnClickListener(this);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Fragments restored after a rotation come back without getItem, so each page gets
			// the listener here as well.
			ImageFragment fragment = (ImageFragment) super.instantiateItem(container, position);
			fragment.setOnClickListener(this);
			return fragment;
		}

		@Override
		public int getCount() {
			return path.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public void onClick(View v) {
			// Any tap on a page closes the viewer.
			finish();
		}
	}
	// endregion

	public static class ImageFragment extends Fragment {

		public static final String KEY_IMAGE_URI = "imageUri";
		public static final String KEY_IMAGE_POS = "imagePos";
		public ImageView imageView;

		private String imgUrl;

		private View rootView;
		private View.OnClickListener onClickListener;

		/**
		 * The framework recreates fragments through this empty public constructor, so all page
		 * data travels in the arguments bundle.
		 */
		public ImageFragment() {

		}

		/**
		 * Arguments survive recreation, unlike fields. The position is stored, but onCreateView
		 * does not read it.
		 */
		public static ImageFragment newInstance(String uri, int pos) {
			ImageFragment fragment = new ImageFragment();
			Bundle args = new Bundle();
			args.putString(KEY_IMAGE_URI, uri);
			args.putInt(KEY_IMAGE_POS, pos);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_detail_image,
					container, false);

			// The listener may be set before or after the view exists. This covers the before
			// case; setOnClickListener covers the after case.
			if (onClickListener != null) {
				rootView.setOnClickListener(onClickListener);
			}

			imageView = (ImageView) rootView.findViewById(R.id.second_detail_image);
			imgUrl = getArguments().getString(KEY_IMAGE_URI);
			loadImage();

			return rootView;
		}

		private void loadImage() {
			// Retrieves an image specified by the URL, displays it in the
			// UI.
			imageLoader.get(imgUrl, new FadeInImageListener(imageView, getActivity()));
		}

		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		/**
		 * Stores the listener and, if the view is already built, attaches it at once.
		 */
		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
			if (rootView != null) {
				rootView.setOnClickListener(onClickListener);
			}
		}
	}
}
