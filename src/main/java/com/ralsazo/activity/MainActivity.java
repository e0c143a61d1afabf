/*
 * Start screen with two pages, home and the user's info, in a ViewPager whose selected page is
 * remembered in preferences. On creation it starts InitUserService to log in with the saved
 * account and registers for city, locate-request and login-succeed broadcasts. The options menu
 * shows the city, login or logout, and a refresh action on the info page; items needing a login
 * lead to LoginActivity when logged out. Locating binds LocationService until one result arrives.
 * The stopped flag links onStop, the receiver and onResumeFragments so the info page is rebuilt
 * only when a fragment transaction may be committed.
 */
package com.ralsazo.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralsazo.entity.OubaArea;
import com.ralsazo.fragment.HomeFragment;
import com.ralsazo.fragment.MeInfoFragment;
import com.ralsazo.service.InitUserService;
import com.ralsazo.service.LocationService;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.SharedPreferUtils;
import com.ralsazo.util.ui.ImmersionActivity;
import com.ralsazo.util.ui.UIUtils;

/**
 * 启动界面：主页和个人信息两页，菜单通往各功能
 */
public class MainActivity extends ImmersionActivity {

	/**
	 * Used both to register the receiver and to send the logout broadcast, so only holders of it
	 * send or receive these.
	 */
	private static final String PERMISSION = "com.ralsazo.RECV_BROADCAST";

	private StuApplication app;
	private ViewPager viewPager;
	private BroadcastReceiver receiver;
	/**
	 * Non-null while bound to LocationService; locate and unbindLocation check it to avoid binding
	 * or unbinding twice.
	 */
	private ServiceConnection locationConn;
	/**
	 * Set in instantiateItem, so it also points at a page the FragmentManager restored, for which
	 * getItem is not called.
	 */
	private MeInfoFragment meInfoFragment;
	/**
	 * True from onStop until the next onResumeFragments.
	 */
	private boolean stopped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusColor(getResources().getColor(R.color.immersionColor));
		setContentView(R.layout.activity_main);
		actionBar.setDisplayHomeAsUpEnabled(false); // 启动界面，无返回
		app = (StuApplication) getApplication();

