/*
 * Shows the logged-in user's name and profile in a form, uses a date picker for the birthday, and
 * saves in up to two chained requests: the profile first, then the name only if it changed. send
 * builds each GET request from the user id and a JSON string, and hands a successful reply to the
 * next step; any failure dismisses the dialog and ends the chain. done dismisses the dialog, asks
 * InitUserService to refetch the detail and finishes the activity. birthday carries the chosen
 * date between the picker and save.
 */
package com.ralsazo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.dialog.DatePickerDialog;
import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.entity.User;
import com.ralsazo.entity.UserDetail;
import com.ralsazo.model.Json;
import com.ralsazo.service.InitUserService;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑个人资料：资料存到 UserDetail/update，昵称改了再存到 User/updatePart，成功后刷新个人信息
 */
public class EditUserFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "EditUserFragment";

	private EditText nameET, trueNameET, qqET, introET;
	private Spinner sexSpinner;
	private TextView birthdayTV;
	/**
	 * Null until it is loaded from the stored detail or picked, and sent as it is.
	 */
	private Date birthday;
	private StuApplication application;
	private RequestQueue mQueue;
	private LoadingDialog dialog;

	public static Fragment getInstance() {
		return new EditUserFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_edit_user, container, false);
		nameET = (EditText) rootView.findViewById(R.id.edit_user_name);
		sexSpinner = (Spinner) rootView.findViewById(R.id.edit_user_sex);
		birthdayTV = (TextView) rootView.findViewById(R.id.edit_user_birthday);
		trueNameET = (EditText) rootView.findViewById(R.id.edit_user_true_name);
		qqET = (EditText) rootView.findViewById(R.id.edit_user_qq);
		introET = (EditText) rootView.findViewById(R.id.edit_user_intro);
		birthdayTV.setOnClickListener(this);
		rootView.findViewById(R.id.form_submit).setOnClickListener(this);

		application = (StuApplication) getActivity().getApplication();
		mQueue = Volley.newRequestQueue(getActivity());
		nameET.setText(application.getLoginUser().getName());
		UserDetail detail = application.getUserDetail();
		if (detail != null) {
			// A null sex leaves the spinner at its default item.
			if (detail.getSex() != null) {
				sexSpinner.setSelection(detail.getSex());
			}
			setBirthday(detail.getBirthday());
			trueNameET.setText(detail.getTrueName());
			qqET.setText(detail.getQqNO());
			introET.setText(detail.getBrifIntrodction());
		}
		return rootView;
	}

	private void setBirthday(Date date) {
		birthday = date;
		// A null date clears the text instead of formatting.
		birthdayTV.setText(date == null ? null : FormatUtils.dateFormat(date));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edit_user_birthday) {
			// The picker opens on today when no birthday is set yet.
			Calendar c = Calendar.getInstance();
			if (birthday != null) {
				c.setTime(birthday);
			}
			DatePickerDialog picker = new DatePickerDialog(new android.app.DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					Calendar date = Calendar.getInstance();
					// clear() zeroes the time fields, so the stored date is midnight of the picked
					// day rather than carrying the current clock time.
					date.clear();
					// DatePicker and Calendar both count months from zero, so the month passes
					// through unchanged.
					date.set(year, month, day);
					setBirthday(date.getTime());
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			picker.setTitle(getString(R.string.edit_user_birthday));
			// Future dates cannot be picked.
			picker.setMaxDate(System.currentTimeMillis());
			picker.show(getChildFragmentManager().beginTransaction(), TAG);
		} else {
			save();
		}
	}

	private void save() {
		final String name = nameET.getText().toString().trim();
		// The name is the only required field; the other fields may be sent as empty strings.
		if (name.length() == 0) {
			UIUtils.showToast(getActivity(), R.string.form_incomplete);
			nameET.requestFocus();
			return;
		}
		Map<String, Object> detail = new HashMap<String, Object>();
		// The spinner position is the sex index, for example 1 for the second entry.
		detail.put("sex", sexSpinner.getSelectedItemPosition());
		detail.put("birthday", birthday);
		detail.put("trueName", trueNameET.getText().toString().trim());
		detail.put("qqNO", qqET.getText().toString().trim());
		detail.put("brifIntrodction", introET.getText().toString().trim());
		final User user = application.getLoginUser();
		send("UserDetail/update.action", detail, new Response.Listener<Json>() {
			@Override
			public void onResponse(Json json) {
				// The cached detail is replaced with the server's copy before the name step.
				application.setUserDetail(JSON.parseObject(json.getObj().toString(), UserDetail.class));
				// When the name is unchanged, the save ends after one request; otherwise a second
				// request sends only {"name":…}.
				if (name.equals(user.getName())) {
					done();
					return;
				}
				send("User/updatePart.action", Collections.<String, Object> singletonMap("name", name),
						new Response.Listener<Json>() {
							@Override
							public void onResponse(Json json) {
								// The local name changes only after the server confirms it.
								user.setName(name);
								application.setUser(user);
								done();
							}
						});
			}
		});
		// The dialog is created after send has queued the request; this works because Volley
		// delivers replies on the main thread after this method returns.
		dialog = new LoadingDialog(getString(R.string.form_saving));
		dialog.show(getChildFragmentManager().beginTransaction(), TAG);
	}

	/**
	 * 以用户 id 和 jsonStr 请求，成功时交给 next，否则提示
	 */
	private void send(String path, Map<String, Object> map, final Response.Listener<Json> next) {
		Uri.Builder builder = Uri.parse("http://api.shop.example:8090/AppServer2/" + path).buildUpon();
		builder.appendQueryParameter("id", String.valueOf(application.getLoginUser().getId()));
		builder.appendQueryParameter("jsonStr", FormatUtils.getJSONString(map));
		FixedJsonRequest request = new FixedJsonRequest(Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, "response : " + response);
						Json json = JSON.parseObject(response.toString(), Json.class);
						// On success, next must finish the flow itself, either through done or by
						// chaining another send.
						if (json.isSuccess()) {
							next.onResponse(json);
						} else {
							// When the name step fails, the profile step has already been saved
							// and cached, and is not rolled back.
							dialog.dismiss();
							UIUtils.showToast(getActivity(), R.string.form_save_error);
						}
					}
				}, new VolleyErrorAdapter(getActivity()) {
					@Override
					protected void onOccurError(VolleyError error) {
						super.onOccurError(error);
						dialog.dismiss();
					}
				});
		request.setTag(TAG);
		request.setTimeOut(10000, 0);
		mQueue.add(request);
	}

	// 由服务重取资料，个人信息页收到广播后显示
	private void done() {
		dialog.dismiss();
		UIUtils.showToast(getActivity(), R.string.form_saved);
		Intent intent = new Intent(getActivity(), InitUserService.class);
		// Only the detail is refetched, because a changed name was already written to the local
		// user.
		intent.putExtra("StartServiceFor", InitUserService.TASK_REQUEST_USER_DETAIL);
		getActivity().startService(intent);
		getActivity().finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.cancelAll(TAG);
		}
	}
}
