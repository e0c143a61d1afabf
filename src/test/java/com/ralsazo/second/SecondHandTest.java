/*
 * Robolectric tests of the second-hand screens against the local backend, which setUp reloads from
 * its seed before every test. They cover the list's price and class filter, paging after a failed
 * load, keyword search, the detail page and its image viewer, collecting an item and the query
 * URI. Each UI test builds its activity, then polls until the expected rows or views appear before
 * it acts or asserts.
 */
package com.ralsazo.second;

import static com.ralsazo.part.PartTimeTest.clickGrid;
import static com.ralsazo.part.PartTimeTest.failedMoreThenMore;
import static com.ralsazo.part.PartTimeTest.find;
import static com.ralsazo.part.PartTimeTest.loading;
import static com.ralsazo.part.PartTimeTest.waitRows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralsazo.activity.DetailImageActivity;
import com.ralsazo.activity.SecondDetailActivity;
import com.ralsazo.activity.SecondHandActivity;
import com.ralsazo.customLib.DynamicListView;
import com.ralsazo.customLib.ExpandableSpinner;
import com.ralsazo.customLib.ShackSearchView;
import com.ralsazo.db.CollectDAO;
import com.ralsazo.entity.User;
import com.ralsazo.fragment.SecondCollectFragment;
import com.ralsazo.fragment.SecondHandFragment;
import com.ralsazo.query.SecondQuery;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SecondHandTest {

	/**
	 * The application is shared by detail(), which builds intents with it, and by the collect
	 * test, which sets the user and reads broadcasts from it.
	 */
	private final StuApplication app = (StuApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Reloading the seed here keeps data written by one test, such as a collect, from reaching
		// the next.
		Backend.start();
	}

	@Test
	public void listFiltersByPriceAndClass() throws Exception {
		ActivityController<SecondHandActivity> controller = Robolectric.buildActivity(SecondHandActivity.class).setup();
		SecondHandActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.second_listView);
		// Before any filter, the list is expected to show the first page, ids 1 to 10.
		waitRows(list, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L);

		// 50..400 in class 生活: 6 (45) and 15 (420) fall outside
		ExpandableSpinner screen = (ExpandableSpinner) activity.findViewById(R.id.second_screen);
		// The popup view is fetched once and queried again after each reopen, so all three rounds
		// fill the same fields.
		View popup = screen.getPopupView();
		// The spinner's first child opens the popup. The fields are set before confirm is pressed.
		screen.getChildAt(0).performClick();
		((EditText) popup.findViewById(R.id.second_screen_floor_price)).setText("50");
		((EditText) popup.findViewById(R.id.second_screen_upper_price)).setText("400");
		// Index 2 of the first-class grid is the class named in the comment above.
		clickGrid(popup.findViewById(R.id.second_screen_first_class), 2);
		popup.findViewById(R.id.second_screen_confirm).performClick();
		// With both bounds and the class applied, only 4, 5 and 16 are expected.
		waitRows(list, 4L, 5L, 16L);

		// the second class grid now lists 生活's children: 家具
		screen.getChildAt(0).performClick();
		// The price fields are left as they were, and only row 5 is expected once the child class
		// is added.
		clickGrid(popup.findViewById(R.id.second_screen_second_class), 2);
		popup.findViewById(R.id.second_screen_confirm).performClick();
		waitRows(list, 5L);

		// a lone decimal point bounds nothing, as an empty field: all of 生活 again
		screen.getChildAt(0).performClick();
		((EditText) popup.findViewById(R.id.second_screen_floor_price)).setText(".");
		((EditText) popup.findViewById(R.id.second_screen_upper_price)).setText(".");
		// From the expected rows, index 0 of the second-class grid drops the child-class
		// restriction while the first class stays.
		clickGrid(popup.findViewById(R.id.second_screen_second_class), 0);
		popup.findViewById(R.id.second_screen_confirm).performClick();
		// Rows 6 and 15 come back because neither price field bounds anything now.
		waitRows(list, 4L, 5L, 6L, 15L, 16L);
		// waitFor raises an AssertionError after 30 s if the container still shows a loading
		// dialog.
		Backend.waitFor(() -> !loading(activity, R.id.second_hand_container)); // no loading dialog is left behind

		// after a rotation, back still closes the popup first
		SecondHandActivity rotated = controller.recreate().get();
		// recreate gives a new activity, so the spinner must be looked up again; the old reference
		// belongs to the destroyed one.
		screen = (ExpandableSpinner) rotated.findViewById(R.id.second_screen);
		screen.getChildAt(0).performClick();
		// Back is pressed while the popup is open and must close it rather than finish the
		// activity.
		rotated.onBackPressed();
		assertFalse(screen.isPopupShowing());
		assertFalse(rotated.isFinishing());
	}

	@Test
	public void failedLoadMoreAsksForThatPageAgain() throws Exception {
		SecondHandActivity activity = Robolectric.buildActivity(SecondHandActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.second_listView);
		waitRows(list, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L);
		// The expected ids are the first page followed by the second page as the backend serves
		// it, with 19 and 21 absent.
		failedMoreThenMore(list, "secondHands", 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L, 16L, 17L, 18L, 20L, 22L);
		// a refresh shows the first page anew, and load more goes on with page 2
		((SecondHandFragment) activity.getSupportFragmentManager().findFragmentById(R.id.second_hand_container))
				.onRefresh((DynamicListView) list);
		// After onRefresh only the first page is expected again, not the twenty rows loaded
		// before.
		waitRows(list, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L);
		// Clicking the last adapter row asks for more. The next wait expects page 2 to follow, not
		// a repeat of page 1.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitRows(list, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L, 16L, 17L, 18L, 20L, 22L);
	}

	@Test
	public void emptySearchResetsKeyword() throws Exception {
		SecondHandActivity activity = Robolectric.buildActivity(SecondHandActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.second_listView);
		// The search view is found by type in the decor view rather than by id.
		ShackSearchView search = find(activity.getWindow().getDecorView(), ShackSearchView.class);
		TextView field = (TextView) search.findViewById(R.id.search_src_text);
		field.setText("自行车");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The keyword matches rows 4 and 15 only.
		waitRows(list, 4L, 15L);
		// Text of spaces alone counts as empty and brings back the unfiltered first page.
		field.setText("  ");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRows(list, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L);

		// a listener that refuses the empty text makes the view shake
		search.setOnSearchListener(new ShackSearchView.OnSearchListener() {
			// Returning false refuses the empty text, and the test then expects an animation on
			// the view.
			public boolean onSearchNull(AutoCompleteTextView view) {
				return false;
			}
		});
		// The field still holds the spaces from before, so this search is empty again.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNotNull(search.getAnimation());
	}

	/**
	 * Opens the detail screen for a given id and returns only once the backend's data has filled
	 * in the name, so callers can assert right away.
	 */
	private SecondDetailActivity detail(int id) throws Exception {
		Intent intent = new Intent(app, SecondDetailActivity.class).putExtra("secondId", id);
		SecondDetailActivity activity = Robolectric.buildActivity(SecondDetailActivity.class, intent).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.second_detail_name);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.getText().length() > 0;
			}
		});
		return activity;
	}

	@Test
	public void detailOpensImageViewerAtTappedImage() throws Exception {
		SecondDetailActivity activity = detail(1);
		assertEquals("九成新智能手机", ((TextView) activity.findViewById(R.id.second_detail_name)).getText().toString());
		assertEquals("￥899.0", ((TextView) activity.findViewById(R.id.second_detail_price)).getText().toString());
		final android.view.ViewGroup images = (android.view.ViewGroup) activity.findViewById(R.id.second_detail_images);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return images.getChildCount() == 3;
			}
		});
		// The second of the three images is tapped, so the viewer intent must carry position 1.
		images.getChildAt(1).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, viewer.getIntExtra(DetailImageActivity.KEY_IMAGE_POS, -1));
		// The intent carries the full list of three images, not only the tapped one.
		assertEquals(3, viewer.getStringArrayListExtra(DetailImageActivity.KEY_IMAGE_ARRAY).size());
		assertTrue(viewer.getStringArrayListExtra(DetailImageActivity.KEY_IMAGE_ARRAY).get(1).endsWith("/upload/second/s1_2.png"));

		// the viewer opens at that image; a tap closes it
		DetailImageActivity image = Robolectric.buildActivity(DetailImageActivity.class, viewer).setup().get();
		ViewPager pager = (ViewPager) image.findViewById(R.id.second_detail_pager);
		assertEquals(1, pager.getCurrentItem());
		// All three pages exist as children even though item 1 is current.
		assertEquals(3, pager.getChildCount());
		// The tap is on child 0 while item 1 is current, yet it still finishes the viewer.
		pager.getChildAt(0).performClick();
		assertTrue(image.isFinishing());

		// and so does a tap after a rotation
		image = Robolectric.buildActivity(DetailImageActivity.class, viewer).setup().recreate().get();
		((ViewPager) image.findViewById(R.id.second_detail_pager)).getChildAt(0).performClick();
		assertTrue(image.isFinishing());
	}

	@Test
	public void collectAddsToCollectDAO() throws Exception {
		// Users entry 2 in the seed becomes the logged-in user. The uId 3 checked below refers to
		// that user.
		app.setUser(JSON.parseObject(Backend.store().getJSONArray("users").getString(2), User.class));
		SecondDetailActivity activity = detail(2);
		final CollectDAO dao = new CollectDAO(app);
		shadowOf(activity).clickMenuItem(R.id.action_collect);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the local DAO until the collected row for user 3 and item 2 exists.
				return dao.querySecondById(3, 2) != null;
			}
		});
		assertEquals("二手笔记本电脑", dao.querySecondById(3, 2).getName());
		// The collect must also reach the backend's secondCollects table.
		assertTrue(Backend.store().getJSONArray("secondCollects").toJSONString().contains("{\"uId\":3,\"id\":2}"));
		// The first broadcast sent is the insert notice carrying the collected id 2.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(SecondCollectFragment.ACTION_SECOND_COLLECT_INSERT, sent.getAction());
		assertEquals(2, sent.getIntExtra(SecondCollectFragment.KEY_UPDATE_SID, -1));
	}

	@Test
	public void queryUriAlwaysSendsSortAndPricesAsDoubles() {
		SecondQuery.Option o = new SecondQuery.Option();
		String base = "http://h/AppServer2/view/second/getByPage.action";
		// An empty option still sends sortT=0.
		assertEquals(base + "?sortT=0", SecondQuery.buildQueryUri(base, o));
		// A pt of -1 does not appear in the expected URI.
		o.setPt(-1);
		o.setFp(12d);
		o.setUp(100.5);
		o.setFc(2);
		o.setDis(261);
		o.setPage(3);
		// prePage takes page 3 back to 2.
		o.prePage();
		o.setSortT(1);
		// The parameters keep the order fp, up, fc, dis, page, sortT. A floor of 12d is printed as
		// 12.0.
		assertEquals(base + "?fp=12.0&up=100.5&fc=2&dis=261&page=2&sortT=1", SecondQuery.buildQueryUri(base, o));
	}
}
