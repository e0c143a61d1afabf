/*
 * Runs a started service that logs the user in from stored credentials, refreshes the logged-in
 * user's data and detail record, and registers the device's push channel id with the server.
 * onStartCommand reads a bit mask from the "StartServiceFor" extra and starts one network task per
 * set bit. Each task queues a Volley request and reports its outcome as a broadcast restricted to
 * the "com.ralsazo.RECV_BROADCAST" permission. The mask bits are OR-ed into the inherited
 * finishedTask field as tasks start, and checkStop is called with the same bit when each task
 * ends. A successful login goes on to the detail and push-bind checks through initLogin.
 */
package com.ralsazo.service;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.db.UserDetailProvider;
import com.ralsazo.entity.User;
import com.ralsazo.entity.UserDetail;
import com.ralsazo.model.Json;
import com.ralsazo.push.util.PushUtil;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.encryption.MD5;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class InitUserService extends BaseService{
	private static final String TAG = "InitUserService";
	
	/**
	 * Broadcast actions for task outcomes; each one is sent with the "com.ralsazo.RECV_BROADCAST"
	 * permission, so only receivers holding it get them.
	 */
	public static final String ACTION_LOGIN_SUCCEED = "com.ralsazo.Service.loginSucceed";
	public static final String ACTION_LOGIN_FAILURE = "com.ralsazo.Service.loginFailure";
	public static final String ACTION_LOGIN_ERROR = "com.ralsazo.Service.loginError";
	public static final String ACTION_LOGIN_NO_ACCOUNT = "com.ralsazo.Service.loginNoAccount";
	public static final String ACTION_LOGIN_OUT = "com.ralsazo.Service.loginOut";
	public static final String ACTION_LOGIN_START = "com.ralsazo.Service.loginStart";
	public static final String ACTION_GET_USER_DETAIL = "com.ralsazo.Service.getUserDetail";
	public static final String ACTION_GET_USER_DETAIL_FAILURE = "com.ralsazo.Service.getUserDetailFailure";
	public static final String ACTION_UPDATE_USER = "com.ralsazo.Service.updateUserData";
	public static final String ACTION_UPDATE_ERROR = "com.ralsazo.Service.updateUserDataError";
	
	
	
	private static final String TAG_REQUEST = "requestLogin";
	/**
	 * Task flags are distinct powers of two so callers can combine them, e.g. 1 | 8 = 9 asks for
	 * login plus push binding in one start.
	 */
	public static final int TASK_LOGIN = 1;
	public static final int TASK_REQUEST_USER_DETAIL = 2;
	public static final int TASK_UPDATE_USER = 4;
	public static final int TASK_BIND_PUSH_CHANNEL_ID = 8;
	
	/**
	 * Detail-request attempts left; the login task and the detail task both reset this one counter
	 * to 5, and retries use it up.
	 */
	private int retryTime;
	private Timer retryTimer;
	
	private RequestQueue mQueue;
	private StuApplication application;

	@Override
	public void onCreate() {
		LogUtil.i(TAG, "onCreate");
		super.onCreate();
        mQueue = Volley.newRequestQueue(this);
        application = (StuApplication) getApplication();
        // No task bits are set until onStartCommand starts tasks.
        finishedTask = 0;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing or zero mask leaves nothing to do, so the service stops
		// itself at once.
		if (intent == null) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		int requestCode = intent.getIntExtra("StartServiceFor", 0);
		if (requestCode == 0) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		LogUtil.i(TAG, "onStartCommand requestCode = " + requestCode );
		// Each bit is tested on its own, so one start can run several tasks; e.g. a mask of 6 runs
		// the detail request and the user update but not the login.
		if ((requestCode & TASK_LOGIN) == TASK_LOGIN) {
			retryTime = 5;
			// Without a logged-in user the stored account is verified over the network; otherwise
			// the login-success steps run at once.
			if (!application.isLogin()) {
				finishedTask |= TASK_LOGIN;
				requestUser();
			}
			else {
				initLogin();
			}
		}
		if ((requestCode & TASK_REQUEST_USER_DETAIL) == TASK_REQUEST_USER_DETAIL) {
			finishedTask |= TASK_REQUEST_USER_DETAIL;
			retryTime = 5;
			requestUserDetail();
		}
		if ((requestCode & TASK_UPDATE_USER) == TASK_UPDATE_USER) {
			finishedTask |= TASK_UPDATE_USER;
			updateUser();
		}
		if ((requestCode & TASK_BIND_PUSH_CHANNEL_ID) == TASK_BIND_PUSH_CHANNEL_ID) {
			finishedTask |= TASK_BIND_PUSH_CHANNEL_ID;
			checkPushBind();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void requestUser() {
		// Both the name and the password must be stored; if either is missing, nothing is sent and
		// a no-account broadcast ends the task.
		SharedPreferences sharePre = getSharedPreferences("user_info", MODE_PRIVATE);
		String name = sharePre.getString("userName", null);
		String pwd = sharePre.getString("userPwd", null);
		if (name == null || pwd == null) {
			sendBroadcast(new Intent(ACTION_LOGIN_NO_ACCOUNT), "com.ralsazo.RECV_BROADCAST");
			checkStop(TASK_LOGIN);
			return;
		}
		User user = new User();
		// The server gets the MD5 hash of the stored password rather than the stored text itself.
		user.setPassword(MD5.GetMD5Code(pwd));
		Uri.Builder builder = null;
		switch (FormatUtils.praseStringType(name)) {
		case 2: // email address
			user.setEmail(name);
			builder = Uri.parse("http://api.shop.example:8090/AppServer2/User/verifyByEmail.action").buildUpon();
			builder.appendQueryParameter("jsonStr", FormatUtils.getJSONString
					(user, new String[]{"email", "password"}));
			break;
		case 1: // phone number
			user.setPhone(name);
			builder = Uri.parse("http://api.shop.example:8090/AppServer2/User/verifyByPhone.action").buildUpon();
			builder.appendQueryParameter("jsonStr", FormatUtils.getJSONString
					(user, new String[]{"phone", "password"}));
			break;
		case 0: // unrecognized account name
			Toast.makeText(getApplicationContext(), R.string.login_error, Toast.LENGTH_SHORT).show();
			sendBroadcast(new Intent(ACTION_LOGIN_ERROR), "com.ralsazo.RECV_BROADCAST");
			checkStop(TASK_LOGIN);
			return;
		}
		
		// The start broadcast goes out only after the account name has been recognised as an email
		// address or a phone number.
		sendBroadcast(new Intent(ACTION_LOGIN_START), "com.ralsazo.RECV_BROADCAST");
		FixedJsonRequest request = new FixedJsonRequest(Request.Method.POST, builder.toString(),
			null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(TAG, "response : " + response.toString());
					Json json = JSON.parseObject(response.toString(), Json.class);
					// On success the returned object becomes the application's user before
					// initLogin starts the detail and push checks.
					if (json.isSuccess()) {
						User user = JSON.parseObject(json.getObj().toString(), User.class);
						application.setUser(user);
						initLogin();
					}
					else {
						Toast.makeText(getApplicationContext(), json.getMessage(), Toast.LENGTH_SHORT).show();
						sendBroadcast(new Intent(ACTION_LOGIN_FAILURE), "com.ralsazo.RECV_BROADCAST");
						LogUtil.w(TAG, "login failure");
					}
					// Success and server-side failure both end the login task here; transport
					// errors end it in onErrorResponse below.
					checkStop(TASK_LOGIN);
				}
		}, new VolleyErrorAdapter(this){

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), R.string.login_error, Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent(ACTION_LOGIN_ERROR), "com.ralsazo.RECV_BROADCAST");
				LogUtil.e(TAG, "onErrorResponse");
				checkStop(TASK_LOGIN);
			}});
		request.setTag(TAG_REQUEST);
		request.setTimeOut(5000, 2);
		mQueue.add(request);
		mQueue.start();
	}
	
	private void initLogin() {
		sendBroadcast(new Intent(ACTION_LOGIN_SUCCEED), "com.ralsazo.RECV_BROADCAST");
		// initLogin starts both the detail check and the push check, so both bits are set even
		// when this came from the login task.
		finishedTask |= (TASK_BIND_PUSH_CHANNEL_ID | TASK_REQUEST_USER_DETAIL);
		// The detail check runs before the push-bind check; each one either sends a request or
		// calls checkStop with its own bit at once.
		checkUserDetail();
		checkPushBind();
	}
	
	private void checkUserDetail() {
		LogUtil.i(TAG, "checkUserDetail");
		if (!isNeedUpdateDetail()) {
			checkStop(TASK_REQUEST_USER_DETAIL);
			return;
		}
		requestUserDetail();
	}
	
	private void requestUserDetail() {
		Uri.Builder builder = Uri.parse("http://api.shop.example:8090/AppServer2/UserDetail/getUserDetail.action").buildUpon();
		// Requires a logged-in user, because the id comes from application.getLoginUser().
		builder.appendQueryParameter("id", String.valueOf(application.getLoginUser().getId()));
		FixedJsonRequest request = new FixedJsonRequest(Request.Method.GET, builder.toString(), 
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, "response : " + response.toString());
						Json json = JSON.parseObject(response.toString(), Json.class);
						if (json.isSuccess()) {
							UserDetail userDetail = JSON.parseObject(json.getObj().toString(),
									UserDetail.class);
							application.setUserDetail(userDetail);
							SharedPreferences sharePre = getSharedPreferences("user_info", MODE_PRIVATE);
							// This timestamp is what isNeedUpdateDetail compares against to decide
							// when the detail record is more than ten days old.
							sharePre.edit().putLong("detail_update_time", new Date().getTime()).apply();
							
							sendBroadcast(new Intent(ACTION_GET_USER_DETAIL), "com.ralsazo.RECV_BROADCAST");
							checkStop(TASK_REQUEST_USER_DETAIL);
						} else {
							// A response that reports failure is retried in the same way as a
							// transport error.
							retreyRequestDetail();
						}
					}
		}, new VolleyErrorAdapter(this) {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						retreyRequestDetail();
					}
		});
		request.setTag(TAG_REQUEST);
		request.setTimeOut(6000);
		mQueue.add(request);
		mQueue.start();
	}

	private void retreyRequestDetail() {
		// The counter is decremented before the test, so starting at 5 it allows four retries
		// after the first request: 5→4, 4→3, 3→2 and 2→1 retry, and 1→0 sends the failure
		// broadcast.
		if (--retryTime > 0) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					requestUserDetail();
				}
			};
			// One Timer is created lazily and reused for every retry; onDestroy cancels it, which
			// drops any retry still pending.
			if (retryTimer == null) {
				retryTimer = new Timer();
			}
			// Each retry runs 5 seconds later on the Timer's own thread, not on the main thread.
			retryTimer.schedule(task, 5000);
		}
		else {
			sendBroadcast(new Intent(ACTION_GET_USER_DETAIL_FAILURE), "com.ralsazo.RECV_BROADCAST");
			checkStop(TASK_REQUEST_USER_DETAIL);
		}
	}
	
	private void updateUser() {
		// Unlike the login task, updating requires a logged-in user and throws instead of
		// broadcasting an error.
		if (!application.isLogin()) {
			throw new IllegalStateException("current user not logined");
		}
		User user = application.getLoginUser();
		Uri.Builder builder = Uri.parse("http://api.shop.example:8090/AppServer2/User/getUserData.action").buildUpon();
		builder.appendQueryParameter("id", user.getId().toString());
		// The stored password value of the logged-in user is sent as "key".
		builder.appendQueryParameter("key", user.getPassword());
		
		FixedJsonRequest request = new FixedJsonRequest(Request.Method.POST, builder.toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, "response : " + response.toString());
						Json json = JSON.parseObject(response.toString(), Json.class);
						if (json.isSuccess()) {
							User user = JSON.parseObject(json.getObj().toString(), User.class);
							application.setUser(user);
							sendBroadcast(new Intent(ACTION_UPDATE_USER), "com.ralsazo.RECV_BROADCAST");
						}
						else {
							sendBroadcast(new Intent(ACTION_UPDATE_ERROR), "com.ralsazo.RECV_BROADCAST");
							LogUtil.i(TAG, "login failure");
						}
						// Success and server-side failure both end the update task.
						checkStop(TASK_UPDATE_USER);
					}
					
		}, new VolleyErrorAdapter(this) {

			@Override
			public void onErrorResponse(VolleyError error) {
				sendBroadcast(new Intent(ACTION_UPDATE_ERROR), "com.ralsazo.RECV_BROADCAST");
				LogUtil.e(TAG, "onErrorResponse");
				checkStop(TASK_UPDATE_USER);
			}
		});
		request.setTag(TAG_REQUEST);
		request.setTimeOut(20000);
		mQueue.add(request);
		mQueue.start();
	}
	
	private void checkPushBind() {
		// When no binding is needed the task ends without a request.
		if (!isNeedBind()) {
			checkStop(TASK_BIND_PUSH_CHANNEL_ID);
			return;
		}
		// userId and channelId are final because the response callback stores them once the server
		// has accepted them.
		final Integer userId = application.getLoginUser().getId();
		final String channelId = PushUtil.getChannelId(this);
		Uri.Builder builder = Uri.parse("http://api.shop.example:8090/AppServer2/cloudPush/saveOrUpdate.action").buildUpon();
		builder.appendQueryParameter("id", userId.toString());
		builder.appendQueryParameter("channelId", channelId);
		LogUtil.i(TAG, "url = " + builder.toString());
		FixedJsonRequest request = new FixedJsonRequest(Request.Method.GET, builder.toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, "response : " + response.toString() );
						Json json = JSON.parseObject(response.toString(), Json.class);
						// The binding is recorded only on success; after a failure nothing is
						// saved, so isNeedBind asks for a binding again on the next check.
						if (json.isSuccess()) {
							SharedPreferences sharePre = getSharedPreferences("user_info", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharePre.edit();
							editor.putString("channel_Id", channelId);
							editor.putInt("bind_user_Id", userId);
							editor.putLong("bind_date", new Date().getTime());
							editor.apply();
						}
						checkStop(TASK_BIND_PUSH_CHANNEL_ID);
					}
		}, new VolleyErrorAdapter(this) {

			@Override
			public void onErrorResponse(VolleyError error) {
				checkStop(TASK_BIND_PUSH_CHANNEL_ID);
			}
		});
		request.setTag(TAG_REQUEST);
		request.setTimeOut(6000);
		mQueue.add(request);
		mQueue.start();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		if (mQueue != null) {
			// Removing the app's task cancels every request tagged TAG_REQUEST, which covers all
			// four kinds of task.
			mQueue.cancelAll(TAG_REQUEST);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			LogUtil.w(TAG, "init user service destroy");
			mQueue.cancelAll(TAG_REQUEST);
		}
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		// Dropping the queue and application references means any callback that still arrives
		// after destroy cannot use them.
		mQueue = null;
		application = null;
	}
	
	/**
	 * Check whether need to update user detail information.
	 * @return
	 */
	private boolean isNeedUpdateDetail() {
		User user = application.getLoginUser();
		Uri uri = ContentUris.withAppendedId(UserDetailProvider.CONTENT_URI, user.getId());
		// Queries the detail provider for the row with the logged-in user's id; a null cursor or
		// an empty result means no local detail exists.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		boolean needUpdate;
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			needUpdate = true;
		}
		else {
			needUpdate = false;
			cursor.close();
			SharedPreferences sharePre = getSharedPreferences("user_info", MODE_PRIVATE);
			Date date = new Date();
			long lastUpdateTime = sharePre.getLong("detail_update_time", 0);
			// 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms (ten days), which still fits in an int;
			// with no stored time the default 0 makes any current time exceed it.
			if (date.getTime() - lastUpdateTime > 10 * 24 * 60 * 60 * 1000 ) {
				needUpdate = true;
			}
		}
		return needUpdate;
	}

	/**
	 * Check whether current channel id and user id has been bound
	 * with the server cloud push server. 
	 * @return
	 */
	private boolean isNeedBind() {
		boolean needBind;
		// Without a logged-in user there is no id to bind, so no binding is needed.
		if (!application.isLogin()) {
			needBind = false;
		}
		else {
			SharedPreferences sharePre = getSharedPreferences("user_info", MODE_PRIVATE);
			// -1 is the default, so a stored id is needed before it can match the current user's
			// id.
			Integer lastUserId = sharePre.getInt("bind_user_Id", -1);
			String lastChannelId = sharePre.getString("channel_Id", null);
			// A binding is needed if no channel was ever saved or if it was saved for a different
			// user.
			if ((lastChannelId == null)
					|| (!application.getLoginUser().getId().equals(lastUserId))) {
				needBind = true;
			} 
			else {
				Date date = new Date();
				long lastUpdateTime = sharePre.getLong("bind_date", 0);
				if (date.getTime() - lastUpdateTime > 10 * 24 * 60 * 60 * 1000 ) {
					needBind = true;
				}
				else {
					// Within ten days of the last binding, a new one is needed only if the current
					// push channel id differs from the saved one.
					needBind = true;
					LogUtil.i(TAG, "lastChannelId = " + lastChannelId);
					String channelId = PushUtil.getChannelId(this);
					if (lastChannelId.equals(channelId)) {
						needBind = false;
					}
				}
			}
		}
		return needBind;
	}
	
}
