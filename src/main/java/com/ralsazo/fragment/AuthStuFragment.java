/*
 * Collects three required text fields and sends them as a JSON string, with the user id and
 * verification type, to the authenticate action. On success it stores the returned verification
 * status on the logged-in user. Subclasses set layout, type and keys in their constructor, before
 * onCreateView reads them. A loading dialog covers the request, both reply paths dismiss it, and
 * onDestroy cancels anything still queued under TAG. After a success it asks InitUserService to
 * refetch the user and the detail, then closes the host activity.
 */
package com.ralsazo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.entity.User;
import com.ralsazo.model.Json;
import com.ralsazo.service.InitUserService;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 学生认证申请表；提交后用户进入审核中。AuthSellerFragment 换表单与类型
 */
public class AuthStuFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "AuthFragment";
	/**
	 * Every form layout must contain these three ids. keys is read with the same index, so it
	 * needs at least three entries, in the same order.
	 */
	private static final int[] FIELD_IDS = { R.id.auth_field_1, R.id.auth_field_2, R.id.auth_field_3 };

	// 表单布局、认证类型（1 学生，2 商家）和各栏在 jsonStr 中的键
	protected int layout = R.layout.fragment_auth_stu;
	protected int type = 1;
	protected String[] keys = { "trueName", "school", "stuNo" };

	/**
	 * Filled in onCreateView, which must run before onClick.
	 */
	private EditText[] fields = new EditText[FIELD_IDS.length];
	private RequestQueue mQueue;
	private LoadingDialog dialog;

	public static Fragment getInstance() {
		return new AuthStuFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(layout, container, false);
		for (int i = 0; i < FIELD_IDS.length; i++) {
			fields[i] = (EditText) rootView.findViewById(FIELD_IDS[i]);
		}
		rootView.findViewById(R.id.form_submit).setOnClickListener(this);
		mQueue = Volley.newRequestQueue(getActivity());
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i++) {
			String text = fields[i].getText().toString().trim();
			// The first blank field, after trimming, stops the submit and takes focus, and no
			// request is sent.
			if (text.length() == 0) {
				UIUtils.showToast(getActivity(), R.string.form_incomplete);
				fields[i].requestFocus();
				return;
			}
			form.put(keys[i], text);
		}
		final StuApplication application = (StuApplication) getActivity().getApplication();
		final User user = application.getLoginUser();
		Uri.Builder builder = Uri.parse("http://api.shop.example:8090/AppServer2/User/authenticate.action").buildUpon();
		builder.appendQueryParameter("id", String.valueOf(user.getId()));
		builder.appendQueryParameter("type", String.valueOf(type));
		// For the student form this gives a string such as {"trueName":…,"school":…,"stuNo":…}
		// built from the trimmed texts.
		builder.appendQueryParameter("jsonStr", FormatUtils.getJSONString(form));
		FixedJsonRequest request = new FixedJsonRequest(Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, "response : " + response);
						dialog.dismiss();
						Json json = JSON.parseObject(response.toString(), Json.class);
						if (!json.isSuccess()) {
							Toast.makeText(getActivity(), json.getMessage() == null ? getString(R.string.form_save_error)
									: json.getMessage(), Toast.LENGTH_SHORT).show();
							return;
						}
						// Only isVerify is taken from the returned object. setUser then rewrites
						// the stored copy of the local user.
						user.setIsVerify(JSON.parseObject(json.getObj().toString(), User.class).getIsVerify());
						application.setUser(user);
						UIUtils.showToast(getActivity(), R.string.auth_submitted);
						// 重取用户；重取资料的广播让个人信息页重画
						Intent intent = new Intent(getActivity(), InitUserService.class);
						intent.putExtra("StartServiceFor",
								InitUserService.TASK_UPDATE_USER | InitUserService.TASK_REQUEST_USER_DETAIL);
						getActivity().startService(intent);
						getActivity().finish();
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
		// The dialog is created after the request is queued. Volley delivers replies on the main
		// thread, so neither listener can run before this handler returns and dialog is set.
		dialog = new LoadingDialog(getString(R.string.form_saving));
		dialog.show(getChildFragmentManager().beginTransaction(), TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.cancelAll(TAG);
		}
	}
}
