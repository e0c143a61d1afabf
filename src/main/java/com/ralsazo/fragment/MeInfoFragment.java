/*
 * Shows the logged-in user's profile: the avatar as background of a header layout and a read-only
 * list of labelled fields. onCreate builds a Volley queue with a disk bitmap cache for the avatar,
 * and a receiver for the outcome of user-detail loading. onCreateView fills the list from the
 * application's stored User and UserDetail when logged in. refreash starts InitUserService, spins
 * the given view and shows a loading dialog; the receiver then stops both and either refills the
 * list from the application or shows an error toast. The receiver is registered in onResume and
 * unregistered in onStop.
 */
package com.ralsazo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralsazo.adapter.UserInfoAdapter;
import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.entity.User;
import com.ralsazo.entity.UserDetail;
import com.ralsazo.model.UserInfo;
import com.ralsazo.service.InitUserService;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.DiskBitmapCache;
import com.ralsazo.volleyTool.UserPhotoImageListener;

import java.util.ArrayList;

/**
 * 个人信息界面，只用于登录后显示
 */
public class MeInfoFragment extends Fragment {

	private StuApplication application;
	private ScrollView viewContainer;
	private ListView mlListView;
	/**
	 * Header layout handed to UserPhotoImageListener, which puts the loaded avatar on it.
	 */
	private RelativeLayout item;// 背景设置用户头像
	private ImageLoader imageLoader;
	private static final String TAG = "MeInfoFragment";
	private RequestQueue mQueue;
	private String[] sexStr;
	/**
	 * Set in refreash so the receiver can stop its spin animation.
	 */
	private View refreshView;// 点击刷新按钮的对象，以便停止动画
	/**
	 * Non-null only after the first refresh; dismissed when any result broadcast arrives.
	 */
	private LoadingDialog dialog;
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;

