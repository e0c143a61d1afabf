/*
 * Lists part-time job postings fetched page by page from a server, filtered by area, sort order
 * and a popup of screen options. onCreateView finds the views, fills the area and sort spinners
 * from the local database and resources, builds the screen popup, then calls queryData for page 1.
 * Every filter change writes into the shared queryOption and reloads from page 1 through
 * queryData, while pull-to-refresh and load-more reuse that same option under their own request
 * tags so each kind can be cancelled alone. A tap on a row opens the detail screen for that row's
 * id.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.activity.PartDetailActivity;
import com.ralsazo.adapter.PartTimeAdapter;
import com.ralsazo.adapter.ScreenAdapter;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.customLib.DynamicListView;
import com.ralsazo.customLib.DynamicListView.LoadMoreListener;
import com.ralsazo.customLib.DynamicListView.RefreshListener;
import com.ralsazo.customLib.ExpandableSpinner;
import com.ralsazo.db.AreaDAO;
import com.ralsazo.db.PartClassDAO;
import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.dialog.LoadingDialog.OnBackPressedListener;
import com.ralsazo.entity.AppPartClass;
import com.ralsazo.entity.AppPartTime;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.model.Json;
import com.ralsazo.query.PartQuery;
import com.ralsazo.query.QueryUtils;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the DynamicListView as refresh, load-more and item-click listener, so the
 * list drives the paging methods below.
 */
