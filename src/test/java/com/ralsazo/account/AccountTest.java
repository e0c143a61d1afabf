/*
 * Robolectric tests that drive the account screens against the Backend test server: phone and
 * email login, failed logins, the profile rows on MainActivity, editing, student authentication,
 * and InitUserService's timing rules for fetching the detail and binding the push channel.
 * Robolectric only records started services, so tests take the queued intents from the shadow
 * application and run them with runStartedServices. Backend.waitFor waits for a condition while
 * requests finish, and idle advances the main looper. Server tables are read and edited through
 * Backend.store, and users are picked by index in its users table.
 */
package com.ralsazo.account;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralsazo.activity.AuthenticationActivity;
import com.ralsazo.activity.EditUserActivity;
import com.ralsazo.activity.LoginActivity;
import com.ralsazo.activity.MainActivity;
import com.ralsazo.db.UserProvider;
import com.ralsazo.entity.User;
import com.ralsazo.entity.UserDetail;
import com.ralsazo.model.UserInfo;
import com.ralsazo.push.util.PushUtil;
import com.ralsazo.service.InitUserService;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.testutil.Backend;
import com.ralsazo.testutil.LocationHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in, profile, edit, authentication, and the rules of InitUserService they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * One day in milliseconds, 86,400,000; 11 * DAY puts a stored time past the ten-day limit the
	 * tests expect.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final StuApplication app = (StuApplication) RuntimeEnvironment.getApplication();
	/**
	 * Kept so tearDown can pause and stop the main page a test started.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		// Started before each test; the tests read and change its store tables.
		Backend.start();
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop(); // not destroyed: a late answer to its requests still finds the page
		}
	}

	/**
	 * Phone login as the first users row (id 1), then a prefilled second login page, then an email
	 * login as the second row (id 2).
	 */
	@Test
	public void logInByPhoneThenByEmailStartingFromTheLastAccount() throws Exception {
		LoginActivity login = logIn("13800138000", "123456");
		Backend.waitFor(login::isFinishing);
		assertEquals(1, app.getLoginUser().getId().intValue());

		// Clearing the user without logging out keeps the saved account, so the new login page is
		// expected to prefill it.
		app.setUser(null);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final AutoCompleteTextView account = (AutoCompleteTextView) login.findViewById(R.id.login_account);
		assertEquals("13800138000", account.getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		// A typed prefix should offer the one saved account as a suggestion.
		account.setText("1380");
		Backend.waitFor(() -> account.getAdapter().getCount() == 1);

		login = logIn("lihua@mail.example", "123456");
		Backend.waitFor(login::isFinishing);
		assertEquals(2, app.getLoginUser().getId().intValue());
	}

	/**
	 * A wrong password shows a fixed text, while an unknown account shows the login_error
	 * resource; neither saves credentials or logs in.
	 */
	@Test
	public void wrongPasswordOrUnknownAccountStaysLoggedOut() throws Exception {
		LoginActivity login = logIn("13800138000", "654321");
		Backend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(prefs().getString("userName", null));
		login = logIn("xiaoming", "123456");
		// No request is waited for, so one looper run must be enough to show the error.
		idle();
		assertNull(prefs().getString("userPwd", null));
		assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(app.isLogin());
	}

	@Test
	public void savedAccountLogsInAtStartAndFillsTheProfile() throws Exception {
		LoginActivity login = logIn("13800138000", "123456");
		// Also waits for the detail, which is saved and reused below.
		Backend.waitFor(() -> login.isFinishing() && app.getUserDetail() != null);
		UserDetail detail = app.getUserDetail();
		app.setUser(null); // a new start: nobody logged in, the account and a fresh detail saved
		app.setUserDetail(detail);
		// Served before each MainActivity start in these tests.
		LocationHost.serve();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// The start-up services include the automatic login that fills the profile.
		runStartedServices();
		Backend.waitFor(() -> profile(main.get()).contains("昵称 小明"));
	}

	@Test
	public void profileShowsTheUsersRows() {
		// First users row with its detail, set directly without a login request.
		loggedInAs(0);
		// Rows read as "key value", matching what profile builds.
		List<String> rows = profile(startMain());
		assertTrue(rows.containsAll(java.util.Arrays.asList("昵称 小明", "积分 120", "认证情况 已认证学生",
				"性别 男", "电话号码 13800138000", "真实姓名 王小明", "QQ 10001")));
	}

	@Test
	public void profilePageFollowsLoginAndLogout() throws Exception {
		MainActivity m = startMain();
		// Logged out, the profile list has no rows.
		assertTrue(profile(m).isEmpty());
		// The main page goes to the background while login is in front, as on a device.
		main.pause().stop();
		LoginActivity login = logIn("13800138000", "123456");
		Backend.waitFor(login::isFinishing);
		runStartedServices();
		Backend.waitFor(() -> app.getUserDetail() != null); // as a user waits for the profile to fill
		idle();
		// Coming back to the front is when the page is expected to show the new profile.
		main.restart().start().resume();
		idle();
		assertTrue(profile(m).containsAll(java.util.Arrays.asList("昵称 小明", "真实姓名 王小明")));
		// Logout from the menu must empty the rows at once.
		shadowOf(m).clickMenuItem(R.id.action_logout);
		idle();
		assertTrue(profile(m).isEmpty());
	}

	@Test
	public void editReachesServerAndProfile() throws Exception {
		loggedInAs(0);
		final MainActivity m = startMain();
		// The edit screen works on the user set by loggedInAs.
		final EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.edit_user_name)).setText("大明");
		((EditText) edit.findViewById(R.id.edit_user_qq)).setText("12345");
		edit.findViewById(R.id.form_submit).performClick();
		Backend.waitFor(edit::isFinishing);
		// The name lands in users and the QQ number in userDetails, while the untouched true name
		// must survive the edit.
		assertEquals("大明", table("users").getJSONObject(0).getString("name"));
		assertEquals("12345", table("userDetails").getJSONObject(0).getString("qqNO"));
		assertEquals("王小明", table("userDetails").getJSONObject(0).getString("trueName"));
		// Runs the services the edit started, so the main page refreshes.
		runStartedServices();
		Backend.waitFor(() -> profile(m).contains("昵称 大明") && profile(m).contains("QQ 12345"));
	}

	@Test
	public void studentApplicationPutsUserUnderReview() throws Exception {
		// Third users row, id 3, as the application's uId confirms.
		loggedInAs(2);
		final MainActivity m = startMain();
		Intent intent = new Intent(app, AuthenticationActivity.class).putExtra(
				AuthenticationActivity.KEY_AUTHENTICATION_TYPE, AuthenticationActivity.TYPE_STU);
		final AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
		// The fields get 值0, 值1 and 值2 in order.
		int[] fields = { R.id.auth_field_1, R.id.auth_field_2, R.id.auth_field_3 };
		for (int i = 0; i < fields.length; i++) {
			((EditText) auth.findViewById(fields[i])).setText("值" + i);
		}
		auth.findViewById(R.id.form_submit).performClick();
		Backend.waitFor(auth::isFinishing);
		// isVerify 1 is the value the profile shows as 审核中.
		assertEquals(1, table("users").getJSONObject(2).getIntValue("isVerify"));
		JSONObject application = table("auths").getJSONObject(0);
		assertEquals(3, application.getIntValue("uId"));
		assertEquals(1, application.getIntValue("type"));
		// The second field is stored under school, so the order of the form fields matters.
		assertEquals("值1", application.getJSONObject("form").getString("school"));
		runStartedServices();
		Backend.waitFor(() -> profile(m).contains("认证情况 审核中"));
	}

	@Test
	public void detailIsFetchedWhenMissingOrTenDaysOld() throws Exception {
		loggedInAs(0);
		// The first run has no stored update time and must fetch, signalled by the broadcast.
		startService(InitUserService.TASK_LOGIN);
		Backend.waitFor(() -> sent(InitUserService.ACTION_GET_USER_DETAIL));
		assertEquals("王小明", app.getUserDetail().getTrueName());

		// Cleared so the next check sees only new broadcasts.
		shadowOf(app).clearBroadcastIntents();
		startService(InitUserService.TASK_LOGIN);
		// With no request expected there is nothing to wait for, so the test sleeps and idles
		// before checking that none was sent.
		Thread.sleep(300);
		idle();
		assertFalse(sent(InitUserService.ACTION_GET_USER_DETAIL));

		// Backdated 11 days, past the ten-day limit, so the next run must fetch again.
		prefs().edit().putLong("detail_update_time", System.currentTimeMillis() - 11 * DAY).apply();
		startService(InitUserService.TASK_LOGIN);
		Backend.waitFor(() -> sent(InitUserService.ACTION_GET_USER_DETAIL));
	}

	@Test
	public void pushChannelIsBoundPerUserAndChannelAndRenewedAfterTenDays() throws Exception {
		// The same object the server writes bindings into, keyed by user id, so later checks see
		// its writes.
		final JSONObject bindings = Backend.store().getJSONObject("pushBindings");
		loggedInAs(0);
		startService(InitUserService.TASK_BIND_PUSH_CHANNEL_ID);
		// The locally saved channel id marks the binding as done.
		Backend.waitFor(() -> prefs().getString("channel_Id", null) != null);
		assertEquals(PushUtil.getChannelId(app), bindings.getString("1"));

		// Emptied so a skipped second bind shows as still empty.
		bindings.clear();
		startService(InitUserService.TASK_BIND_PUSH_CHANNEL_ID);
		Thread.sleep(300);
		idle();
		assertTrue(bindings.isEmpty());

		// bind_date backdated past ten days forces a rebind.
		prefs().edit().putLong("bind_date", System.currentTimeMillis() - 11 * DAY).apply();
		startService(InitUserService.TASK_BIND_PUSH_CHANNEL_ID);
		Backend.waitFor(() -> bindings.containsKey("1"));

		// A different user must bind at once even though the date is fresh.
		loggedInAs(1);
		startService(InitUserService.TASK_BIND_PUSH_CHANNEL_ID);
		Backend.waitFor(() -> bindings.containsKey("2"));
	}

	@Test
	public void detailRetryEndsWithTheService() throws Exception {
		loggedInAs(0);
		table("userDetails").clear(); // the detail request fails, a retry is set for 5 s later
		List<Throwable> crashes = new ArrayList<>();
		// Catches exceptions from any thread, such as a timer firing after the service is gone.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// Threads alive now, so the retry timer is a thread not in this set.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<InitUserService> service = Robolectric.buildService(
				InitUserService.class, new Intent(app, InitUserService.class).putExtra("StartServiceFor",
						InitUserService.TASK_LOGIN)).create().startCommand(0, 1);
		Backend.waitFor(() -> retryTimer(before) != null);
		Thread timer = retryTimer(before);
		// Destroying the service must stop the timer and end its thread.
		service.destroy();
		Backend.waitFor(() -> !timer.isAlive());
		Thread.setDefaultUncaughtExceptionHandler(null);
		// Comparing with an empty list prints any crash in the failure message.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	/**
	 * java.util.Timer names its thread "Timer-" plus a number by default, which is how the retry
	 * timer is found among threads started after the snapshot.
	 */
	private static Thread retryTimer(Set<Thread> before) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Timer-")) return t;
		}
		return null;
	}

	@Test
	public void serverUsersSurviveTheProviderRoundTrip() {
		for (int i = 0; i < table("users").size(); i++) {
			User user = table("users").getObject(i, User.class);
			app.setUser(user);
			User back = UserProvider.toUser(app.getContentResolver().query(UserProvider.CONTENT_URI,
					null, null, null, null)).get(0);
			assertEquals(JSON.toJSONString(user), JSON.toJSONString(back));
		}
	}

	/**
	 * Opens a fresh login page, types both fields, taps log in and runs the services the tap
	 * started; callers wait for the outcome themselves.
	 */
	private LoginActivity logIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		runStartedServices();
		return login;
	}

	/**
	 * Detail rows are matched to users by index; a users index beyond userDetails gets no detail.
	 */
	private void loggedInAs(int index) {
		app.setUser(table("users").getObject(index, User.class));
		app.setUserDetail(index < table("userDetails").size()
				? table("userDetails").getObject(index, UserDetail.class) : null);
	}

	/**
	 * Starts MainActivity, drops the services it queued without running them, and idles so the
	 * page settles.
	 */
	private MainActivity startMain() {
		LocationHost.serve();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Each call removes one queued intent, so the empty body discards them all.
		while (shadowOf(app).getNextStartedService() != null) {
			// its own start-up services, not under test here
		}
		idle();
		return main.get();
	}

	private void startService(int task) {
		app.startService(new Intent(app, InitUserService.class).putExtra("StartServiceFor", task));
		runStartedServices();
	}

	/**
	 * Runs queued services until the queue is empty, including any a running service starts; each
	 * class comes from the intent's component name, and an unknown class fails the test.
	 */
	@SuppressWarnings("unchecked")
	private void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Checks the broadcasts recorded since the last clear for the action.
	 */
	private boolean sent(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) return true;
		}
		return false;
	}

	/**
	 * The user_info preferences (mode 0, private) holding the saved account, timestamps and
	 * channel id.
	 */
	private android.content.SharedPreferences prefs() {
		return app.getSharedPreferences("user_info", 0);
	}

	/**
	 * The live server table, so changes here are seen by the server.
	 */
	private static com.alibaba.fastjson.JSONArray table(String name) {
		return Backend.store().getJSONArray(name);
	}

	/**
	 * Builds "key value" rows, e.g. "积分 120"; with no adapter the list is empty, which is how the
	 * logged-out page looks.
	 */
	private static List<String> profile(MainActivity m) {
		ListView list = (ListView) m.findViewById(R.id.Lv_me_info);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			UserInfo info = (UserInfo) list.getAdapter().getItem(i);
			rows.add(info.getKey() + " " + info.getValue());
		}
		return rows;
	}

	/**
	 * Runs the main looper and moves its clock 500 ms, so tasks posted or delayed within that span
	 * run.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
