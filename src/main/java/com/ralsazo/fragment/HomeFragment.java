/*
 * Shows the home screen: an image carousel of server pushes and a fixed four-entry grid that opens
 * other screens. On view creation it first shows pushes read from FileCacheManager, then requests
 * the current list through Volley. A non-empty reply replaces the carousel only when
 * shouldUpdateHomePush finds a difference, and is then saved back to the cache. A failure flag,
 * empty list or network error falls back to two bundled images, but only if nothing is shown yet.
 * homePushs holds what the carousel currently displays, and carousel taps index into it by
 * position.
 */
package com.ralsazo.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.activity.PartDetailActivity;
import com.ralsazo.activity.PartTimeActivity;
import com.ralsazo.activity.SecondDetailActivity;
import com.ralsazo.activity.SecondHandActivity;
import com.ralsazo.activity.WebViewActivity;
import com.ralsazo.adapter.HomeGridViewAdapter;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.cache.FileCacheManager;
import com.ralsazo.customLib.ExpandGridView;
import com.ralsazo.customLib.SlideView;
import com.ralsazo.entity.AppHomePush;
import com.ralsazo.model.HomeGridItem;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.util.ui.effect.AccordionTransformer;
import com.ralsazo.volleyTool.FixedJsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主页
 */
public class HomeFragment extends Fragment implements
		SlideView.OnItemClickListener {

	/**
	 * Milliseconds each carousel image stays on screen; passed to both setUp calls.
	 */
	private static final int HOME_PUSH_IMG_CHANGE_TIME = 5000;
	private SlideView slideView;
	/**
	 * Pushes currently shown; set only in updateHomePush, which rejects empty lists, so this is
	 * either null (defaults or nothing shown) or non-empty.
	 */
	private List<AppHomePush> homePushs;
	/**
	 * Tag on the push request so onDestroy can cancel it.
	 */
	private static final String TAG_GET_PUSH = "getHomePush";
	private static final String TAG = "homeFragment";
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Queue owned by this fragment: created before onCreateView sends the push request,
		// cancelled and stopped in onDestroy.
		mQueue = Volley.newRequestQueue(getActivity());
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);
		slideView = (SlideView) rootView.findViewById(R.id.slideViewContainer);
		ExpandGridView gridView = (ExpandGridView) rootView
				.findViewById(R.id.home_grid);
		slideView.setTransformer(new AccordionTransformer());
		slideView.setDuration(300);
		slideView.setOnItemClickListener(this);
		// Cache first so stored images appear at once and homePushs is set; the server reply is
		// then compared against it and can skip an identical list, and the default images are
		// skipped.
		getCachePush();
		getHomePush();

		// Insertion order fixes the grid positions used in the click switch below: 0 part-time, 1
		// second hand, 2 mall, 3 more.
		ArrayList<HomeGridItem> datalist = new ArrayList<HomeGridItem>();
		datalist.add(new HomeGridItem(getResources().getString(
				R.string.homepage_parttime_TV), R.drawable.icon_home_part));
		datalist.add(new HomeGridItem(getResources().getString(
				R.string.homepage_second_hand_TV), R.drawable.icon_home_second));
		datalist.add(new HomeGridItem(getResources().getString(
				R.string.homepage_oubamall_BT), R.drawable.icon_home_mall));
		datalist.add(new HomeGridItem(getResources().getString(
				R.string.homepage_add_TV), R.drawable.icon_home_more));
		HomeGridViewAdapter adapter = new HomeGridViewAdapter(datalist,
				getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				switch (position) {
				case 0:
					intent = new Intent(getActivity(),
							PartTimeActivity.class);
					break;
				case 1:
					intent = new Intent(getActivity(),
							SecondHandActivity.class);
					break;
				case 2:
					intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("WebURL", "http://wap.shop.example/");
					intent.putExtra("WebTitle",
							getString(R.string.title_activity_mall));
					break;
				// The last entry has no screen yet, so it only toasts and returns before
				// startActivity.
				case 3:
					UIUtils.showToast(getActivity(), R.string.please_wait_for_wonderful);
					return;
				default:
					return;
				}
				startActivity(intent);
			}
		});

		return rootView;
	}

	/**
	 * 获取首页推送内容
	 */
	private void getHomePush() {
		Uri.Builder baseUrl = Uri.parse(
				"http://app.shop.example:8090/AppServer2/home/getHomePush.action").buildUpon();
		FixedJsonRequest request = new FixedJsonRequest(Method.GET,
				baseUrl.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, " response = " + response);
						// The reply is parsed into the Json wrapper; its obj holds the push array,
						// which is re-serialised to a list of fastjson objects and each mapped to
						// AppHomePush.
						Json json = JSON.parseObject(response.toString(),
								Json.class);
						if (json.isSuccess()) {
							List<AppHomePush> pushs = new ArrayList<AppHomePush>();
							List<com.alibaba.fastjson.JSONObject> list = JSON.parseObject(json
									.getObj().toString(), List.class);
							int len = list.size();
							// An empty server list is treated like a failure: defaults show only
							// if nothing is displayed.
							if (len == 0) { // 如果后台没有推送内容
								getDefaultHomePush();
							} else {
								for (int i = 0; i < len; i++) {
									AppHomePush push = JSON
											.parseObject(
													list.get(i).toJSONString(),
													AppHomePush.class);
									pushs.add(push);
								}
								updateHomePush(pushs);
								// homePushs is saved rather than pushs: after updateHomePush it is
								// either this list or an earlier one with the same ids, so the
								// cache matches what is on screen.
								FileCacheManager.saveHomePush(getActivity(),
										homePushs);
							}
						} else { // 如果获取失败
							getDefaultHomePush();
						}
					}
				}, new VolleyErrorAdapter(getActivity()) {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors take the same fallback, so a carousel built from the
						// cache stays.
						getDefaultHomePush();
					}
				});
		request.setTag(TAG_GET_PUSH);
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * 获取缓存图片推送
	 */
	private void getCachePush() {
		List<AppHomePush> pushs = FileCacheManager
				.readHomePush(getActivity());
		updateHomePush(pushs);
	}

	/**
	 * homePushs is left unchanged, so it stays null while defaults show; a later non-empty list
	 * still replaces them, and onItemClick ignores taps on them.
	 */
	private void getDefaultHomePush() {
		// 如果pushs为空，则显示默认图片
		if (homePushs == null || homePushs.isEmpty()) {
			slideView.setUp(
					new int[] { R.drawable.item_1,
							R.drawable.item_2 },
					HOME_PUSH_IMG_CHANGE_TIME);
		}
	}

	/**
	 * 更新推送内容
	 */
	private void updateHomePush(List<AppHomePush> pushs) {
		if (shouldUpdateHomePush(pushs)) {
			LogUtil.i(TAG, "update home push");
			// Each image URL is the server's push upload folder with getPushImage appended, in
			// list order, so carousel position i maps to homePushs index i.
			String[] imgUrl = new String[pushs.size()];
			for (int i = 0; i < pushs.size(); i++) {
				imgUrl[i] = "http://app.shop.example:8090/AppServer2/upload/push/"
						+ pushs.get(i).getPushImage();
			}
			this.homePushs = pushs;
			slideView.setUp(imgUrl, R.drawable.default_home_push,
					R.drawable.default_home_push, HOME_PUSH_IMG_CHANGE_TIME);
		}
	}

	/**
	 * 判断是否更新推送内容
	 */
	private boolean shouldUpdateHomePush(List<AppHomePush> pushs) {
		// 如果当前获取的push为空，则不更新
		if (pushs == null || pushs.isEmpty())
			return false;
		// 如果之前显示的为默认图片，则更新
		if (homePushs == null || homePushs.isEmpty())
			return true;
		// 如果之前的推送和当前推送数量不等，则更新
		if (homePushs.size() != pushs.size())
			return true;
		// 判断之前的推送和当前推送是否一致
		for (int i = 0; i < pushs.size(); i++) {
			// Ids are compared position by position, so a reordering counts as a change: old ids
			// [3, 5] and new [5, 3] differ at i = 0 and trigger an update.
			if (!homePushs.get(i).getPushId().equals(pushs.get(i).getPushId()))
				return true;
		}

		// Same size and same ids in every position mean the same content; the carousel is not
		// reset.
		return false;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Mirrors menu visibility onto the root view, so a hidden fragment's view is GONE; before
		// the view exists only the flag is recorded.
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The carousel plays only while the fragment is resumed.
		slideView.startPlay();
	}

	@Override
	public void onPause() {
		super.onPause();
		slideView.stopPlay();
	}

	@Override
	public void onDestroy() {
		// 页面销毁后推送的回复不再到达
		if (mQueue != null) {
			// Cancelling the pending push request keeps its callbacks from touching slideView
			// after destruction.
			mQueue.cancelAll(TAG_GET_PUSH);
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(SlideView sView, View view, int position) {
		if (homePushs != null) {
			AppHomePush push = homePushs.get(position);
			if (push != null && push.getPushJumpTo() != null) {
				Intent intent = null;
				// Type 0 opens the target as a web URL; types 1 and 2 read it as an integer id for
				// the item or job detail screen; any other type leaves intent null and nothing
				// starts.
				switch (push.getPushJumpType()) {
				case 0: // 网页
					intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("WebURL", push.getPushJumpTo());
					break;
				case 1: // 二手商品
					intent = new Intent(getActivity(),
							SecondDetailActivity.class);
					intent.putExtra("secondId",
							Integer.parseInt(push.getPushJumpTo()));
					break;
				case 2: // 兼职
					intent = new Intent(getActivity(), PartDetailActivity.class);
					intent.putExtra("partId",
							Integer.parseInt(push.getPushJumpTo()));
					break;
				default:
					break;
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		}
	}

}