public class PartTimeFragment extends Fragment implements RefreshListener,
		LoadMoreListener, OnItemClickListener {

	private final static String TAG = "PartTimeFragment";
	/**
	 * Tag shared by queryData and onRefresh requests, so a back press on the dialog, a cancelled
	 * refresh or onDestroy cancels both kinds together.
	 */
	private final static String TAG_GET_LIST_NEW = "GetPartListNew";
	private final static String TAG_GET_LIST_MORE = "GetPartListMore";

	private ExpandableSpinner screenSpinner;
	private Spinner locationSpinner, sortSpinner;
	private DynamicListView listView;
	private PartTimeAdapter adapter;

	/**
	 * The city at index 0 followed by its child areas, so spinner positions index straight into
	 * this list.
	 */
	private List<OubaArea> areaList;

	/**
	 * Filter and page state read by every request built here; the spinners, the screen popup,
	 * searchData and the paging callbacks all change it.
	 */
	private PartQuery.Option queryOption;
	private RequestQueue mQueue;

	/**
	 * Loading dialog of the latest queryData call; null until the first query runs.
	 */
	private LoadingDialog dialog;

	public static PartTimeFragment getInstance() {
		return new PartTimeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_part_time, container,
				false);

		locationSpinner = (Spinner) rootView
				.findViewById(R.id.part_location_spinner);
		sortSpinner = (Spinner) rootView.findViewById(R.id.part_sort);
		screenSpinner = (ExpandableSpinner) rootView.findViewById(R.id.part_screen);
		listView = (DynamicListView) rootView.findViewById(R.id.second_listView);

		// A new queue is made on each view creation; onDestroyView stops it.
		mQueue = Volley.newRequestQueue(getActivity());
		listView.setOnMoreListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);

		// The list view gets this adapter only after the first successful response in queryData.
		adapter = new PartTimeAdapter(new ArrayList<AppPartTime>(),
				getActivity());

		queryOption = new PartQuery.Option();
		queryOption.setIe(true);
		// The page size of 10 matches the size < 10 checks that end load-more: a page of 7 rows
		// means no page follows.
		queryOption.setPageSize(10);

		// These must run before queryData, since initLocation sets Ct and initSortLayout sets the
		// sort that the first URL is built from.
		initLocation();
		initSortLayout();
		initScreen();
		
		queryData();

		return rootView;
	}
	
	private void initLocation(){
		
		// The city comes from the application object and is assumed to be set before this fragment
		// is created.
		StuApplication app = (StuApplication) getActivity().getApplication();
		
		OubaArea city = app.getCity();
		
		queryOption.setCt(city.getAreaId());
		
		AreaDAO dao = new AreaDAO(getActivity());
		
		areaList = dao.queryByParent(city.getAreaId());
		
		// With the city in front, spinner position 0 selects the city itself and positions 1
		// onwards its child areas.
		areaList.add(0, city);
		
		ArrayAdapter<OubaArea> adapter = new ArrayAdapter<OubaArea>(getActivity(), R.layout.item_center_text, areaList);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		locationSpinner.setAdapter(adapter);
		
	}
	
	private void initSortLayout(){
	
		// Sort 0 matches the sort spinner's first position, so later the spinner position is
		// stored as the sort value directly.
		queryOption.setSortT(0);
		
		String[] data = getResources().getStringArray(R.array.part_sort);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_center_text, data);
	
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sortSpinner.setAdapter(adapter);
		
	}
	
	private void setLocatedAndSortListener(){
		
		if (locationSpinner.getOnItemClickListener() == null) {
			
			// Each selection updates queryOption and calls searchData(null), which also clears any
			// keyword from the option and the adapter before reloading page 1.
			locationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					LogUtil.d(TAG, "location position = " + position);
					OubaArea area = areaList.get(position);
					// A depth-2 area replaces Ct and clears Dis; any other depth sets Dis and
					// keeps Ct. Picking a child after the city keeps Ct at the city's id and sets
					// Dis to the child's id.
					if (area.getAreaDeep() == 2) {
						queryOption.setCt(area.getAreaId());
						queryOption.setDis(null);
					} else {
						queryOption.setDis(area.getAreaId());
					}
					searchData(null);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
				
			});
			
			sortSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					LogUtil.d(TAG, "sort position = " + position);
					queryOption.setSortT(position);
					searchData(null);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
			
		}
		
	}
	
	/**
	 * Builds the screen popup with four option groups; a tap only marks the choice and writes it
	 * into queryOption, and nothing loads until the confirm button is pressed.
	 */
	private void initScreen(){
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		// A throwaway LinearLayout is passed as parent with attachToRoot false, so the root's
		// layout params are resolved without adding the view anywhere.
		View screenView = inflater.inflate(R.layout.part_screen_layout, new LinearLayout(getActivity()), false);
		
		screenSpinner.setPopupView(screenView);
		
		View itemPublisher = screenView.findViewById(R.id.part_publisher_type);
		View itemTimeType = screenView.findViewById(R.id.part_time_type);
		View itemPayWay = screenView.findViewById(R.id.part_pay_way);
		View itemPartClass = screenView.findViewById(R.id.part_class);
		
		OnItemClickListener publisherListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ScreenAdapter adapter = (ScreenAdapter) parent.getAdapter();
				adapter.setSelected(position);
				
				// The position is shifted down by one: the first entry sends -1, the second 0.
				queryOption.setPt(position - 1);
				
			}
			
		};
		
		OnItemClickListener timeTypeListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ScreenAdapter adapter = (ScreenAdapter) parent.getAdapter();
				adapter.setSelected(position);
				
				// Same one-step shift as the publisher group, narrowed to short for setTt.
				queryOption.setTt((short) (position - 1));
				
			}
			
		};
		
		OnItemClickListener payWayListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ScreenAdapter adapter = (ScreenAdapter) parent.getAdapter();
				adapter.setSelected(position);
				
				queryOption.setPw(position - 1);
				
			}
			
		};
		
		Resources res = getResources();
		
		QueryUtils queryUtils = new QueryUtils(getActivity());
		
		queryUtils.initScreenItem(itemPublisher, R.string.part_screen_publisher_type, res.getStringArray(R.array.screen_publisher_type), 3, publisherListener, true);
		
		queryUtils.initScreenItem(itemTimeType, R.string.part_screen_time_type, res.getStringArray(R.array.part_screen_time_type), 4, timeTypeListener, true);
		
		queryUtils.initScreenItem(itemPayWay, R.string.part_screen_pay_way, res.getStringArray(R.array.part_screen_pay_type), 4, payWayListener, false);
	
		PartClassDAO dao = new PartClassDAO(getActivity());
		
		// Top-level classes (parent 0) with an "all" entry put in front, so list positions line up
		// with the array that parseShowArray builds for display.
		final List<AppPartClass> list = dao.queryByParent(0);
		
		list.add(0, new AppPartClass(1, getString(R.string.part_screen_part_class_all)));
		
		OnItemClickListener classListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ScreenAdapter adapter = (ScreenAdapter) parent.getAdapter();
				adapter.setSelected(position);
				
				// Relies on that alignment: the tapped position reads its class id from the same
				// list.
				queryOption.setCl(list.get(position).getClassId());
				
			}
			
		};
		
		queryUtils.initScreenItem(itemPartClass, R.string.part_screen_part_class, dao.parseShowArray(list), 3, classListener, true);
	
		Button sureBtn = (Button) screenView.findViewById(R.id.part_screen_confirm);
		
		sureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Closes the popup and reloads page 1 with every choice made so far; the keyword
				// stays, since queryData does not touch it.
				screenSpinner.toggleDropWin();
				queryData();
				
			}
			
		});
		
	}

	public void searchData(String key) {

		// An empty string and null both become null, so option and adapter hold the same value for
		// "no keyword".
		if (TextUtils.isEmpty(key))
			key = null;

		queryOption.setKey(key);

		adapter.setKey(key);

		queryData();

	}
	
	/**
	 * Turns the response's obj into text, parses it as a list of JSON objects and maps each one to
	 * AppPartTime; an empty array gives an empty list, and object must not be null.
	 */
	private List<AppPartTime> parseData(Object object){
		
		List<AppPartTime> data = new ArrayList<AppPartTime>();
		
		List<JSONObject> list = JSON.parseObject(object.toString(), List.class);
		
		for(JSONObject jsonObject : list){
			AppPartTime appPartTime = JSON.parseObject(jsonObject.toJSONString(), AppPartTime.class);
			data.add(appPartTime);
		}
		
		return data;
		
	}

	private void queryData() {

		// A new search always restarts at page 1, as onRefresh does; onLoadMore moves on from here
		// with nextPage.
		queryOption.setPage(1);

		// The URL is rebuilt from queryOption on each call, so it carries every filter set up to
		// now.
		String url = PartQuery.buildQueryUri("http://api.example:8090/AppServer2/view/part/getByPage.action",
				queryOption);

		LogUtil.i(TAG, "query url = " + url);

		FixedJsonRequest request = new FixedJsonRequest(Method.GET, url, null,
				new Listener<org.json.JSONObject>() {

					@Override
					public void onResponse(org.json.JSONObject response) {
						LogUtil.d(TAG, " response = " + response);
						Json json = JSON.parseObject(response.toString(),
								Json.class);
						// The dialog is closed before the success check so it goes on both
						// outcomes; the error path closes it in onOccurError.
						if (dialog != null)
							dialog.dismiss();
						if (json.isSuccess()) {
							List<AppPartTime> list = parseData(json.getObj());
							LogUtil.d(TAG, "list num = " + list.size());
							showFirstPage(list);
							// The adapter is set again on each successful first-page load, which
							// also puts the list back at its top.
							listView.setAdapter(adapter);
							listView.requestFocus();
						} else {
							UIUtils.showToast(getActivity(), R.string.error_get_data);
						}
						// Called on success and on failure alike, so the spinner listeners are in
						// place once any answer has arrived.
						setLocatedAndSortListener();
					}

				}, new VolleyErrorAdapter(getActivity()) {

					@Override
					protected void onOccurError(VolleyError error) {
						super.onOccurError(error);
						
						if(dialog != null){
							dialog.dismiss();
						}
						
					}
					
				});

		request.setTag(TAG_GET_LIST_NEW);

		mQueue.add(request);
		// Volley's start stops any running dispatchers before starting new ones, so calling it
		// after each add keeps one set running.
		mQueue.start();

		// The dialog is built after the request is queued. Volley delivers responses on the main
		// thread, so the callback cannot run before this method returns and dialog is set. A dialog
		// of an earlier query still loading goes, since its answer dismisses only the newest one.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new LoadingDialog(getString(R.string.dialog_loading));

		// Back closes the dialog and cancels the page-1 request; Volley delivers no callback for a
		// cancelled request, so the list stays as it was.
		dialog.setOnBackPressedListener(new OnBackPressedListener() {

			@Override
			public void onBackPressed() {

				if (dialog != null)
					dialog.dismiss();

				mQueue.cancelAll(TAG_GET_LIST_NEW);

			}

		});

		// The child fragment manager ties the dialog to this fragment rather than to the activity.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		dialog.show(ft, TAG);

	}

	/**
	 * Returns false when the screen popup was open and has been closed by this call, so the host
	 * should not leave; true lets it exit.
	 */
	public boolean onBack() {
		screenSpinner.isPopupShowing();
		boolean enableExit = true;
		if (screenSpinner.isPopupShowing()) {
			screenSpinner.toggleDropWin();
			enableExit = false;
		}
		return enableExit;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The dialog is closed when state is saved, so it is not restored without its request.
		if (dialog != null)
			dialog.dismiss();

	}

	/** Shows page 1's rows in place of those shown. */
	private void showFirstPage(List<AppPartTime> list) {
		adapter.clear();
		adapter.addItems(list);
		// A short page is the last one, so load-more is removed; a full page puts it back, which
		// is needed after an earlier filter gave a short page.
		if (list.size() < 10)
			listView.setOnMoreListener(null);
		else
			listView.setOnMoreListener(this);
	}

	@Override
	public boolean onRefresh(DynamicListView dynamicListView) {

		// The page is reset before the URL is built, so a refresh after three loaded pages asks
		// for page 1 again.
		queryOption.setPage(1);

		String url = PartQuery.buildQueryUri("http://api.example:8090/AppServer2/view/part/getByPage.action",
				queryOption);

		FixedJsonRequest request = new FixedJsonRequest(Method.GET, url, null,
				new Listener<org.json.JSONObject>() {
					@Override
					public void onResponse(org.json.JSONObject response) {
						LogUtil.d(TAG, " response = " + response);
						Json json = JSON.parseObject(response.toString(),
								Json.class);
						if (json.isSuccess()) {
							// A refresh loads the first page again and shows its rows in place of
							// the rows shown, so load-more goes on from page 2.
							showFirstPage(parseData(json.getObj()));
						} else {
							UIUtils.showToast(getActivity(), R.string.error_get_data);
						}
						// doneRefresh runs after both success and failure, and the error adapter
						// below calls it too, so the refresh indicator always ends.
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

		// The request runs in the background, so false is returned at once and the callbacks end
		// the refresh.
		return false;
	}

	@Override
	public boolean onLoadMore(DynamicListView dynamicListView) {

		// The page steps back when it does not come.
		queryOption.nextPage();

		// The URL carries the page after nextPage: with page 2 shown it asks for page 3.
		String url = PartQuery.buildQueryUri("http://api.example:8090/AppServer2/view/part/getByPage.action",
				queryOption);

		FixedJsonRequest request = new FixedJsonRequest(Method.GET, url, null,
				new Listener<org.json.JSONObject>() {
					@Override
					public void onResponse(org.json.JSONObject response) {
						LogUtil.d(TAG, " response = " + response);
						Json json = JSON.parseObject(response.toString(),
								Json.class);
						if (json.isSuccess()) {
							List<AppPartTime> list = parseData(json.getObj());
							// Rows of a short page are still appended; only further load-more
							// calls stop.
							if (list.size() < 10)
								listView.setOnMoreListener(null);
							adapter.addItems(list);
						} else {
							// With page 2 shown, a failed request for page 3 moves the option back
							// to 2, so the next try asks for page 3 again.
							queryOption.prePage();
							UIUtils.showToast(getActivity(), R.string.error_get_data);
						}
						// doneMore runs on success and failure, so the list's loading footer
						// always ends.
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
	public void onDestroyView() {
		if (mQueue != null) {
			// Stopping the dispatchers ends work for this view; onCreateView makes a new queue if
			// the view is created again.
			mQueue.stop();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (mQueue != null) {
			// Both tags are cancelled so no callback reaches a destroyed fragment.
			mQueue.cancelAll(TAG_GET_LIST_NEW);
			mQueue.cancelAll(TAG_GET_LIST_MORE);
		}
		super.onDestroy();
	}

	@Override
	public void onCancelRefresh(DynamicListView listView) {
		if (mQueue != null) {
			// No page change is needed here, since onRefresh has already set page 1.
			mQueue.cancelAll(TAG_GET_LIST_NEW);
		}
	}

	@Override
	public void onCancelLoadMore(DynamicListView listView) {
		if (mQueue != null) {
			mQueue.cancelAll(TAG_GET_LIST_MORE);
			// the cancelled page was never shown
			queryOption.prePage();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), PartDetailActivity.class);
		// The row id from the adapter is narrowed to int and passed to the detail screen as
		// partId.
		intent.putExtra("partId", (int) id);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_slide_in_enter,
				R.anim.activity_slide_in_exit);
	}

}
