/*
 * Lists the logged-in user's saved part-time jobs from the local CollectDAO database, ten rows per
 * page, with pull-to-refresh that asks CollectionService to sync and load-more for later pages. A
 * receiver registered in onCreateView and unregistered in onDestroyView keeps the list in step:
 * insert and delete broadcasts patch the adapter by part id, login reloads and enables refresh,
 * logout clears and disables refresh and paging, and sync-finished reloads and ends the refresh
 * spinner. Taps open the job's detail screen.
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

import com.ralsazo.activity.PartDetailActivity;
import com.ralsazo.adapter.PartCollectAdapter;
import com.ralsazo.customLib.DynamicListView;
import com.ralsazo.db.CollectDAO;
import com.ralsazo.model.PartCollection;
import com.ralsazo.service.CollectionService;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;

import java.util.List;

public class PartCollectFragment extends Fragment implements
		DynamicListView.RefreshListener, DynamicListView.LoadMoreListener,
		AdapterView.OnItemClickListener {

	/**
	 * 兼职表中一行数据更新消息
	 */
	public static final String ACTION_PART_COLLECT_UPDATE = "updatePartData";
	/**
	 * 兼职表中一行数据插入消息
	 */
	public static final String ACTION_PART_COLLECT_INSERT = "insertPartData";
	/**
	 * 兼职表中一行数据删除消息
	 */
	public static final String ACTION_PART_COLLECT_DELETE = "deletePartData";
	/**
	 * 消息中附带数据的键，int，兼职（partId）
	 */
	public static final String KEY_UPDATE_PID = "deletePartData";

	private DynamicListView listView;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_PART_COLLECT_INSERT)) {
				int pId = intent.getIntExtra(KEY_UPDATE_PID, -1);
				// The new row is read from the database for the current uId, which loadData sets.
				adapter.insertItem(dao.queryPartById(uId, pId));
			} else if (intent.getAction().equals(ACTION_PART_COLLECT_DELETE)) {
				int pId = intent.getIntExtra(KEY_UPDATE_PID, -1);
				adapter.reomveItemById(pId);
			} else if (intent.getAction().equals(
					"com.ralsazo.Service.loginSucceed")) {
				loadData();
				listView.setOnRefreshListener(PartCollectFragment.this);
			} else if (intent.getAction().equals(
					"com.ralsazo.Service.loginOut")) {
				adapter.clear();
				listView.setOnRefreshListener(null);
				listView.setOnMoreListener(null);
			} else if (intent.getAction().equals(
					"com.ralsazo.Service.SyncPartCollectFinish")) {
				// After a service sync the list is reloaded from page 1 and the pull-to-refresh
				// spinner ended.
				loadData();
				listView.doneRefresh();
			}
		}
	};

	private CollectDAO dao;
	private PartCollectAdapter adapter;
	/**
	 * uId is the logged-in user; page is the last page loaded, counted from 1.
	 */
	private int uId, page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_collect_part,
				container, false);
		listView = (DynamicListView) rootView.findViewById(R.id.listView_job);
		listView.setOnItemClickListener(this);

		dao = new CollectDAO(getActivity());

		// 接受Service发送的通知
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PART_COLLECT_INSERT);
		filter.addAction(ACTION_PART_COLLECT_DELETE);
		filter.addAction(ACTION_PART_COLLECT_UPDATE);
		filter.addAction("com.ralsazo.Service.loginSucceed");
		filter.addAction("com.ralsazo.Service.loginOut");
		filter.addAction("com.ralsazo.Service.SyncPartCollectFinish");
		// Only broadcasters holding this permission can deliver here.
		getActivity().registerReceiver(receiver, filter,
				"com.ralsazo.RECV_BROADCAST", null);

		// 如果当前是登录状态，设置刷新及加载更多操作
		StuApplication application = ((StuApplication) getActivity()
				.getApplication());
		// When logged out, the list gets no adapter or refresh until a login broadcast arrives.
		if (application.isLogin()) {
			loadData();
			listView.setOnRefreshListener(this);
		}
		return rootView;
	}

	/**
	 * 加载数据到界面
	 */
	private void loadData() {
		StuApplication application = ((StuApplication) getActivity()
				.getApplication());
		this.uId = application.getLoginUser().getId();
		// page is reset to 0 and pre-incremented, so the first query asks for page 1 with 10 rows.
		this.page = 0;
		listView.setOnMoreListener(this);
		List<PartCollection> data = dao.queryPart(uId, ++page, 10);
		// A short page means no rows remain: 7 rows disables load-more, while exactly 10 keeps it,
		// and a later empty page then disables it.
		if (data.size() < 10)
			listView.setOnMoreListener(null);
		adapter = new PartCollectAdapter(data, getActivity());
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public boolean onRefresh(DynamicListView dynamicListView) {
		// 启动服务同步兼职收藏
		Intent service = new Intent(getActivity(), CollectionService.class);
		// The sync runs in the service; the refresh ends when its finish broadcast reaches the
		// receiver, which calls doneRefresh.
		service.putExtra("StartServiceFor", CollectionService.TASK_PART);
		getActivity().startService(service);
		return false;
	}

	@Override
	public void onCancelRefresh(DynamicListView dynamicListView) {
		Intent intent = new Intent("com.ralsazo.Service.CancelRequest");
		// Asks the service to stop only the part-collection task.
		intent.putExtra("StopServiceFor", CollectionService.TASK_PART);
		getActivity().sendBroadcast(intent, "com.ralsazo.RECV_BROADCAST");
	}

	@Override
	public boolean onLoadMore(DynamicListView dynamicListView) {
		// Continues from the last page, so pages 2, 3 and so on are appended in order.
		List<PartCollection> data = dao.queryPart(uId, ++page, 10);
		if (data.size() < 10)
			listView.setOnMoreListener(null);
		adapter.addItems(data);
		return true;
	}

	@Override
	public void onCancelLoadMore(DynamicListView dynamicListView) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), PartDetailActivity.class);
		// The adapter's item id is used as the part id.
		intent.putExtra("partId", (int) id);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_slide_in_enter,
				R.anim.activity_slide_in_exit);
	}
}