	public static Fragment getInstance() {
		return new MeInfoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (StuApplication) getActivity().getApplication();
		mQueue = Volley.newRequestQueue(getActivity());
		// Avatar images go through a disk-backed cache in the app cache directory.
		DiskBitmapCache diskCache = new DiskBitmapCache(getActivity()
				.getCacheDir(), 10);
		imageLoader = new ImageLoader(mQueue, diskCache);
		sexStr = getResources().getStringArray(R.array.sex_choice_array);
		// 接收用户信息获取结果的广播
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Runs before the action check, so the spinner and dialog stop on success and
				// failure alike.
				if (refreshView != null)
					refreshView.clearAnimation();
				if (dialog != null)
					dialog.dismiss();
				if ("com.ralsazo.Service.getUserDetail".equals(action)) {
					// The success broadcast carries no data here; the list is rebuilt from what
					// the application now holds.
					setUserDate(application.getLoginUser(),
							application.getUserDetail());
				} else if ("com.ralsazo.Service.getUserDetailFailure".equals(action)) {
					UIUtils.showToast(getActivity(), R.string.error_get_data_error);
				}
			}
		};
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralsazo.Service.getUserDetail");
		intentFilter.addAction("com.ralsazo.Service.getUserDetailFailure");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_me_info, container,
				false);
		viewContainer = (ScrollView) rootView
				.findViewById(R.id.me_info_container);
		item = (RelativeLayout) rootView.findViewById(R.id.Re_me_info_imge);
		mlListView = (ListView) rootView.findViewById(R.id.Lv_me_info);
		// When logged out, neither avatar nor list is filled.
		if (application.isLogin()) {
			User user = application.getLoginUser();
			UserDetail userDetail = application.getUserDetail();
			requestUserPhoto(user.getPhotoPath());
			setUserDate(user, userDetail);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With this permission argument, only broadcasters holding it can deliver to the receiver.
		getActivity().registerReceiver(receiver, intentFilter,
				"com.ralsazo.RECV_BROADCAST", null);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with registration in onResume; no result broadcasts arrive while the fragment is
		// stopped.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	/**
	 * 刷新按钮点击函数，供Activity调用
	 */
	public void refreash(View actionView) {
		// Kept so the receiver can clear the animation when the result arrives.
		refreshView = actionView;
		// 开启服务启动相应任务
		Intent intent = new Intent(getActivity(), InitUserService.class);
		intent.putExtra("StartServiceFor", InitUserService.TASK_REQUEST_USER_DETAIL);
		getActivity().startService(intent);
		// 开启动画效果
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_refresh);
		actionView.startAnimation(anim);
		// 创建加载提示框
		dialog = new LoadingDialog(getString(R.string.dialog_loading));
		dialog.setOnBackPressedListener(new LoadingDialog.OnBackPressedListener() {

			@Override
			public void onBackPressed() {
				// Back only closes the dialog; the service is not stopped here, so a later result
				// broadcast still refreshes the list.
				dialog.dismiss();
				mQueue.cancelAll(TAG);
			}
		});
		// Using the child fragment manager ties the dialog to this fragment.
		FragmentTransaction ft = getChildFragmentManager()
				.beginTransaction();
		dialog.show(ft, TAG);
	}

	/**
	 * 请求用户的头像
	 */
	private void requestUserPhoto(String photoPath) {
		// A null or empty path sends no request, leaving the header background unchanged.
		if (photoPath != null && photoPath.length() > 0) {
			String imgUrl = "http://app.shop.example:8090/AppServer2/upload/user/avatar/" + photoPath;
			imageLoader.get(imgUrl,
					new UserPhotoImageListener(item, getActivity()));
		}
	}

	/**
	 * 用请求到的数据填充ListView
	 */
	private void setUserDate(User user, UserDetail userDetail) {
		UserInfoAdapter mAdapter;
		ArrayList<UserInfo> mlList = new ArrayList<UserInfo>();

		// Each row is added only when its value is present, in a fixed order: nickname, points,
		// verification, sex, birthday, phone, real name, email, QQ, introduction.
		if (user.getName() != null && !"".equals(user.getName())) {
			UserInfo mInfo = new UserInfo("昵称", user.getName());
			mlList.add(mInfo);
		}
		if (user.getPoints() != null) {
			UserInfo mInfo = new UserInfo("积分", user.getPoints() + "");
			mlList.add(mInfo);
		}
		if (user.getIsVerify() != null) {
			String[] verify = getResources().getStringArray(
					R.array.verify_choice_array);
			// Verification status is an index into verify_choice_array; sex below works the same
			// way, so a value of 1 picks each array's second entry.
			UserInfo mInfo = new UserInfo("认证情况", verify[user.getIsVerify()]);
			mlList.add(mInfo);
		}
		sexStr = getResources().getStringArray(R.array.sex_choice_array);
		if (userDetail != null && userDetail.getSex() != null) {
			UserInfo mInfo = new UserInfo("性别", sexStr[userDetail.getSex()]);
			mlList.add(mInfo);
		}
		if (userDetail != null && userDetail.getBirthday() != null) {
			UserInfo mInfo = new UserInfo("出生日期", FormatUtils
					.dateFormat(userDetail.getBirthday()));
			mlList.add(mInfo);
		}
		// Phone is read from User but listed only when UserDetail exists.
		if (userDetail != null && user.getPhone() != null
				&& !"".equals(user.getPhone())) {
			UserInfo mInfo = new UserInfo("电话号码", user.getPhone());
			mlList.add(mInfo);
		}
		if (userDetail != null && userDetail.getTrueName() != null
				&& !"".equals(userDetail.getTrueName())) {
			UserInfo mInfo = new UserInfo("真实姓名", userDetail.getTrueName());
			mlList.add(mInfo);
		}
		if (user.getEmail() != null && !"".equals(user.getEmail())) {
			UserInfo mInfo = new UserInfo("邮箱", user.getEmail());
			mlList.add(mInfo);
		}
		if (userDetail != null && userDetail.getQqNO() != null
				&& !"".equals(userDetail.getQqNO())) {
			UserInfo mInfo = new UserInfo("QQ", userDetail.getQqNO());
			mlList.add(mInfo);
		}
		if (userDetail != null && userDetail.getBrifIntrodction() != null
				&& !"".equals(userDetail.getBrifIntrodction())) {
			UserInfo mInfo = new UserInfo("个人简介", userDetail.getBrifIntrodction());
			mlList.add(mInfo);
		}
		mAdapter = new UserInfoAdapter(mlList, getActivity());
		// Rows are display-only; the list sits inside viewContainer, which does the scrolling.
		mlListView.setEnabled(false);
		mlListView.setAdapter(mAdapter);
		// Returns to the top after each refill.
		viewContainer.scrollTo(0, 0);// 滚动回顶部
	}
}
