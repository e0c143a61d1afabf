/*
 * Searches second-hand listings on a server through Volley, ten per page, filtered by area, sort
 * order and a filter panel with publisher type, price range and first- and second-level class.
 * Every control writes into the one shared SecondQuery.Option, and every request builds its URL
 * from it. queryData and searchData load page 1 behind a loading dialog, onRefresh loads page 1
 * without a dialog, and onLoadMore advances the page and appends. Replies are unwrapped from a
 * Json wrapper and parsed with fastjson into AppSecondHand rows. The area and sort spinner
 * listeners are attached from queryData's response handler, not in onCreateView.
 */
package com.ralsazo.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.activity.SecondDetailActivity;
import com.ralsazo.adapter.ScreenAdapter;
import com.ralsazo.adapter.SecondHandAdapter;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.customLib.DynamicListView;
import com.ralsazo.customLib.ExpandableSpinner;
import com.ralsazo.db.AreaDAO;
import com.ralsazo.db.SecondClassDAO;
import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.entity.AppSecondClass;
import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.model.Json;
import com.ralsazo.query.QueryUtils;
import com.ralsazo.query.SecondQuery;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SecondHandFragment extends Fragment implements
		DynamicListView.RefreshListener, DynamicListView.LoadMoreListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "SecondHandFragment";
	/**
	 * Separate tags let load-more requests be cancelled without touching first-page requests;
	 * queryData and onRefresh share TAG_GET_LIST_NEW, so either cancel hits both.
	 */
	private static final String TAG_GET_LIST_MORE = "GetSecondListMore";
	private static final String TAG_GET_LIST_NEW = "GetSecondListNew";

	private ExpandableSpinner screenSpinner;
	private Spinner locationSpinner;
	private Spinner sortSpinner;
	private DynamicListView listView;
	/**
	 * Index 0 is the current city and the rest are its child areas, so a spinner position indexes
	 * this list directly.
	 */
	private List<OubaArea> areaList;

	private LoadingDialog dialog;
	private RequestQueue mQueue;
	/**
	 * Shared filter and paging state read by every request and changed by every control.
	 */
	private SecondQuery.Option queryOption;
	/**
	 * Kept across queries and emptied by showFirstPage; it is handed to the list only after a
	 * successful queryData response.
	 */
	private SecondHandAdapter adapter;

	public static SecondHandFragment getInstance() {
		return new SecondHandFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_second_hand_layout,
				container, false);
		// A new queue per view, stopped in onDestroyView.
		mQueue = Volley.newRequestQueue(getActivity());

		locationSpinner = (Spinner) rootView
				.findViewById(R.id.second_location_spinner);
		sortSpinner = (Spinner) rootView.findViewById(R.id.second_sort);
		screenSpinner = (ExpandableSpinner) rootView
				.findViewById(R.id.second_screen);
		listView = (DynamicListView) rootView
				.findViewById(R.id.second_listView);
		// Load-more starts enabled; showFirstPage and onLoadMore switch it off after a page
		// shorter than ten rows.
		listView.setOnMoreListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		adapter = new SecondHandAdapter(new ArrayList<AppSecondHand>(),
				getActivity());

		queryOption = new SecondQuery.Option();
		queryOption.setIe(true);
		// Page size 10 matches the size checks that decide whether more pages exist.
		queryOption.setPageSize(10);

		// These must run before queryData because they write the city and sort order into
		// queryOption.
		initLocationLayout();
		initSortLayout();
		initScreenLayout();

		queryData();
		return rootView;
	}

	private void initLocationLayout() {
		StuApplication app = (StuApplication) getActivity().getApplication();
		OubaArea city = app.getCity();
		// The search starts at city level with no district.
		queryOption.setCt(city.getAreaId());

		AreaDAO dao = new AreaDAO(getActivity());
		areaList = dao.queryByParent(city.getAreaId());
		areaList.add(0, city);
		ArrayAdapter<OubaArea> adapter = new ArrayAdapter<OubaArea>(
				getActivity(), R.layout.item_center_text, areaList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		locationSpinner.setAdapter(adapter);
	}

	private void initSortLayout() {
		queryOption.setSortT(0);

		String[] data = getResources().getStringArray(R.array.second_sort);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_center_text, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner.setAdapter(adapter);
	}

	private void setLocatedAndSortListener() {
		if (locationSpinner.getOnItemClickListener() == null) {
			locationSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							LogUtil.d(TAG, "location position = " + position);
							OubaArea area = areaList.get(position);
							// Depth 2 is treated as the city entry, so choosing it resets the city
							// and clears any district.
							if (area.getAreaDeep() == 2) {
								// 点击的是城市一级的
								queryOption.setCt(area.getAreaId());
								queryOption.setDis(null);
							} else {
								// Any other area keeps the city and narrows the search to that
								// district.
								queryOption.setDis(area.getAreaId());
							}
							// Passing null also clears any search keyword, so changing area or
							// sort drops an earlier keyword.
							searchData(null);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					LogUtil.d(TAG, "sort position = " + position);
					// The spinner position is used directly as the sort type, so entry order in
					// the sort array must match the server's values.
					queryOption.setSortT(position);
					searchData(null);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}

	private void initScreenLayout() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View screenView = inflater.inflate(R.layout.second_screen_layout,
				new LinearLayout(getActivity()), false);
		screenSpinner.setPopupView(screenView);

		View itemPublisher = screenView
				.findViewById(R.id.second_screen_publisher_type);
		View itemPrice = screenView.findViewById(R.id.second_screen_price);
		View itemFirstClass = screenView
				.findViewById(R.id.second_screen_first_class);
		View itemSecondClass = screenView
				.findViewById(R.id.second_screen_second_class);
		AdapterView.OnItemClickListener publisherListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ScreenAdapter adapter = (ScreenAdapter) parent.getAdapter();
				adapter.setSelected(position);
				// Position 0 gives -1 and position 2 gives 1; like the other panel choices, it
				// takes effect only when confirm runs queryData.
				queryOption.setPt(position - 1);
			}
		};

		final SecondClassDAO dao = new SecondClassDAO(getActivity());
		// The display array is built from this list, so adapter positions index firstList
		// directly; the all entry sits at index 0.
		final ArrayList<AppSecondClass> firstList = dao.queryByParent(0);
		firstList.add(0, new AppSecondClass(1, getString(R.string.second_screen_class_all)));
		final ScreenAdapter firstAdapter = new ScreenAdapter(
				getActivity(), dao.parseShowArray(firstList));
		// Shared with secondClassListener and refilled by firstClassListener, which keeps its
		// positions aligned with secondAdapter.
		final ArrayList<AppSecondClass> secondList = new ArrayList<AppSecondClass>();
		secondList.add(new AppSecondClass(1, getString(R.string.second_screen_class_all)));
		final ScreenAdapter secondAdapter = new ScreenAdapter(
				getActivity(), dao.parseShowArray(secondList));
		AdapterView.OnItemClickListener firstClassListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ScreenAdapter adapter = (ScreenAdapter) parent.getAdapter();
				adapter.setSelected(position);
				Integer classId = firstList.get(position).getClassId();
				queryOption.setFc(classId);
				if (classId == null) { // 当选择的是全部时，对应的二类也是全部的
					queryOption.setSc(null);
					secondAdapter
							.updateData(new String[] { getString(R.string.second_screen_class_all) });
				} else {
					// The children of the chosen class are reloaded and the list is rebuilt with
					// the all entry first, then pushed to the second adapter.
					ArrayList<AppSecondClass> list = dao
							.queryByParent(classId);
					secondList.clear();
					secondList.add(new AppSecondClass(1, getString(R.string.second_screen_class_all)));
					secondList.addAll(list);
					secondAdapter.updateData(dao.parseShowArray(secondList));
				}
			}
		};
		AdapterView.OnItemClickListener secondClassListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ScreenAdapter adapter = (ScreenAdapter) parent.getAdapter();
				adapter.setSelected(position);
				queryOption.setSc(secondList.get(position).getClassId());
			}
		};

		Resources res = getResources();
		QueryUtils queryUtils = new QueryUtils(getActivity());
		queryUtils.initScreenItem(itemPublisher,
				R.string.second_screen_publisher_type,
				res.getStringArray(R.array.screen_publisher_type),
				3, publisherListener, true);
		// Index 0 is the lower price bound and index 1 the upper one, as read on confirm.
		final EditText[] priceEdit = queryUtils.initSecondPrice(itemPrice, R.string.second_screen_price);
		queryUtils.initScreenItem(itemFirstClass,
				R.string.second_screen_first_class,
				firstAdapter, 3, firstClassListener, true);
		queryUtils.initScreenItem(itemSecondClass,
				R.string.second_screen_second_class,
				secondAdapter, 3, secondClassListener, true);

		Button sureBtn = (Button) screenView
				.findViewById(R.id.second_screen_confirm);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field removes that bound, and so does text that is no number, such as
				// a lone decimal point.
				String floor = priceEdit[0].getText().toString();
				if (!TextUtils.isEmpty(floor)) {
					try {
						queryOption.setFp(Double.valueOf(floor));
					} catch (NumberFormatException e) {
						queryOption.setFp(null);
					}
				} else {
					queryOption.setFp(null);
				}
				String upper = priceEdit[1].getText().toString();
				if (!TextUtils.isEmpty(upper)) {
					try {
						queryOption.setUp(Double.valueOf(upper));
					} catch (NumberFormatException e) {
						queryOption.setUp(null);
					}
				} else {
					queryOption.setUp(null);
				}

				// The panel closes, then page 1 is loaded with the new filters; the keyword is
				// kept because only searchData changes it.
				screenSpinner.toggleDropWin();
				queryData();
			}
		});
	}

	/**
	 * A null or empty key becomes null, so no keyword filter is sent; the adapter gets the same
	 * key. Called from outside and from the spinner listeners.
	 */
	public void searchData(String key) {
		if (TextUtils.isEmpty(key)) {
			key = null;
		}
		queryOption.setKey(key);
		adapter.setKey(key);
		queryData();
	}

	private void queryData() {
		// Page 1 again, so the next load-more asks for page 2 through nextPage.
		queryOption.setPage(1);
		String url = SecondQuery
				.buildQueryUri(
						"http://app.example:8090/AppServer2/view/second/getByPage.action",
						queryOption);
		LogUtil.d(TAG, "url = " + url);
		FixedJsonRequest request = new FixedJsonRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, " response = " + response);
						// The reply is a wrapper whose success flag decides the branch and whose
						// obj holds the rows.
						Json json = JSON.parseObject(response.toString(),
								Json.class);
						if (dialog != null) {
							dialog.dismiss();
						}
						if (json.isSuccess()) {
							showFirstPage(parseData(json.getObj()));
							// The list gets the adapter only here, after a successful first query.
							listView.setAdapter(adapter);
							listView.requestFocus();
						} else {
							UIUtils.showToast(getActivity(),
									R.string.error_get_data);
						}
						// Runs after every reply, success or failure, but not after a network
						// error.
						setLocatedAndSortListener();
					}
				}, new VolleyErrorAdapter(getActivity()) {
					@Override
					protected void onOccurError(VolleyError error) {
						super.onOccurError(error);
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		request.setTag(TAG_GET_LIST_NEW);
		mQueue.add(request);
		mQueue.start();
		// Volley delivers responses on the main thread, so the callbacks above run only after this
		// method returns and dialog has been assigned. A dialog of an earlier query still loading
		// goes, since its answer dismisses only the newest one.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new LoadingDialog(getString(R.string.dialog_loading));
		dialog.setOnBackPressedListener(new LoadingDialog.OnBackPressedListener() {

			@Override
			public void onBackPressed() {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Cancels every request tagged TAG_GET_LIST_NEW, so a refresh in flight is
				// cancelled too.
				mQueue.cancelAll(TAG_GET_LIST_NEW);
			}
		});
		FragmentTransaction ft = getChildFragmentManager()
				.beginTransaction();
		// Shown through the child fragment manager, so the dialog belongs to this fragment.
		dialog.show(ft, TAG);
	}

	/**
	 * obj is turned back into JSON text, read as a list, and each element is parsed again as an
	 * AppSecondHand; order is kept and an empty array gives an empty list.
	 */
	protected List<AppSecondHand> parseData(Object obj) {
		List<AppSecondHand> data = new ArrayList<AppSecondHand>();
		List<com.alibaba.fastjson.JSONObject> list = JSON.parseObject(
				obj.toString(),
				List.class);
		for (com.alibaba.fastjson.JSONObject jsonObject : list) {
			data.add(JSON.parseObject(jsonObject.toJSONString(),
					AppSecondHand.class));
		}
		return data;
	}

	/** Shows page 1's rows in place of those shown. */
	private void showFirstPage(List<AppSecondHand> list) {
		adapter.clear();
		adapter.addItems(list);
		// Ten rows keep load-more on; nine switch it off, since no later page can exist.
		if (list.size() < 10) {
			listView.setOnMoreListener(null);
		} else {
			listView.setOnMoreListener(this);
		}
	}

	@Override
	public boolean onRefresh(DynamicListView dynamicListView) {
		// The first page is loaded again and replaces the list. doneRefresh runs on success, on a
		// failure response and on a network error, so the header always closes.
		queryOption.setPage(1);
		String url = SecondQuery
				.buildQueryUri(
						"http://app.example:8090/AppServer2/view/second/getByPage.action",
						queryOption);
		FixedJsonRequest request = new FixedJsonRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, " response = " + response);
						Json json = JSON.parseObject(response.toString(),
								Json.class);
						if (json.isSuccess()) {
							// Replaces the rows without setting the adapter on the list, unlike
							// queryData.
							showFirstPage(parseData(json.getObj()));
						} else {
							UIUtils.showToast(getActivity(),
									R.string.error_get_data);
						}
						listView.doneRefresh();
					}
				}, new VolleyErrorAdapter(getActivity()) {
					@Override
					protected void onOccurError(VolleyError error) {
						super.onOccurError(error);
						listView.doneRefresh();
					}
				});
		request.setTag(TAG_GET_LIST_NEW);
		mQueue.add(request);
		mQueue.start();
		return false;
	}

	@Override
	public boolean onLoadMore(DynamicListView dynamicListView) {
		// The page advances before the URL is built, and steps back when the page does not come.
		// doneMore ends the footer on every outcome.
		queryOption.nextPage();
		String url = SecondQuery
				.buildQueryUri(
						"http://app.example:8090/AppServer2/view/second/getByPage.action",
						queryOption);
		FixedJsonRequest request = new FixedJsonRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, " response = " + response);
						Json json = JSON.parseObject(response.toString(),
								Json.class);
						if (json.isSuccess()) {
							List<AppSecondHand> list = parseData(json.getObj());
							// For example, a third page of 6 rows is appended and then load-more
							// is switched off.
							if (list.size() < 10) {
								listView.setOnMoreListener(null);
							}
							adapter.addItems(list);
						} else {
							// Undoes nextPage so the next attempt asks for the same page.
							queryOption.prePage();
							UIUtils.showToast(getActivity(),
									R.string.error_get_data);
						}
						listView.doneMore();
					}
				}, new VolleyErrorAdapter(getActivity()) {
					@Override
					protected void onOccurError(VolleyError error) {
						queryOption.prePage();
						listView.doneMore();
						super.onOccurError(error);
					}
				});
		request.setTag(TAG_GET_LIST_MORE);
		mQueue.add(request);
		mQueue.start();
		return false;
	}

	@Override
	public void onCancelLoadMore(DynamicListView dynamicListView) {
		if (mQueue != null) {
			mQueue.cancelAll(TAG_GET_LIST_MORE);
			// the cancelled page was never shown
			queryOption.prePage();
		}
	}

	/**
	 * Returns false when the back press only closed the filter panel, and true when the caller
	 * should handle back itself.
	 */
	public boolean onBack() {
		boolean isBack = true;
		if (screenSpinner.isPopupShowing()) {
			screenSpinner.toggleDropWin();
			isBack = false;
		}
		return isBack;
	}

	@Override
	public void onCancelRefresh(DynamicListView dynamicListView) {
		if (mQueue != null) {
			// Also cancels a queryData request in flight, since both use TAG_GET_LIST_NEW.
			mQueue.cancelAll(TAG_GET_LIST_NEW);
		}
	}

	@Override
	public void onDestroyView() {
		if (mQueue != null) {
			// Stops the queue created in onCreateView; a later onCreateView makes a new one.
			mQueue.stop();
		}
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), SecondDetailActivity.class);
		// The row id from the adapter is narrowed to int and passed as secondId.
		intent.putExtra("secondId", (int) id);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_slide_in_enter,
				R.anim.activity_slide_in_exit);
	}
}
