/*
 * Drives screens reached from MainActivity's menu against the test Backend: the version check and
 * APK download through started services, the about list's dial and copy actions, the privacy page
 * and the scratch card's points. setUp starts Backend and LocationHost, builds MainActivity and
 * drains the services it starts, so runServices later runs only what a test triggers. open clicks
 * a menu item and builds the activity from the intent MainActivity started. The two scratch
 * helpers share the shave field, so callers can read the card screen's points label after
 * scratching.
 */
package com.ralsazo.misc;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralsazo.activity.AboutActivity;
import com.ralsazo.activity.MainActivity;
import com.ralsazo.activity.PrivacyActivity;
import com.ralsazo.activity.ShaveActivity;
import com.ralsazo.activity.VersionInfoActivity;
import com.ralsazo.customLib.GuaGuaKaView;
import com.ralsazo.entity.User;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.testutil.Backend;
import com.ralsazo.testutil.LocationHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Version check and download, about, privacy and the scratch card, each opened from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {
	private final StuApplication app = (StuApplication) RuntimeEnvironment.getApplication();
	private MainActivity main;
	private ShaveActivity shave;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		LocationHost.serve();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each call takes one intent off the queue of started services, so the empty loop simply
		// empties it.
		while (shadowOf(app).getNextStartedService() != null) {
			// MainActivity's own start-up services
		}
	}

	@Test
	public void newerVersionShowsTipAndDownloadWritesTheApk() throws Exception {
		// Without a mounted external storage state, the download ends in the no-SD-card toast
		// instead, as downloadWithoutStorageTellsTheUser checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final VersionInfoActivity v = open(R.id.action_version, VersionInfoActivity.class);
		// The version check runs in a started service, and Robolectric doesn't run started
		// services by itself.
		runServices();
		Backend.waitFor(() -> v.findViewById(R.id.version_tips).getVisibility() == View.VISIBLE);
		assertEquals("发现新版本：1.1", ((TextView) v.findViewById(R.id.version_new)).getText().toString());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the update dialog starts another service; idling the main looper lets the
		// click's work run before the queue is read again.
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
		final File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "stu-1.1.apk");
		// The finished download shows up as notification id 1 once it has a content intent.
		Backend.waitFor(() -> notification() != null && notification().contentIntent != null);
		assertEquals("stand-in package 1.1\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		Intent install = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals("file://" + apk, install.getDataString());
	}

	@Test
	public void downloadWithoutStorageTellsTheUser() throws Exception {
		// Storage is left unmounted here, so the service ends with the no-SD-card toast.
		app.startService(new Intent(app, com.ralsazo.service.UpdateService.class).putExtra("StartServiceFor", 2));
		runServices();
		Backend.waitFor(() -> app.getString(R.string.download_NO_SDCard).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutDialsRowZeroAndCopiesOnLongClick() {
		AboutActivity about = open(R.id.action_about, AboutActivity.class);
		ListView list = (ListView) about.findViewById(R.id.list_us);
		// Clicking row 0 starts an activity with a tel: URI.
		list.performItemClick(null, 0, 0);
		assertEquals("tel:01000000000", shadowOf(about).getNextStartedActivity().getDataString());
		// The long-click listener is called directly with position 2, the row whose text gets
		// copied.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("contact@mail.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.about_clipboard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privacyAsksForTheServersPage() {
		PrivacyActivity p = open(R.id.action_privacy, PrivacyActivity.class);
		String url = shadowOf((WebView) p.findViewById(R.id.webView_privacy)).getLastLoadedUrl();
		// The WebView loads the page from the server's staticPage path.
		assertTrue(url.endsWith("/AppServer2/staticPage/app_privacy.html"));
		assertTrue(Backend.store().getJSONObject("pages").containsKey("app_privacy.html"));
	}

	@Test
	public void firstCardOfTheDayIsFreeAndTheNextCostsThree() throws Exception {
		final JSONObject stored = Backend.store().getJSONArray("users").getJSONObject(0);
		// User 0 from the store starts with 120 points, the base the first scratch is given.
		app.setUser(stored.toJavaObject(User.class));
		final int first = scratch(120);
		Backend.waitFor(() -> app.getLoginUser().getPoints() == first);
		// The server's copy of the user is updated to the same total.
		assertEquals(first, stored.getIntValue("points"));
		// The second card of the day starts from the first total minus 3; for example, a first
		// prize of 5 gives 125, and the second card then starts at 122 plus its prize.
		final int second = scratch(first - 3);
		Backend.waitFor(() -> app.getLoginUser().getPoints() == second);
		assertEquals(second, stored.getIntValue("points"));
	}

	@Test
	public void aFailedUpdateKeepsThePointsAndTheFreeCard() throws Exception {
		User user = Backend.store().getJSONArray("users").getJSONObject(0).toJavaObject(User.class);
		user.setId(999); // unknown to the server, which refuses the update
		app.setUser(user);
		scratch();
		Backend.waitFor(() -> app.getString(R.string.publish_job_time_publish_error).equals(ShadowToast.getTextOfLatestToast()));
		// The update was refused, so both the shown points and the user object stay at 120.
		assertEquals("我的积分：120", ((TextView) shave.findViewById(R.id.my_points)).getText().toString());
		assertEquals(120, (int) user.getPoints());
		user.setId(1);
		final int total = scratch(120); // still the day's free card
		Backend.waitFor(() -> user.getPoints() == total);
	}

	/** Opens the card from the menu, scratches it all over; the shown total is base plus the prize. */
	private int scratch(int base) {
		// getmtext gives the card's prize, which is added to the base to get the expected total.
		int total = base + scratch().getmtext();
		assertEquals("我的积分：" + total, ((TextView) shave.findViewById(R.id.my_points)).getText().toString());
		return total;
	}

	private GuaGuaKaView scratch() {
		shave = open(R.id.action_shave, ShaveActivity.class);
		// Idling lets the card be laid out, so it has a width and height before it is touched.
		shadowOf(Looper.getMainLooper()).idle();
		GuaGuaKaView card = (GuaGuaKaView) shave.findViewById(R.id.guaguaka);
		int w = card.getWidth(), h = card.getHeight();
		// One down event, 100 moves and one up event scratch the card all over.
		touch(card, MotionEvent.ACTION_DOWN, 0, 0);
		for (int i = 0; i < 100; i++) {
			// The moves visit the centres of a 10 by 10 grid, row by row; i = 23 gives column 3
			// and row 2, so x = 3.5 * w / 10 and y = 2.5 * h / 10.
			touch(card, MotionEvent.ACTION_MOVE, (i % 10 + 0.5f) * w / 10, (i / 10 + 0.5f) * h / 10);
		}
		touch(card, MotionEvent.ACTION_UP, w, h);
		// Work the scratch posted to the main looper must finish before the points are read.
		shadowOf(Looper.getMainLooper()).idle();
		return card;
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and meta state are both 0; only the action and position vary.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private <T extends Activity> T open(int menuId, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so each open sees only the start
		// its own click caused.
		shadowOf(main).clickMenuItem(menuId);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the screen is showing when it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Notification notification() {
		// Notification id 1 is the one the download tests wait on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@SuppressWarnings("unchecked")
	private void runServices() throws Exception {
		Intent intent;
		// The queue is read again after each service runs, so services started by a service are
		// run too.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Each service is created and given one start command, with flags 0 and start id 1.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}
}
