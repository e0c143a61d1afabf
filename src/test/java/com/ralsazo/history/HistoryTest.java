/*
 * Exercises the screens for a user's published part-time and second-hand jobs against a local
 * Backend. HistoryActivity syncs the server's items into PublishHistoryDAO and lists them in a
 * DynamicListView, where position 0 is the header and the footer loads more. Tapping a row opens
 * PartDetailHistoryActivity, whose menu deletes the job or starts PartTimeDetailEditActivity; both
 * ask for confirmation in a tagged dialog that confirm() accepts. Each step runs asynchronously,
 * so the tests wait with Backend.waitFor until the list, the table or the server store shows the
 * change.
 */
package com.ralsazo.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralsazo.activity.HistoryActivity;
import com.ralsazo.activity.PartDetailHistoryActivity;
import com.ralsazo.activity.PartTimeDetailEditActivity;
import com.ralsazo.customLib.DynamicListView;
import com.ralsazo.db.PublishHistoryDAO;
import com.ralsazo.db.StuDBHelper;
import com.ralsazo.entity.User;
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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The user's published lists synced from the server, and the detail's delete and edit. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private final StuApplication app = (StuApplication) RuntimeEnvironment.getApplication();
	/**
	 * The DAO reads the same database the activities write, so the tests can check what a sync
	 * stored.
	 */
	private final PublishHistoryDAO dao = new PublishHistoryDAO(app);

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// The backend's first stored user is logged in; the DAO checks below read user id 1.
		app.setUser(Backend.store().getJSONArray("users").getObject(0, User.class));
	}

	@Test
	public void emptyHistorySyncsTheServersItemsAndShowsThem() throws Exception {
		Activity a = open(HistoryActivity.TYPE_PART);
		DynamicListView list = (DynamicListView) a.findViewById(R.id.history_listView_part);
		Backend.waitFor(() -> rows(list) == 8); // user 1's enabled jobs
		assertEquals(8, dao.queryPart(1, 1, 20).size());
		// Position 0 is the list header, so position 1 is the first row.
		assertEquals(1, list.getItemIdAtPosition(1)); // newest first
		// The progress view is gone once the sync has shown its rows.
		assertEquals(View.GONE, a.findViewById(R.id.history_progress).getVisibility());
	}

	@Test
	public void aRowTheDatabaseRefusesEndsTheSyncWithAnError() throws Exception {
		// The trigger silently skips the insert of row 3; the sync reports failure with a toast,
		// and the other 7 rows stay stored.
		new StuDBHelper(app, null).getWritableDatabase().execSQL("create trigger refuse before insert on history_part"
				+ " when new.id = 3 begin select raise(ignore); end");
		open(HistoryActivity.TYPE_PART);
		Backend.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, dao.queryPart(1, 1, 20).size());
		// The toast is reset so that the second wait cannot be met by the first failure.
		ShadowToast.reset();
		// Every second-hand insert is skipped, so that sync fails as well.
		new StuDBHelper(app, null).getWritableDatabase().execSQL("create trigger refuseAll before insert on history_second"
				+ " begin select raise(ignore); end");
		open(HistoryActivity.TYPE_SECOND);
		Backend.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void syncPagesThroughMoreThanFifty() throws Exception {
		JSONArray seconds = Backend.store().getJSONArray("secondHands");
		JSONObject model = seconds.getJSONObject(0);
		for (int i = 0; i < 50; i++) {
			// Fifty copies of the first second-hand item, with ids 1000 to 1049 and publish times
			// one millisecond apart, push the server total past one page of 50.
			JSONObject copy = (JSONObject) model.clone();
			copy.put("secondHandId", 1000 + i);
			copy.put("publishTime", 1600000000000L + i);
			seconds.add(copy);
		}
		Activity a = open(HistoryActivity.TYPE_SECOND);
		DynamicListView list = (DynamicListView) a.findViewById(R.id.history_listView_second);
		// the server's 59 (9 seeded, enabled) come in two pages of 50
		Backend.waitFor(() -> dao.querySecond(1, 1, 100).size() == 59 && rows(list) == 10);
		// Clicking the footer loads the next page of ten from the local table.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // load more
		Backend.waitFor(() -> rows(list) == 20);
		// Page 6 of size 10, index 8, is row 59, the last one: the copy with id 1000.
		assertEquals(1000, dao.querySecond(1, 6, 10).get(8).getSecondHandId().intValue());
	}

	@Test
	public void deletingFromTheDetailRemovesTheRow() throws Exception {
		DynamicListView list = syncedParts();
		Activity detail = openDetail(list);
		// The delete menu item asks for confirmation in a dialog tagged "confirmDelete".
		shadowOf(detail).clickMenuItem(R.id.action_history_delete);
		confirm(detail, "confirmDelete");
		Backend.waitFor(() -> rows(list) == 7);
		assertTrue(detail.isFinishing());
		// Row 1 now holds another job, and the loop below checks that the server no longer has job
		// 1.
		assertNotEquals(1, list.getItemIdAtPosition(1));
		assertEquals(7, dao.queryPart(1, 1, 20).size());
		for (Object o : Backend.store().getJSONArray("partTimes")) {
			assertNotEquals(1, ((JSONObject) o).getIntValue("partTimeId"));
		}
	}

	@Test
	public void editingThePayChangesServerAndRow() throws Exception {
		DynamicListView list = syncedParts();
		Activity detail = openDetail(list);
		// The edit menu item starts the edit activity for the job, passed as "pId".
		shadowOf(detail).clickMenuItem(R.id.action_history_edit);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("pId", -1));
		Activity edit = Robolectric.buildActivity(PartTimeDetailEditActivity.class, intent).setup().get();
		EditText pay = (EditText) edit.findViewById(R.id.edit_input_price);
		// The form is filled from the server asynchronously; editing before the pay appears would
		// be overwritten.
		Backend.waitFor(() -> pay.length() > 0);
		pay.setText("95");
		edit.findViewById(R.id.publish_part_btn).performClick(); // joined by the layout's onClick
		confirm(edit, "ParttimeDetailEditActivity");
		// The row shows the pay as a double, so it starts with "95.0" once the list has reloaded.
		Backend.waitFor(() -> text(list.getAdapter().getView(1, null, list), R.id.history_item_price).startsWith("95.0"));
		assertEquals(95.0, Backend.store().getJSONArray("partTimes").getJSONObject(0).getDoubleValue("pay"), 0);
		assertEquals(95.0, dao.queryPart(1, 1, 1).get(0).getPay(), 0);
	}

	@Test
	public void savingKeepsTheEndDateAndRefusesBadPayOrNoWeekday() throws Exception {
		// The job at index 11 of the server's list is the one opened by edit(12); its end time is
		// kept to compare after saving.
		JSONObject job = Backend.store().getJSONArray("partTimes").getJSONObject(11);
		long end = job.getLongValue("endTime");
		Activity edit = edit(12); // an end-date job, saved without opening the picker
		EditText pay = (EditText) edit.findViewById(R.id.edit_input_price);
		String loaded = pay.getText().toString();
		// A lone "." is not a number and is refused with the same tip as an empty pay, so nothing
		// is saved.
		pay.setText("."); // no number: refused like no pay
		edit.findViewById(R.id.publish_part_btn).performClick();
		confirm(edit, "ParttimeDetailEditActivity");
		assertEquals(app.getString(R.string.publish_job_time_tip_pay), ShadowToast.getTextOfLatestToast());
		pay.setText(loaded);
		edit.findViewById(R.id.publish_part_btn).performClick();
		confirm(edit, "ParttimeDetailEditActivity");
		// With the loaded pay back in place, the save succeeds and the activity finishes without
		// touching the end time.
		Backend.waitFor(() -> edit.isFinishing());
		assertEquals(end, job.getLongValue("endTime"));

		Activity week = edit(1); // every weekday unchecked
		week.findViewById(R.id.edit_part_time_type_).performClick();
		// Idling lets the weekday dialog's fragment transaction run so that its view can be found.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup days = (ViewGroup) ((AppCompatActivity) week).getSupportFragmentManager()
				.findFragmentByTag("ParttimeDetailEditActivity").getView().findViewById(R.id.dialog_content);
		for (int i = 0; i < days.getChildCount(); i++) {
			((CheckBox) days.getChildAt(i)).setChecked(false);
		}
		// The dialog is confirmed with no day checked, then saving is tried and confirmed.
		confirm(week, "ParttimeDetailEditActivity");
		week.findViewById(R.id.publish_part_btn).performClick();
		confirm(week, "ParttimeDetailEditActivity");
		assertEquals(app.getString(R.string.publish_job_time_tip_work_time), ShadowToast.getTextOfLatestToast());
		// The refused save left the server's weekdays for job 1 as they were.
		assertEquals("0 2 4", Backend.store().getJSONArray("partTimes").getJSONObject(0).getString("timeDescription"));
	}

	/**
	 * Opens the edit screen for a job id and returns only once the form has loaded the pay.
	 */
	private Activity edit(int id) throws Exception {
		Intent intent = new Intent(app, PartTimeDetailEditActivity.class).putExtra("pId", id);
		Activity edit = Robolectric.buildActivity(PartTimeDetailEditActivity.class, intent).setup().get();
		EditText pay = (EditText) edit.findViewById(R.id.edit_input_price);
		Backend.waitFor(() -> pay.length() > 0);
		return edit;
	}

	private Activity open(int type) {
		Intent intent = new Intent(app, HistoryActivity.class).putExtra(HistoryActivity.KEY_HISTORY_TYPE, type);
		return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
	}

	private DynamicListView syncedParts() throws Exception {
		DynamicListView list = (DynamicListView) open(HistoryActivity.TYPE_PART).findViewById(R.id.history_listView_part);
		Backend.waitFor(() -> rows(list) == 8);
		return list;
	}

	/** Clicks the first row and opens the detail it starts. */
	private Activity openDetail(DynamicListView list) throws Exception {
		// Position 1 is the first row below the header; the click starts the detail for part 1.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Activity host = (Activity) list.getContext();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("partId", -1));
		Activity detail = Robolectric.buildActivity(PartDetailHistoryActivity.class, intent).setup().get();
		// Waits until the detail has loaded the job's name, so menu actions act on a loaded job.
		Backend.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.history_detail_name).length() > 0);
		return detail;
	}

	/**
	 * Idles the main looper so a pending dialog is shown, then clicks the positive button of the
	 * dialog found by tag; it throws if no such dialog is showing.
	 */
	private static void confirm(Activity a, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		dialog.getView().findViewById(R.id.dialog_positive_button).performClick();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Counts only data rows: 0 before an adapter is set, otherwise the adapter count without
	 * header and footer.
	 */
	private static int rows(DynamicListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
