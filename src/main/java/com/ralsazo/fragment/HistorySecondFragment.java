/*
 * Lists the logged-in user's published second-hand items from a local database, which is refilled
 * from the server when needed. onCreateView starts loadData, whose worker thread reads ten local
 * rows, builds a SecondHistoryAdapter and signals MyHandler to attach it. If nothing is stored,
 * getLocalData puts the list into its refreshing state and starts a sync. The sync is a chain of
 * Volley callbacks: syncHistory gets the server count, then checkSync and getPage insert 50-row
 * pages until that count is reached, after which loadData runs again. onLoadMore pages through the
 * database ten rows at a time, and a broadcast receiver drops deleted items from the adapter.
 */
package com.ralsazo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ralsazo.activity.SecondDetailHistoryActivity;
import com.ralsazo.adapter.SecondHistoryAdapter;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.customLib.DynamicListView;
import com.ralsazo.db.PublishHistoryDAO;
import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.listener.OnBackTaskFinishedListener;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.FixedThread;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.ui.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 二手历史类
 */
public class HistorySecondFragment extends Fragment implements DynamicListView.RefreshListener,
        DynamicListView.LoadMoreListener, AdapterView.OnItemClickListener {
    /**
     * Log tag; the two strings after it label Volley requests so the count request and the page
     * chain can be cancelled together.
     */
    private static final String TAG = "historySecondFragment";
    private static final String TAG_GET_COUNT = "getCount";
    private static final String TAG_SYNC = "SyncData";

    /**
     * Message codes for MyHandler: 1 attaches the adapter and 3 shows the refresh state; any other
     * code hits the default branch.
     */
    private static final int MSG_UPDATE_ADAPTER = 1;
    private static final int MSG_LOAD_MORE = 2;
    private static final int MSG_DO_REFRESH = 3;

    private DynamicListView listView;

    private SecondHistoryAdapter adapter;

    private PublishHistoryDAO dao;

    /**
     * Logged-in user's id, fixed in onCreateView and used to key every query, insert and request.
     */
    private int uId;

    /**
     * Most recent loader; a new one replaces it on each loadData call, and onDestroyView
     * interrupts only this one.
     */
    private FixedThread thread;

    // current page
    private int page = 1;

    /**
     * Server total from the count request, held as an Integer; checkSync unboxes it to compare
     * with syncedCount.
     */
    private Integer count = 0;

    /**
     * Rows stored so far in the current sync; reset to 0 when a new sync begins.
     */
    private int syncedCount = 0;

    /**
     * 1-based server page requested next; checkSync uses it and then increments it.
     */
    private int syncedPage = 1;

    /**
     * Created in onCreateView and stopped in onDestroyView, so each created view gets its own
     * queue.
     */
    private RequestQueue mQueue;

    private OnBackTaskFinishedListener onBackTaskFinishedListener;

    /**
     * Built when the fragment is constructed, which binds it to that thread's looper; the loader
     * thread reaches the list only through it.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_history_second, container, false);
        this.listView = (DynamicListView) rootView.findViewById(R.id.history_listView_second);
        // The fragment itself answers pull-to-refresh, load-more and item clicks.
        this.listView.setOnRefreshListener(this);
        this.listView.setOnMoreListener(this);
        this.listView.setOnItemClickListener(this);
        // Every request is tagged, so onDestroyView and onCancelRefresh can cancel the count request
        // and the page requests separately.
        mQueue = Volley.newRequestQueue(getActivity());
        StuApplication application = (StuApplication) getActivity().getApplication();
        uId = application.getLoginUser().getId();
        // The list stays empty until the worker has read the database and MSG_UPDATE_ADAPTER is
        // handled.
        loadData();

        IntentFilter inf = new IntentFilter();
        inf.addAction("deleteSend");
        // Only senders holding the named permission can reach the receiver; it is unregistered in
        // onDestroy.
        getActivity().registerReceiver(receiver, inf, "com.ralsazo.RECV_BROADCAST", null);
        return rootView;
    }

    /**
     * load local data
     */
    private void loadData() {
        thread = new FixedThread(new Runnable() {

            @Override
            public void run() {
                // The database read and adapter construction happen here, off the main thread; the
                // interrupt from onDestroyView makes the check below skip the message if the read
                // finishes afterwards.
                adapter = new SecondHistoryAdapter(getLocalData(), getActivity());
                if(!thread.isStop() && !thread.isInterrupted()){
                	handler.sendEmptyMessage(MSG_UPDATE_ADAPTER);
                }
            }
        });

        thread.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i(TAG, "onDestroyView");
        // A sync goes on while the screen is only stopped; it ends with the view.
        mQueue.cancelAll(TAG_GET_COUNT);
        mQueue.cancelAll(TAG_SYNC);
        // Stopping the queue shuts down its dispatchers; a new queue comes with the next
        // onCreateView.
        mQueue.stop();
        // Interrupting the loader means that, if its read finishes later, it does not send
        // MSG_UPDATE_ADAPTER.
        if (thread != null && !thread.isInterrupted()) {
            LogUtil.i(TAG, "interrupt");
            thread.interrupt();
        }
    }

    /**
     * get local data
     */
    private List<AppSecondHand> getLocalData() {
        // The DAO built here is reused by the sync callbacks and onLoadMore, so those rely on this
        // method having run once.
        dao = new PublishHistoryDAO(getActivity());
        // Reset to the first page, so a reload after a sync starts at rows 1 to 10 and the next
        // onLoadMore reads page 2.
        page = 1;
        // With 4 stored rows this returns 4, so load-more is switched off below; with 0 rows a
        // sync also starts.
        List<AppSecondHand> data = dao.querySecond(uId, page, 10);
        if (data.size() < 10) {
            // this runs on the loader thread; the list's footer may change only on the main thread,
            // and it is posted before a sync starts so that the sync's answer turns load-more on after it
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listView.setOnMoreListener(null);
                }
            });
        }

        // Nothing is stored yet: the refresh state is shown and a sync starts from this worker
        // thread, and Volley calls the listeners back on the main thread.
        if (data.size() == 0) {
            handler.sendEmptyMessage(MSG_DO_REFRESH);

            syncHistory();
        }
        return data;
    }

    /**
     * sync history from server
     */
    private void syncHistory() {
        // First step of a sync: fetch only the number of enabled items this user has published.
        Uri.Builder builder = Uri.parse("http://app.campus.example:8090/AppServer2/second/getPublishedCount.action").buildUpon();
        builder.appendQueryParameter("id", String.valueOf(uId));
        builder.appendQueryParameter("isEnable", "true");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // parser the json
                                LogUtil.d(TAG, " response = " + response);
                                Json json = JSON.parseObject(response.toString(), Json.class);
                                if (json.isSuccess()) {
                                    // On success, obj carries the total as an Integer.
                                    count = (Integer) json.getObj();

                                    // if the server has any published data
                                    if (count > 0) {
                                        // A new sync restarts both counters and empties the local
                                        // second-hand table before any page arrives, so rows are
                                        // replaced, not merged.
                                        syncedCount = 0;
                                        syncedPage = 1;

                                        // clear database first
                                        dao.deleteSecondAll();
                                        // Load-more is re-enabled because the reload may find more
                                        // than ten rows; getLocalData switches it off again when
                                        // it finds fewer.
                                        listView.setOnMoreListener(HistorySecondFragment.this);

                                        checkSync();
                                    } else {
                                        // Zero or fewer items on the server: the refresh ends and
                                        // the stored rows are left as they are.
                                        listView.doneRefresh();
                                    }
                                } else {
                                    listView.doneRefresh();
                                    // The server answered without success; the refresh ends with
                                    // an error toast and nothing is deleted.
                                    UIUtils.showToast(getActivity(), R.string.error_get_data);
                                }
                            }
                        }, new VolleyErrorAdapter(getActivity()) {

                            @Override
                            protected void onOccurError(VolleyError error) {
                                // The refresh state is ended first, then the base adapter handles
                                // the error.
                                listView.doneRefresh();
                                super.onOccurError(error);
                            }

                        });
        // Tagged so onCancelRefresh and onDestroyView can cancel it.
        request.setTag(TAG_GET_COUNT);
        mQueue.add(request);
        mQueue.start();

    }

    /**
     * 同步校验方法
     *
     * <pre>
     * 检查是否与服务器同步
     */
    private void checkSync() {
        // Example: count 73 takes two pages of 50 and then 23 rows (syncedCount 50, then 73), and
        // the third call finishes because 73 is not above 73.
        if (count > syncedCount) {
            getPage(syncedPage++);
        } else {
            // All rows are stored, so the refresh ends and loadData rebuilds the adapter from the
            // new table contents.
            listView.doneRefresh();

            // do the query task，reload the data
            page = 1;
            loadData();
        }
    }

    /**
     * Fetches one page of up to 50 enabled items, newest publishTime first, matching the page
     * numbers checkSync hands out.
     */
    private void getPage(int page) {
        Uri.Builder builder = Uri.parse("http://app.campus.example:8090/AppServer2/second/getPublishedSecond.action").buildUpon();
        builder.appendQueryParameter("id", String.valueOf(uId));
        builder.appendQueryParameter("sort", "publishTime");
        builder.appendQueryParameter("order", "DESC");
        builder.appendQueryParameter("page", String.valueOf(page));
        builder.appendQueryParameter("pageSize", "50");
        builder.appendQueryParameter("isEnable", "true");
        JsonObjectRequest requestData = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // parser the json
                                LogUtil.d(TAG, " response = " + response);
                                Json json = JSON.parseObject(response.toString(), Json.class);
                                if (json.isSuccess()) {
                                    List<AppSecondHand> data = new ArrayList<>();
                                    // The obj payload is turned into fastjson objects, and each
                                    // one is re-serialised and mapped onto AppSecondHand.
                                    List<com.alibaba.fastjson.JSONObject> list = JSON.parseObject(json.getObj().toString(), List.class);
                                    for (com.alibaba.fastjson.JSONObject jsonObject : list) {
                                        data.add(JSON.parseObject(jsonObject.toJSONString(), AppSecondHand.class));
                                    }
                                    // synced count
                                    int insertCount = dao.insertSecond(uId, data);
                                    // Counts rows actually stored, so the loop ends only once the
                                    // database holds count rows.
                                    syncedCount += insertCount;

                                    // if need sync more
                                    if (insertCount == data.size()) {
                                        // A fully stored page lets checkSync either fetch the next
                                        // page or finish the sync.
                                        checkSync();
                                    } else {// insert fail
                                            // stop here: a sync again would fail the same way
                                        listView.doneRefresh();
                                        UIUtils.showToast(getActivity(), R.string.error_get_data);
                                    }
                                } else {
                                    // A failed page ends the sync with whatever was inserted so
                                    // far; loadData is not called.
                                    listView.doneRefresh();
                                    UIUtils.showToast(getActivity(), R.string.error_get_data);
                                }
                            }
                        }, new VolleyErrorAdapter(getActivity()) {

                            @Override
                            protected void onOccurError(VolleyError error) {
                                listView.doneRefresh();
                                super.onOccurError(error);
                            }

                        });
        requestData.setTag(TAG_SYNC);
        mQueue.add(requestData);
        mQueue.start();
    }


    /**
     * Holds the fragment through a weak reference, so pending messages do not keep it reachable; a
     * cleared reference means the message is ignored.
     */
    static class MyHandler extends Handler {

        WeakReference<HistorySecondFragment> SecondRef;

        public MyHandler(HistorySecondFragment secondFragment) {
            SecondRef = new WeakReference<HistorySecondFragment>(secondFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HistorySecondFragment fragment = SecondRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_ADAPTER:
                    // The loader assigned adapter before sending this message, so the list shows
                    // the latest local read.
                    fragment.listView.setAdapter(fragment.adapter);

                    // if on back task finish listener is set
                    if (fragment.onBackTaskFinishedListener != null) {
                        // The fragment is passed so the listener can tell which fragment finished
                        // loading.
                        fragment.onBackTaskFinishedListener.onBackTaskFinish(fragment);
                    }
                    break;

                case MSG_DO_REFRESH:
                    // Sent by getLocalData when the table is empty, putting the list in its
                    // refreshing state while that sync runs.
                    fragment.listView.doRefresh();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Removes an item deleted on another screen, matched by the id in the deleteId extra; a
     * missing extra gives -1.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("deleteSend".equals(intent.getAction())) {
                int id = intent.getIntExtra("deleteId", -1);
                adapter.removeItemById(id);
            }
        }
    };

    public OnBackTaskFinishedListener getOnBackTaskFinishedListener() {
        return onBackTaskFinishedListener;
    }

    /**
     * MyHandler reads this after every load, including each reload after a sync.
     */
    public void setOnBackTaskFinishedListener(OnBackTaskFinishedListener onBackTaskFinishedListener) {
        this.onBackTaskFinishedListener = onBackTaskFinishedListener;
    }

    @Override
    public void onCancelRefresh(DynamicListView view) {
        // There is no queue before onCreateView; cancelling drops the count request and any page
        // request, leaving the table as far as the sync got.
        if (mQueue != null) {
            mQueue.cancelAll(TAG_GET_COUNT);
            mQueue.cancelAll(TAG_SYNC);
        }

    }

    @Override
    public void onCancelLoadMore(DynamicListView view) {
    }

    /**
     * A pull refreshes from the server, not from the database; the false result is handed back to
     * DynamicListView.
     */
    @Override
    public boolean onRefresh(DynamicListView view) {
        // do refresh
        syncHistory();

        return false;
    }

    @Override
    public boolean onLoadMore(DynamicListView view) {
        // page is advanced before the query, so the first call reads page 2; with 23 rows, the
        // third page returns 3 rows and load-more is turned off.
        List<AppSecondHand> data = dao.querySecond(uId, ++page, 10);
        adapter.addItems(data);

        if (data.size() < 10) {
            // disable on more listener
            listView.setOnMoreListener(null);
        }

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),SecondDetailHistoryActivity.class);
		// The adapter's row id is narrowed to int and sent as the item id, and the screen is
		// started without waiting for a result.
		intent.putExtra("secondId", (int) id);
		startActivity(intent);
		// Set right after starting so the detail screen slides in.
		getActivity().overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit);
	}
}
