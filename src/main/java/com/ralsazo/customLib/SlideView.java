/*
 * Auto-playing image carousel around a ViewPager it creates itself. Pages come from local drawable
 * ids or from URLs loaded by Volley's NetworkImageView, and each page reports clicks with its
 * position. Auto-advance runs only between startPlay and stopPlay and only with a positive
 * interval, as a Handler loop that moves one page forward and wraps from last to first. setPages
 * reschedules but does not start playing.
 */
package com.ralsazo.customLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralsazo.util.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：内含一个ViewPager，每隔interval毫秒自动翻到下一页
 */
public class SlideView extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(SlideView sView, View view, int position);
	}

	private static final String TAG = "SlideView";
	private final ViewPager viewPager;
	/**
	 * The Handler uses the looper of the thread that builds the view, so playTask runs on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	private OnItemClickListener onItemClickListener;
	private ImageLoader imageLoader;
	private int interval;
	private int duration;
	/**
	 * Gate for auto-advance; false until startPlay is called.
	 */
	private boolean playing;

	private final Runnable playTask = new Runnable() {
		@Override
		public void run() {
			int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
			if (count > 1) {
				// Wraps around: with 3 pages, page 2 goes to (2+1) % 3 = 0. With 0 or 1 page
				// nothing moves, but the task still reposts itself.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
			}
			schedule();
		}
	};

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTransformer(ViewPager.PageTransformer transformer) {
		viewPager.setPageTransformer(true, transformer);
	}

	/** 翻页动画时长（毫秒）：替换ViewPager的Scroller */
	public void setDuration(int ms) {
		duration = ms;
		try {
			// Reaches ViewPager's private scroller by reflection; if that fails, the error is only
			// logged and the default animation length stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int d) {
					// Ignores the length ViewPager asks for and uses the duration field as read at
					// scroll time.
					super.startScroll(startX, startY, dx, dy, duration);
				}
			});
		} catch (Exception e) {
			LogUtil.w(TAG, "set duration failure: " + e);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** 显示本地图片 */
	public void setUp(int[] images, int interval) {
		List<View> pages = new ArrayList<View>();
		for (int image : images) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(image);
			pages.add(iv);
		}
		setPages(pages, interval);
	}

	/** 通过Volley加载网络图片 */
	public void setUp(String[] urls, int defaultImage, int errorImage, int interval) {
		// The loader and its request queue are made once per view and reused by later URL setUp
		// calls.
		if (imageLoader == null) {
			// LruCache with the default sizeOf counts entries, so it keeps at most ten bitmaps.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10);
			imageLoader = new ImageLoader(Volley.newRequestQueue(getContext()),
					new ImageLoader.ImageCache() {
						@Override
						public Bitmap getBitmap(String url) {
							return cache.get(url);
						}

						@Override
						public void putBitmap(String url, Bitmap bitmap) {
							cache.put(url, bitmap);
						}
					});
		}
		List<View> pages = new ArrayList<View>();
		for (String url : urls) {
			NetworkImageView iv = new NetworkImageView(getContext());
			iv.setDefaultImageResId(defaultImage);
			iv.setErrorImageResId(errorImage);
			iv.setImageUrl(url, imageLoader);
			pages.add(iv);
		}
		setPages(pages, interval);
	}

	private void setPages(final List<View> pages, int interval) {
		this.interval = interval;
		for (int i = 0; i < pages.size(); i++) {
			final int position = i;
			// Every page must be an ImageView; both setUp forms create only ImageView or
			// NetworkImageView pages.
			ImageView iv = (ImageView) pages.get(i);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(SlideView.this, v, position);
					}
				}
			});
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same View objects are reused each time, so destroyItem must remove a page
				// before it is added again.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Resets the timer for the new pages; nothing is posted unless playing is already true.
		schedule();
	}

	public void startPlay() {
		playing = true;
		schedule();
	}

	public void stopPlay() {
		playing = false;
		handler.removeCallbacks(playTask);
	}

	private void schedule() {
		// Removing first keeps at most one pending playTask, so repeated startPlay or setUp calls
		// do not speed up the carousel.
		handler.removeCallbacks(playTask);
		if (playing && interval > 0) {
			handler.postDelayed(playTask, interval);
		}
	}
}
