/*
 * Downloads the user's collected part-time jobs and second-hand goods, and replaces the local
 * copies for that user through CollectDAO. Each task is one bit: onStartCommand sets the bit in
 * finishedTask and calls sync, and every ending clears it through checkStop, which stops the
 * service once no bit is left. Those endings are success, server failure, a network error or a
 * cancel broadcast. TAGS, PATHS and ACTIONS are indexed by the task value 1 or 2. Rows are
 * formatted into display text before they are stored.
 */
package com.ralsazo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.db.CollectDAO;
import com.ralsazo.entity.AppPartTime;
import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.model.Json;
import com.ralsazo.model.PartCollection;
import com.ralsazo.model.SecondCollection;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 从服务器同步用户的收藏到本地：StartServiceFor 1 兼职，2 二手；
 * 结束（含失败）时发 SyncPartCollectFinish / SyncSecondCollectFinish，CancelRequest 广播（StopServiceFor）取消
 */
public class CollectionService extends BaseService {
	private static final String TAG = "CollectionService";

	public static final int TASK_PART = 1;
	public static final int TASK_SECOND = 2;
	private static final String PERMISSION = "com.ralsazo.RECV_BROADCAST";
	// 下标为任务
	private static final String[] TAGS = { null, "syncPart", "syncSecond" };
	private static final String[] PATHS = { null, "getPart", "getSecond" };
	private static final String[] ACTIONS = { null, "com.ralsazo.Service.SyncPartCollectFinish",
			"com.ralsazo.Service.SyncSecondCollectFinish" };

	private RequestQueue mQueue;
	private StuApplication application;

	private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int stopFor = intent.getIntExtra("StopServiceFor", 0);
			for (int task = TASK_PART; task <= TASK_SECOND; task++) {
				// Only tasks still in progress are cancelled, so a broadcast for a task that has
				// already ended changes nothing.
				if ((stopFor & task) != 0 && (finishedTask & task) != 0) {
					// Volley delivers nothing for a cancelled request, so the checkStop call below
					// is what clears the bit. No finish broadcast is sent for a cancelled task.
					mQueue.cancelAll(TAGS[task]);
					checkStop(task);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mQueue = Volley.newRequestQueue(this);
		application = (StuApplication) getApplication();
		// Only senders holding PERMISSION can trigger a cancel.
		registerReceiver(cancelReceiver, new IntentFilter("com.ralsazo.Service.CancelRequest"), PERMISSION, null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as no task.
		int requestCode = intent == null ? 0 : intent.getIntExtra("StartServiceFor", 0);
		for (int task = TASK_PART; task <= TASK_SECOND; task++) {
			// 同一任务进行中不再重复请求
			if ((requestCode & task) != 0 && (finishedTask & task) == 0 && application.isLogin()) {
				finishedTask |= task;
				sync(task);
			}
		}
		// For example, StartServiceFor 3 while logged out sets no bit, so the service stops at
		// once.
		if (finishedTask == 0) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	private void sync(final int task) {
		// The id is captured here, so the reply is stored under the user who asked for it.
		final int uId = application.getLoginUser().getId();
		Uri.Builder builder = Uri.parse("http://api.shop.example:8090/AppServer2/collect/" + PATHS[task] + ".action")
				.buildUpon();
		builder.appendQueryParameter("uId", String.valueOf(uId));
		FixedJsonRequest request = new FixedJsonRequest(Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, "response : " + response);
						Json json = JSON.parseObject(response.toString(), Json.class);
						if (json.isSuccess()) {
							// A null obj counts as an empty list, so the local collection is
							// emptied.
							String obj = json.getObj() == null ? "[]" : json.getObj().toString();
							CollectDAO dao = new CollectDAO(CollectionService.this);
							if (task == TASK_PART) {
								dao.replacePart(uId, toPart(JSON.parseArray(obj, AppPartTime.class)));
							} else {
								dao.replaceSecond(uId, toSecond(JSON.parseArray(obj, AppSecondHand.class)));
							}
						} else {
							// On a server failure the local rows stay as they were.
							UIUtils.showToast(CollectionService.this, R.string.error_get_data_error);
						}
						finish(task);
					}
				}, new VolleyErrorAdapter(this) {

					@Override
					protected void onOccurError(VolleyError error) {
						super.onOccurError(error);
						finish(task);
					}
				});
		request.setTag(TAGS[task]);
		request.setTimeOut(10000);
		mQueue.add(request);
	}

	// 失败时也通知，列表据此结束刷新
	private void finish(int task) {
		sendBroadcast(new Intent(ACTIONS[task]), PERMISSION);
		checkStop(task);
	}

	// 与详情页收藏时写入的行同样的文字
	private List<PartCollection> toPart(List<AppPartTime> parts) {
		String[] unit = getResources().getStringArray(R.array.job_pay_unit);
		List<PartCollection> list = new ArrayList<PartCollection>();
		for (AppPartTime p : parts) {
			// For example, a pay of 50 fills the part_pay text with "50", then appends
			// unit[payUnit]; payUnit must be a valid index into job_pay_unit.
			String pay = getString(R.string.part_pay, String.valueOf(p.getPay())) + unit[p.getPayUnit()];
			// A missing area or class adds an empty string, so area null with class "Tutor" gives
			// " Tutor".
			String place = area(p.getOubaAreaByDisId()) + " "
					+ (p.getAppPartClass() == null ? "" : p.getAppPartClass().getClass_());
			list.add(new PartCollection(p.getPartTimeId(), p.getPartTimeName(), pay, place, p.getPublishTime()));
		}
		return list;
	}

	private List<SecondCollection> toSecond(List<AppSecondHand> seconds) {
		List<SecondCollection> list = new ArrayList<SecondCollection>();
		for (AppSecondHand s : seconds) {
			String price = getString(R.string.second_price, String.valueOf(s.getSecondHandPrice()));
			// With both classes null this gives the area name followed by two spaces.
			String place = area(s.getOubaAreaByDisId()) + " "
					+ (s.getAppSecondClassByFirstType() == null ? "" : s.getAppSecondClassByFirstType().getClass_())
					+ " " + (s.getAppSecondClassBySecondType() == null ? "" : s.getAppSecondClassBySecondType().getClass_());
			list.add(new SecondCollection(s.getSecondHandId(), s.getSecondHandName(), price, place,
					s.getPublishTime()));
		}
		return list;
	}

	private static String area(OubaArea area) {
		return area == null ? "" : area.getAreaName();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(cancelReceiver);
		// Requests still queued for either task are cancelled, so none of their listeners runs
		// after the service ends.
		mQueue.cancelAll(TAGS[TASK_PART]);
		mQueue.cancelAll(TAGS[TASK_SECOND]);
		super.onDestroy();
	}
}