		viewPager = (ViewPager) findViewById(R.id.main_pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// With two pages, 0 is home and any other position the info page.
				return position == 0 ? new HomeFragment() : new MeInfoFragment();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Super returns the fragment the manager already holds for this page, and only
				// otherwise calls getItem.
				Object item = super.instantiateItem(container, position);
				if (position == 1) {
					meInfoFragment = (MeInfoFragment) item; // 新建的或恢复的个人信息页
				}
				return item;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		// Reopens the page last selected, which the listener below saves.
		viewPager.setCurrentItem(SharedPreferUtils.getHomeIndex(this));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				SharedPreferUtils.updateHomeIndex(MainActivity.this, position);
				// The menu depends on the page, since refresh is shown only on page 1.
				supportInvalidateOptionsMenu();
			}
		});

		// 用保存的账号登录
		Intent intent = new Intent(this, InitUserService.class);
		intent.putExtra("StartServiceFor", InitUserService.TASK_LOGIN);
		startService(intent);

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A locate request starts locating; the city and login actions refresh the menu's
				// city and login items.
				if (ChooseCityActivity.ACTION_UPDATE_LOCATED_REQUEST.equals(intent.getAction())) {
					locate();
				} else {
					supportInvalidateOptionsMenu();
					// While stopped a fragment commit could fail after state is saved, so the
					// rebuild waits for onResumeFragments.
					if (!stopped && InitUserService.ACTION_LOGIN_SUCCEED.equals(intent.getAction())) {
						showUser(); // 个人信息页建于登录之前
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(ChooseCityActivity.ACTION_UPDATE_LOCATED_CITY);
		filter.addAction(ChooseCityActivity.ACTION_UPDATE_LOCATED_REQUEST);
		filter.addAction(InitUserService.ACTION_LOGIN_SUCCEED);
		registerReceiver(receiver, filter, PERMISSION, null);

		// 第一次启动时定位所在城市
		if (SharedPreferUtils.isFirst(this)) {
			locate();
			SharedPreferUtils.setIsFirst(this, false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true; // 停止后不能提交界面事务
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// 从登录、编辑资料等界面回来：个人信息页在其停止时收不到广播，重建以显示当前用户
		if (stopped) {
			stopped = false;
			showUser();
		}
	}

	/** 重建个人信息页的界面 */
	private void showUser() {
		// Detach then attach makes the fragment recreate its view for the current user; skipped
		// until the pager has added it.
		if (meInfoFragment != null && meInfoFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().detach(meInfoFragment).attach(meInfoFragment).commit();
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinding here ends a locate still in progress when the activity closes.
		unregisterReceiver(receiver);
		unbindLocation();
		super.onDestroy();
	}

	/** 绑定定位服务，定位结果到达后解绑 */
	private void locate() {
		// A bind is already pending, so repeated requests share it.
		if (locationConn != null) {
			return;
		}
		locationConn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				((LocationService.LocationBindr) service).getService().setOnLocatedListener(
						new LocationService.onLocatedListener() {

							@Override
							public void onLocated(OubaArea oubaArea, String district) {
								// Stores city and district on the application, refreshes the menu
								// to show the city, and unbinds, so one result ends the bind.
								app.setCity(oubaArea);
								app.setDistrict(district);
								supportInvalidateOptionsMenu();
								unbindLocation();
							}

							@Override
							public void onLocatedFailure() {
								UIUtils.showToast(MainActivity.this, R.string.located_failure);
								unbindLocation();
							}
						});
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// BIND_AUTO_CREATE creates the service if needed; the listener is set only once it
		// connects.
		bindService(new Intent(this, LocationService.class), locationConn, BIND_AUTO_CREATE);
	}

	private void unbindLocation() {
		if (locationConn != null) {
			unbindService(locationConn);
			locationConn = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		OubaArea city = app.getCity();
		// Shows the locate label until a city is known.
		menu.findItem(R.id.action_city).setTitle(
				city == null ? getString(R.string.action_located) : city.toString());
		MenuItem refresh = menu.findItem(R.id.action_refresh);
		// Refresh is visible only on the info page.
		refresh.setVisible(viewPager.getCurrentItem() == 1);
		refresh.getActionView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh needs a login; logged out, it opens LoginActivity instead.
				if (app.isLogin()) {
					meInfoFragment.refreash(v);
				} else {
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}
			}
		});
		menu.findItem(R.id.action_login).setVisible(!app.isLogin());
		menu.findItem(R.id.action_logout).setVisible(app.isLogin());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.action_city:
			intent = new Intent(this, ChooseCityActivity.class);
			break;
		case R.id.action_version:
			intent = new Intent(this, VersionInfoActivity.class);
			break;
		case R.id.action_about:
			intent = new Intent(this, AboutActivity.class);
			break;
		case R.id.action_privacy:
			intent = new Intent(this, PrivacyActivity.class);
			break;
		case R.id.action_login:
			intent = new Intent(this, LoginActivity.class);
			break;
		case R.id.action_logout:
			logout();
			return true;
		default:
			// Other items go through userIntent; null means the item isn't one of these, so super
			// handles it.
			intent = userIntent(item.getItemId());
			if (intent == null) {
				return super.onOptionsItemSelected(item);
			}
			// When logged out, the chosen screen is replaced by login, and the choice isn't kept.
			if (!app.isLogin()) {
				intent = new Intent(this, LoginActivity.class);
			}
		}
		startActivity(intent);
		return true;
	}

	/** 需要登录的界面 */
	private Intent userIntent(int id) {
		switch (id) {
		case R.id.action_publish_part:
			return typed(PublishActivity.class, PublishActivity.KEY_PUBLISH_TYPE, PublishActivity.TYPE_PART);
		case R.id.action_publish_second:
			return typed(PublishActivity.class, PublishActivity.KEY_PUBLISH_TYPE, PublishActivity.TYPE_SECOND);
		case R.id.action_history_part:
			return typed(HistoryActivity.class, HistoryActivity.KEY_HISTORY_TYPE, HistoryActivity.TYPE_PART);
		case R.id.action_history_second:
			return typed(HistoryActivity.class, HistoryActivity.KEY_HISTORY_TYPE, HistoryActivity.TYPE_SECOND);
		case R.id.action_collect_part:
			return typed(CollectActivity.class, CollectActivity.KEY_COLLECT_TYPE, CollectActivity.TYPE_PART);
		case R.id.action_collect_second:
			return typed(CollectActivity.class, CollectActivity.KEY_COLLECT_TYPE, CollectActivity.TYPE_SECOND);
		case R.id.action_edit_user:
			return new Intent(this, EditUserActivity.class);
		case R.id.action_auth_stu:
			return new Intent(this, AuthenticationActivity.class).putExtra(
					AuthenticationActivity.KEY_AUTHENTICATION_TYPE, AuthenticationActivity.TYPE_STU);
		case R.id.action_auth_merchant:
			return new Intent(this, AuthenticationActivity.class).putExtra(
					AuthenticationActivity.KEY_AUTHENTICATION_TYPE, AuthenticationActivity.TYPE_MERCHANT);
		case R.id.action_shave:
			return new Intent(this, ShaveActivity.class);
		default:
			return null;
		}
	}

	private Intent typed(Class<?> cls, String key, int type) {
		return new Intent(this, cls).putExtra(key, type);
	}

	/** 退出登录：忘记保存的账号并通知各界面 */
	private void logout() {
		// Forgets the saved account, clears the application's user, tells other screens by
		// broadcast, then updates the menu and info page here.
		SharedPreferUtils.forgetAccount(this);
		app.setUser(null);
		sendBroadcast(new Intent(InitUserService.ACTION_LOGIN_OUT), PERMISSION);
		supportInvalidateOptionsMenu();
		showUser();
	}
}
