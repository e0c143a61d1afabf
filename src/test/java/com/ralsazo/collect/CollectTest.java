/*
 * Robolectric tests for the collection screens, with the first server user set in setUp. They
 * cover the part list filled by a pull that starts CollectionService, the TYPE_SECOND list read
 * from CollectDAO ten rows at a time through a footer, emptying on logout, and the list fragment's
 * receiver following its view. The test runs CollectionService itself from the intent the pull
 * queued.
 */
package com.ralsazo.collect;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;

import com.ralsazo.activity.CollectActivity;
import com.ralsazo.activity.MainActivity;
import com.ralsazo.activity.PartDetailActivity;
import com.ralsazo.customLib.DynamicListView;
import com.ralsazo.db.CollectDAO;
import com.ralsazo.entity.User;
import com.ralsazo.model.PartCollection;
import com.ralsazo.model.SecondCollection;
import com.ralsazo.service.CollectionService;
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

import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The collection lists: pulled from the server, paged from the local store, emptied on logout. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
	private final StuApplication app = (StuApplication) RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// Logged in directly from the first users row, without a request.
		app.setUser(Backend.store().getJSONArray("users").getObject(0, User.class));
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop(); // not destroyed: a late answer to its requests still finds the page
		}
	}

	@Test
	public void pullingFillsThePartListFromTheServer() throws Exception {
		CollectActivity activity = open(CollectActivity.TYPE_PART);
		final DynamicListView list = (DynamicListView) activity.findViewById(R.id.listView_job);
		// Empty before the pull: nothing is stored locally yet.
		assertEquals(0, rows(list));
		pull(list);
		Intent service = shadowOf(app).getNextStartedService();
		// The pull must ask CollectionService for task 1.
		assertEquals(1, service.getIntExtra("StartServiceFor", 0));
		Robolectric.buildService(CollectionService.class, service).create().startCommand(0, 1);
		Backend.waitFor(() -> rows(list) == 2);
		// the server lists the latest collected first
		assertEquals(7, list.getItemIdAtPosition(1));
		assertEquals(2, list.getItemIdAtPosition(2));
		// A row click opens the part's detail with its id.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PartDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getIntExtra("partId", -1));
	}

	@Test
	public void secondListShowsTenRowsAPageAndLoadsMore() {
		CollectDAO dao = new CollectDAO(app);
		// 23 rows: two full pages of ten and three left over.
		for (int id = 1; id <= 23; id++) {
			dao.insertSecond(1, new SecondCollection(id, "物品" + id, "￥" + id, "", new Date()));
		}
		DynamicListView list = (DynamicListView) open(CollectActivity.TYPE_SECOND).findViewById(R.id.second_collect_lv);
		assertEquals(10, rows(list));
		// The newest inserted row, id 23, comes first.
		assertEquals(23, list.getItemIdAtPosition(1));
		clickFooter(list);
		assertEquals(20, rows(list));
		clickFooter(list);
		// All 23 rows are shown, so the footer is removed.
		assertEquals(23, rows(list));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void logoutEmptiesTheList() {
		new CollectDAO(app).insertPart(1, new PartCollection(2, "家教", "100元/天", "", new Date()));
		LocationHost.serve();
		// MainActivity is started so its logout menu item can be clicked.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		DynamicListView list = (DynamicListView) open(CollectActivity.TYPE_PART).findViewById(R.id.listView_job);
		assertEquals(1, rows(list));
		assertEquals(0, list.getFooterViewsCount()); // nothing more to load
		shadowOf(main.get()).clickMenuItem(R.id.action_logout);
		// Runs what the logout posted, so the list can react.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isLogin());
		assertEquals(0, rows(list));
	}

	@Test
	public void theReceiverLivesWithTheListsView() {
		for (int type : new int[] {CollectActivity.TYPE_PART, CollectActivity.TYPE_SECOND}) {
			FragmentManager fm = open(type).getSupportFragmentManager();
			Fragment lists = fm.findFragmentById(R.id.Fm_collect);
			// Detaching destroys the fragment's view, which must unregister exactly one receiver;
			// attaching registers it again.
			int registered = shadowOf(app).getRegisteredReceivers().size();
			fm.beginTransaction().detach(lists).commitNow();
			assertEquals(registered - 1, shadowOf(app).getRegisteredReceivers().size());
			fm.beginTransaction().attach(lists).commitNow();
			assertEquals(registered, shadowOf(app).getRegisteredReceivers().size());
		}
	}

	private CollectActivity open(int type) {
		Intent intent = new Intent(app, CollectActivity.class).putExtra(CollectActivity.KEY_COLLECT_TYPE, type);
		return Robolectric.buildActivity(CollectActivity.class, intent).setup().get();
	}

	/** The user's pull-down on the list. */
	private static void pull(DynamicListView list) {
		// A down press, a move three header heights lower, then a release, e.g. a 50 px header
		// gives end 170, a 150 px drag.
		float end = 20 + 3 * list.getResources().getDimensionPixelSize(R.dimen.dynamic_header_height);
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 20,
					action == MotionEvent.ACTION_DOWN ? 20 : end, 0);
			list.onTouchEvent(ev);
			ev.recycle();
		}
	}

	private static int rows(DynamicListView list) {
		// Counts data rows only, since header and footer views are counted by the adapter.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void clickFooter(DynamicListView list) {
		// Builds the footer view, the adapter's last item, and clicks it as a tap on load more.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}
}
