/*
 * Logs a user in: onClick writes the typed account and password into the user_info preferences,
 * starts InitUserService with TASK_LOGIN and shows a loading dialog. The service's answer arrives
 * as a broadcast; on success the account is stored in UserLoginDAO and the screen closes,
 * otherwise the saved account is forgotten and the user stays here. The account field suggests
 * earlier logins by prefix from the same DAO, and picking one fills its password.
 */
package com.ralsazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;

import com.ralsazo.db.UserLoginDAO;
import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.model.UserLoginInfo;
import com.ralsazo.service.InitUserService;
import com.ralsazo.stu.R;
import com.ralsazo.util.SharedPreferUtils;
import com.ralsazo.util.ui.ImmersionActivity;
import com.ralsazo.util.ui.UIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 登录：账号存入 user_info 后由 InitUserService 登录，成功后记下账号并关闭
 */
public class LoginActivity extends ImmersionActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";

	private AutoCompleteTextView accountET;
	private EditText passwordET;
	private UserLoginDAO dao;
	private LoadingDialog dialog;
	/**
	 * Set by onClick and read by the receiver, so the account stored on success is the one last
	 * submitted.
	 */
	private String name, password;
	// 当前提示的账号，与下拉列表同序
	private List<UserLoginInfo> found = new ArrayList<UserLoginInfo>();

	/**
	 * All three actions registered in onCreate arrive here, and each dismisses the loading dialog
	 * first.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 失败时服务已提示用户，留在本页
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (InitUserService.ACTION_LOGIN_SUCCEED.equals(intent.getAction())) {
				// name is null when no click on this screen started the login; then nothing is
				// stored.
				if (name != null) {
					// Stores the account with the current date, adding it to the rows the
					// suggestions and the prefill read from.
					dao.insertOrUpdate(new UserLoginInfo(0, name, password, new Date()));
				}
				finish();
			} else {
				// 登录失败：不留下账号，下次启动不再用它登录
				SharedPreferUtils.forgetAccount(LoginActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setStatusColor(getResources().getColor(R.color.immersionColor));
		actionBar.setTitle(R.string.login_title);

		dao = new UserLoginDAO(this);
		accountET = (AutoCompleteTextView) findViewById(R.id.login_account);
		passwordET = (EditText) findViewById(R.id.login_password);
		// The adapter's own filter is replaced so suggestions come from the DAO instead of the
		// adapter's array.
		accountET.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line) {
			@Override
			public Filter getFilter() {
				return new Filter() {
					@Override
					protected FilterResults performFiltering(CharSequence prefix) {
						FilterResults results = new FilterResults();
						// A null prefix yields an empty list without a query; performFiltering
						// runs on a worker thread, so the DAO query stays off the UI thread.
						List<UserLoginInfo> infos = prefix == null ? new ArrayList<UserLoginInfo>()
								: dao.queryByPreKey(prefix.toString());
						results.values = infos;
						results.count = infos.size();
						return results;
					}

					@SuppressWarnings("unchecked")
					@Override
					protected void publishResults(CharSequence prefix, FilterResults results) {
						// found is replaced in the same order as the names added below, so a
						// dropdown position indexes found directly.
						found = (List<UserLoginInfo>) results.values;
						// Auto-notify is off so clear and each add don't refresh the list; one
						// notifyDataSetChanged follows.
						setNotifyOnChange(false);
						clear();
						for (UserLoginInfo info : found) {
							add(info.getLoginName());
						}
						notifyDataSetChanged();
					}
				};
			}
		});
		accountET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				passwordET.setText(found.get(position).getPassword());
			}
		});
		// Prefills the last login when there is one; setText with false keeps the filter from
		// opening the dropdown.
		UserLoginInfo last = dao.getLastLoginInfo();
		if (last != null) {
			accountET.setText(last.getLoginName(), false);
			passwordET.setText(last.getPassword());
		}
		findViewById(R.id.login_btn).setOnClickListener(this);

		IntentFilter filter = new IntentFilter(InitUserService.ACTION_LOGIN_SUCCEED);
		filter.addAction(InitUserService.ACTION_LOGIN_FAILURE);
		filter.addAction(InitUserService.ACTION_LOGIN_ERROR);
		// Only senders holding this permission reach the receiver.
		registerReceiver(receiver, filter, "com.ralsazo.RECV_BROADCAST", null);
	}

	@Override
	public void onClick(View v) {
		name = accountET.getText().toString().trim();
		password = passwordET.getText().toString();
		// The account is trimmed but the password is kept as typed; either one empty stops before
		// anything is saved or started.
		if (name.length() == 0 || password.length() == 0) {
			UIUtils.showToast(this, R.string.login_empty);
			return;
		}
		// Written before the service starts; the intent below carries only the task.
		SharedPreferUtils.saveString(this, SharedPreferUtils.SHARED_PREFERENCE_USER_INFO,
				SharedPreferUtils.USER_INFO_NAME, name);
		SharedPreferUtils.saveString(this, SharedPreferUtils.SHARED_PREFERENCE_USER_INFO,
				SharedPreferUtils.USER_INFO_PASSWORD, password);
		Intent intent = new Intent(this, InitUserService.class);
		intent.putExtra("StartServiceFor", InitUserService.TASK_LOGIN);
		startService(intent);

		dialog = new LoadingDialog(getString(R.string.login_logging));
		dialog.show(getSupportFragmentManager().beginTransaction(), TAG);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
