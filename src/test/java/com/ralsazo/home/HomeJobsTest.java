/*
 * Checks the home screen and city choice against a local Backend and a stub location host.
 * startMain serves one location answer, builds MainActivity and runs a second of main-looper time;
 * tearDown pauses and stops it and clears the location properties the tests set as the fix. The
 * tests cover the server's slide pushes and the home grid, picking a city in ChooseCityActivity,
 * locating only on the first start unless the first flag is set again, and a located city or a
 * failure toast. screen() and texts() collect visible text to check what the main screen shows.
 */
package com.ralsazo.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralsazo.activity.ChooseCityActivity;
import com.ralsazo.activity.MainActivity;
import com.ralsazo.activity.PartTimeActivity;
import com.ralsazo.cache.FileCacheManager;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.testutil.Backend;
import com.ralsazo.testutil.LocationHost;
import com.ralsazo.util.SharedPreferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	private final StuApplication app = (StuApplication) RuntimeEnvironment.getApplication();
	/**
	 * Kept in a field so that tearDown can pause and stop the last MainActivity started.
	 */
	private ActivityController<MainActivity> mainController;

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() {
		if (mainController != null) {
			mainController.pause().stop(); // not destroyed: a late answer to its requests still finds the page
		}
		// Clearing the fix keeps one test's location from reaching the next.
		System.clearProperty("baidu.location.cityCode");
		System.clearProperty("baidu.location.district");
	}

	@Test
	public void homePageShowsServerPushesAndGridOpensPartTimeList() throws Exception {
		final MainActivity main = startMain();
		final ViewPager slides = (ViewPager) ((ViewGroup) main.findViewById(R.id.slideViewContainer)).getChildAt(0);
		Backend.waitFor(() -> slides.getAdapter() != null && slides.getAdapter().getCount() == 3);
		// Letting the looper run gives the pager time to create its image pages.
		frames();
		assertTrue(slides.getChildAt(0) instanceof NetworkImageView);
		// the server's three active pushes, in their order, saved to the cache
		Backend.waitFor(() -> FileCacheManager.readHomePush(main) != null);
		assertEquals("push3.png", FileCacheManager.readHomePush(main).get(2).getPushImage());

		GridView grid = (GridView) main.findViewById(R.id.home_grid);
		// The grid's four entries are collected as text, so their order does not matter.
		List<String> entries = texts(grid, new ArrayList<String>());
		assertEquals(4, entries.size());
		assertTrue(entries.containsAll(Arrays.asList("兼职", "二手", "商城", "更多")));
		// Position 0 opens the part-time list.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PartTimeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void pickedCityReachesAppAndMainMenu() throws Exception {
		MainActivity main = startMain();
		// With no city chosen, the main screen shows the default city.
		assertTrue(screen(main).contains("广州市"));
		ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		final ListView list = (ListView) choose.findViewById(R.id.choose_city_list);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// The search starts at row 1 and has no end check; it relies on "深圳市" being in the list.
		int row = 1;
		while (!"深圳市".equals(((OubaArea) list.getAdapter().getItem(row)).getAreaName())) {
			row++;
		}
		list.performItemClick(null, row, row);
		frames();
		assertTrue(choose.isFinishing());
		// The picked city reaches the application as area 270 and, below, the already-open main
		// screen.
		assertEquals(270, app.getCity().getAreaId().intValue());
		assertTrue(screen(main).contains("深圳市"));
	}

	@Test
	public void firstStartLocatesOnce() {
		// No location properties are set, so locating fails with a toast and the default city
		// stays.
		MainActivity main = startMain(); // no fix
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertTrue(screen(main).contains("广州市"));
		System.setProperty("baidu.location.cityCode", "218");
		System.setProperty("baidu.location.district", "洪山区");
		mainController.pause().stop();
		// A fix set after the first start is ignored, because later starts do not locate.
		assertTrue(screen(startMain()).contains("广州市"));
		mainController.pause().stop();
		SharedPreferUtils.setIsFirst(app, true);
		// Setting the first-start flag again makes the next start locate: code "218" gives 武汉市 and
		// district 洪山区.
		assertTrue(screen(startMain()).contains("武汉市"));
		assertEquals("洪山区", app.getDistrict());
	}

	@Test
	public void locatingGivesTheCityOrTellsOfFailure() throws Exception {
		// No located city and no first-start locating, so the button reads "定位" and only an
		// explicit tap locates.
		SharedPreferUtils.setLocatedCity(app, 0); // no city known yet
		SharedPreferUtils.setIsFirst(app, false);
		System.setProperty("baidu.location.cityCode", "340");
		System.setProperty("baidu.location.district", "南山区");
		MainActivity main = startMain();
		ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		final ListView list = (ListView) choose.findViewById(R.id.choose_city_list);
		Backend.waitFor(() -> list.getAdapter() != null);
		Button locate = (Button) choose.findViewById(R.id.choose_city_located);
		assertEquals("定位", locate.getText().toString());
		// One location answer is served for each request.
		LocationHost.serve();
		locate.performClick();
		frames();
		assertEquals("深圳市", app.getCity().getAreaName());
		assertEquals("南山区", app.getDistrict());
		assertTrue(screen(main).contains("深圳市"));

		// Without a city code the broadcast request fails with a toast, and the city located
		// before is kept.
		System.clearProperty("baidu.location.cityCode");
		LocationHost.serve();
		main.sendBroadcast(new Intent(ChooseCityActivity.ACTION_UPDATE_LOCATED_REQUEST),
				"com.ralsazo.RECV_BROADCAST");
		frames();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals("深圳市", app.getCity().getAreaName());
	}

	private MainActivity startMain() {
		LocationHost.serve();
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		frames();
		return mainController.get();
	}

	private static void frames() {
		// Runs the main looper's tasks that are due within one second, so posted work and short
		// delays have finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static List<String> screen(MainActivity activity) {
		return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
	}

	/**
	 * Walks the tree depth first and collects each visible TextView's text, buttons included; a
	 * ViewGroup's own visibility is not checked, so visible children of hidden groups still count.
	 */
	private static List<String> texts(View view, List<String> out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
