/*
 * Tests the part-time job list, the job detail and the query URI against the test Backend, and
 * holds public static helpers for list screens. ids reads the row ids between a ListView's headers
 * and footers, and waitRows waits until those ids match exactly and in order. failedMoreThenMore
 * swaps a Backend table for a bad value to make one load more fail, then restores it. The list
 * test runs paging, refresh, search, sort and the screen popup on one PartTimeActivity, each step
 * starting from the state the previous one left. The detail test collects and then uncollects a
 * job for a signed-in user.
 */
package com.ralsazo.part;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralsazo.activity.LoginActivity;
import com.ralsazo.activity.PartDetailActivity;
import com.ralsazo.activity.PartTimeActivity;
import com.ralsazo.customLib.DynamicListView;
import com.ralsazo.customLib.ExpandableSpinner;
import com.ralsazo.customLib.ShackSearchView;
import com.ralsazo.db.CollectDAO;
import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.entity.User;
import com.ralsazo.fragment.PartCollectFragment;
import com.ralsazo.fragment.PartTimeFragment;
import com.ralsazo.query.PartQuery;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PartTimeTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/** Row ids shown, without the list's header and footer. */
	public static List<Long> ids(ListView list) {
		List<Long> r = new ArrayList<Long>();
		ListAdapter a = list.getAdapter();
		// A null adapter gives an empty list; the end bound leaves out footer rows such as the
		// load more row.
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++)
			r.add(a.getItemId(i));
		return r;
	}

	public static void waitRows(final ListView list, final Long... expected) throws Exception {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Order matters: the same ids in another order don't match.
				return ids(list).equals(Arrays.asList(expected));
			}
		});
	}

	public static <T extends View> T find(View v, Class<T> type) {
		// The search is depth first and checks v itself before its children; the first match wins,
		// and null means there is none.
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	/** A load more that the server fails on its table, then one that must bring the page it missed. */
	public static void failedMoreThenMore(ListView list, String table, Long... expected) throws Exception {
		// put returns the table's previous value, which is kept so it can be put back after the
		// failure.
		Object rows = Backend.store().put(table, "-");
		// Clicking a fresh view of the last row triggers load more, as in the list test.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		Backend.waitFor(() -> list.getContext().getString(R.string.volley_error_server).equals(ShadowToast.getTextOfLatestToast()));
		// With the table restored, the next load more must ask for the page the failed one missed
		// rather than skip it.
		Backend.store().put(table, rows);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitRows(list, expected);
	}

	/** Whether a loading dialog still shows over the list's fragment. */
	public static boolean loading(FragmentActivity activity, int container) {
		// The loading dialog is a child fragment of the fragment in the container, not of the
		// activity.
		for (Fragment f : activity.getSupportFragmentManager().findFragmentById(container).getChildFragmentManager().getFragments()) {
			if (f instanceof LoadingDialog) return true;
		}
		return false;
	}

	public static void clickGrid(View section, int pos) {
		AdapterView<?> grid = (AdapterView<?>) section.findViewById(R.id.screen_grid);
		// A view for pos is made from the adapter so the click carries a real row view; position
		// and id are both pos.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
	}

	@Test
	public void listSearchSortFilterAndMore() throws Exception {
		PartTimeActivity activity = Robolectric.buildActivity(PartTimeActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.second_listView);
		// the city's 20 open jobs, newest first, ten a page; load more appends page 2
		waitRows(list, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		// Page 2 brings ids 11 to 19 and 21; id 20 isn't among the rows.
		waitRows(list, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L, 16L, 17L, 18L, 19L, 21L);
		// a refresh shows the first page anew, and load more goes on with page 2
		((PartTimeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.part_time_container))
				.onRefresh((DynamicListView) list);
		// Only page 1 is shown again after the refresh.
		waitRows(list, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L);
		failedMoreThenMore(list, "partTimes", 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L, 16L, 17L, 18L, 19L, 21L);

		ShackSearchView search = find(activity.getWindow().getDecorView(), ShackSearchView.class);
		TextView field = (TextView) search.findViewById(R.id.search_src_text);
		field.setText("家教");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Only jobs 3 and 7 match the key.
		waitRows(list, 3L, 7L);

		// a sort drops the key: highest pay first
		((Spinner) activity.findViewById(R.id.part_sort)).setSelection(1);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Sort 1 puts job 16 first and still shows one page of 10 rows.
				return ids(list).size() == 10 && ids(list).get(0) == 16L;
			}
		});

		// screen popup: publisher "官方" (type 2), confirm
		ExpandableSpinner screen = (ExpandableSpinner) activity.findViewById(R.id.part_screen);
		screen.getChildAt(0).performClick();
		assertTrue(screen.isPopupShowing());
		// Position 3 in the publisher grid is the publisher type named above.
		clickGrid(screen.getPopupView().findViewById(R.id.part_publisher_type), 3);
		screen.getPopupView().findViewById(R.id.part_screen_confirm).performClick();
		assertFalse(screen.isPopupShowing());
		// Five jobs match, with job 16 still first.
		waitRows(list, 16L, 5L, 19L, 9L, 6L);
		Backend.waitFor(() -> !loading(activity, R.id.part_time_container)); // no loading dialog is left behind

		// back first closes the popup, then the screen
		screen.getChildAt(0).performClick();
		// The popup is open again, so back closes it instead of finishing the activity.
		activity.onBackPressed();
		assertFalse(screen.isPopupShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void detailShowsJobAndCollects() throws Exception {
		StuApplication app = (StuApplication) RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, PartDetailActivity.class).putExtra("partId", 1);
		final PartDetailActivity activity = Robolectric.buildActivity(PartDetailActivity.class, intent).setup().get();
		final TextView time = (TextView) activity.findViewById(R.id.part_detail_time);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The detail comes from the server, and an empty time line means it hasn't been
				// bound yet.
				return time.getText().length() > 0;
			}
		});
		assertEquals("天河城周末传单派发", ((TextView) activity.findViewById(R.id.part_detail_name)).getText().toString());
		assertEquals("每周工作日：周一、周三、周五", time.getText().toString());
		assertEquals("80.0元/天", ((TextView) activity.findViewById(R.id.part_detail_pay)).getText().toString());

		// no user: the login screen opens
		shadowOf(activity).clickMenuItem(R.id.action_collect);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// users[2] is the user with id 3, the uId that the collect rows below carry.
		app.setUser(JSON.parseObject(Backend.store().getJSONArray("users").getString(2), User.class));
		final CollectDAO dao = new CollectDAO(app);
		shadowOf(activity).clickMenuItem(R.id.action_collect);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The arguments are user 3 and job 1, matching the row the server stores.
				return dao.queryPartById(3, 1) != null;
			}
		});
		assertEquals("80.0元/天", dao.queryPartById(3, 1).getPay());
		assertTrue(Backend.store().getJSONArray("partCollects").toJSONString().contains("{\"uId\":3,\"id\":1}"));
		// The first broadcast sent is the insert action, with job id 1 under KEY_UPDATE_PID.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(PartCollectFragment.ACTION_PART_COLLECT_INSERT, sent.getAction());
		assertEquals(1, sent.getIntExtra(PartCollectFragment.KEY_UPDATE_PID, -1));

		// collected already: the same action removes it
		shadowOf(activity).clickMenuItem(R.id.action_collect);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dao.queryPartById(3, 1) == null;
			}
		});
		// Removing sends the delete action as the second broadcast.
		assertEquals(PartCollectFragment.ACTION_PART_COLLECT_DELETE, shadowOf(app).getBroadcastIntents().get(1).getAction());
	}

	@Test
	public void queryUriKeepsOnlySetFilters() {
		PartQuery.Option o = new PartQuery.Option();
		String base = "http://h/AppServer2/view/part/getByPage.action";
		// With nothing set, the base comes back with no query string.
		assertEquals(base, PartQuery.buildQueryUri(base, o));
		// The space is encoded as %20, and the two Chinese characters as UTF-8 percent escapes.
		o.setKey("家 教");
		o.setPt(1);
		// tt 0 is still sent; only negative values are left out.
		o.setTt((short) 0);
		o.setPw(-1); // negative: not sent
		o.setCt(260);
		o.setPage(1);
		// nextPage moves page 1 to 2.
		o.nextPage();
		o.setPageSize(10);
		o.setSortT(2);
		assertEquals(base + "?key=%E5%AE%B6%20%E6%95%99&pt=1&tt=0&ct=260&page=2&pageSize=10&sortT=2",
				PartQuery.buildQueryUri(base, o));
		// Setting pt and tt back to -1 removes them from the query.
		o.setPt(-1);
		o.setTt((short) -1);
		o.prePage();
		// Two prePage calls take page 2 to 0, and the query keeps page=0.
		o.prePage();
		// Parameters keep the fixed order key, pt, tt, ct, page, pageSize, sortT, for whichever of
		// them are present.
		assertEquals(base + "?key=%E5%AE%B6%20%E6%95%99&ct=260&page=0&pageSize=10&sortT=2",
				PartQuery.buildQueryUri(base, o));
	}
}
