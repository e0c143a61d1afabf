/*
 * Shows the logged-in user's saved second-hand items from a local database in a list paged ten
 * rows at a time, and keeps it in step with broadcasts. onCreateView registers the receiver and,
 * when someone is logged in, calls loadData, which resets paging and builds a fresh adapter.
 * onLoadMore appends the following pages from the database. A pull to refresh only starts
 * CollectionService; the rows reload when its finish broadcast arrives. Login and logout
 * broadcasts attach or detach the list listeners, and a row click opens the detail screen.
 */
package com.ralsazo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralsazo.activity.SecondDetailActivity;
import com.ralsazo.adapter.SecondCollectAdapter;
import com.ralsazo.customLib.DynamicListView;
import com.ralsazo.db.CollectDAO;
import com.ralsazo.model.SecondCollection;
import com.ralsazo.service.CollectionService;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.LogUtil;

import java.util.List;

public class SecondCollectFragment extends Fragment implements
		DynamicListView.RefreshListener, DynamicListView.LoadMoreListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "SecondCollectFragment";

	public static final String KEY_UPDATE_SID = "updateSecondId";
	public static final String ACTION_SECOND_COLLECT_UPDATE = "updateSecondData";
	public static final String ACTION_SECOND_COLLECT_DELETE = "deleteSecondData";
	public static final String ACTION_SECOND_COLLECT_INSERT = "insertSecondData";
	private SecondCollectAdapter adapter;
	private CollectDAO dao;
	private DynamicListView listView;
	/**
	 * Set from the logged-in user in loadData; onLoadMore and the insert broadcast query with it,
	 * so loadData must have run first.
	 */
	private int uId;
	/**
	 * Number of the last page read from the database; loadData resets it and each onLoadMore
	 * pre-increments it.
	 */
	private int page;

	/**
	 * Inserts read the row back from the database by id, deletes drop it from the adapter, login
	 * reloads, logout empties the list, and a finished sync reloads and closes the refresh header.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i(TAG, "action = " + intent.getAction());
			if (intent.getAction().equals(ACTION_SECOND_COLLECT_INSERT)) {
				// A missing extra gives -1.
				int sId = intent.getIntExtra(KEY_UPDATE_SID, -1);
				adapter.insertItem(dao.querySecondById(uId, sId));
			} else if (intent.getAction().equals(ACTION_SECOND_COLLECT_DELETE)) {
				int sId = intent.getIntExtra(KEY_UPDATE_SID, -1);
				adapter.reomveItemById(sId);
			} else if (intent.getAction().equals(
					"com.ralsazo.Service.loginSucceed")) {
				loadData();
				listView.setOnItemClickListener(SecondCollectFragment.this);
				listView.setOnRefreshListener(SecondCollectFragment.this);
			} else if (intent.getAction().equals(
					"com.ralsazo.Service.loginOut")) {
				// adapter is created only in loadData, so this relies on a load having happened
				// since the fragment's view was built.
				adapter.clear();
				listView.setOnItemClickListener(null);
				listView.setOnRefreshListener(null);
				listView.setOnMoreListener(null);
			} else if (intent.getAction().equals(
					"com.ralsazo.Service.SyncSecondCollectFinish")) {
				loadData();
				listView.doneRefresh();
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_collect_second,
				container, false);
		listView = (DynamicListView) rootView
				.findViewById(R.id.second_collect_lv);
		listView.setOnItemClickListener(this);
		dao = new CollectDAO(getActivity());

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SECOND_COLLECT_UPDATE);
		filter.addAction(ACTION_SECOND_COLLECT_DELETE);
		filter.addAction(ACTION_SECOND_COLLECT_INSERT);
		filter.addAction("com.ralsazo.Service.loginSucceed");
		filter.addAction("com.ralsazo.Service.loginOut");
		filter.addAction("com.ralsazo.Service.SyncSecondCollectFinish");
		// Only senders holding this permission reach the receiver; it stays registered until
		// onDestroyView.
		getActivity().registerReceiver(receiver, filter,
				"com.ralsazo.RECV_BROADCAST", null);

		StuApplication application = (StuApplication) getActivity()
				.getApplication();
		// Without a login the list stays empty with no listeners until the loginSucceed broadcast
		// arrives.
		if (application.isLogin()) {
			loadData();
			listView.setOnItemClickListener(this);
			listView.setOnRefreshListener(this);
		}
		return rootView;
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		StuApplication application = (StuApplication) getActivity()
				.getApplication();
		uId = application.getLoginUser().getId();
		// Reset to 0 and pre-incremented below, so the first query always asks for page 1 of 10
		// rows.
		page = 0;
		listView.setOnMoreListener(this);
		List<SecondCollection> data = dao.querySecond(uId, ++page, 10);
		// A short page means there is nothing more: with 7 rows the load-more footer is removed,
		// with 10 it stays.
		if (data.size() < 10) {
			listView.setOnMoreListener(null);
		}
		// A new adapter replaces earlier rows instead of appending to them.
		adapter = new SecondCollectAdapter(data, getActivity());
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public boolean onRefresh(DynamicListView dynamicListView) {
		Intent intent = new Intent(getActivity(), CollectionService.class);
		intent.putExtra("StartServiceFor", CollectionService.TASK_SECOND);
		getActivity().startService(intent);
		// The refresh header is closed later by doneRefresh in the receiver, once the sync finish
		// broadcast comes.
		return false;
	}

	@Override
	public void onCancelRefresh(DynamicListView dynamicListView) {
		// Sent with the same permission the receiver requires. The extra names the same task as
		// StartServiceFor in onRefresh.
		Intent intent = new Intent("com.ralsazo.Service.CancelRequest");
		intent.putExtra("StopServiceFor", CollectionService.TASK_SECOND);
		getActivity().sendBroadcast(intent,
				"com.ralsazo.RECV_BROADCAST");
	}

	@Override
	public boolean onLoadMore(DynamicListView dynamicListView) {
		// After page 1 this asks for page 2; if it returns 4 rows, they are appended and load-more
		// is switched off.
		List<SecondCollection> data = dao.querySecond(uId, ++page, 10);
		adapter.addItems(data);
		if (data.size() < 10) {
			listView.setOnMoreListener(null);
		}
		return true;
	}

	@Override
	public void onCancelLoadMore(DynamicListView dynamicListView) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), SecondDetailActivity.class);
		// The row id from the adapter is narrowed to int and passed as secondId.
		intent.putExtra("secondId", (int) id);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_slide_in_enter,
				R.anim.activity_slide_in_exit);
	}

}
