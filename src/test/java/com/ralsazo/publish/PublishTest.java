/*
 * Drives PublishActivity's job and second-hand item forms as a user would fill them, then checks
 * what reaches the Backend store and the local publish history. Each picker, camera, gallery and
 * crop request is answered with receiveResult instead of running the other screen. setUp signs in
 * user 0 with its detail and builds area as the ids of a province, city 260 and that city's first
 * district. That is the same list ChooseListActivity must return in
 * chooseListReturnsProvinceCityDistrict. Photos are plain files holding the bytes "photo", written
 * wherever the app asks for output. The helpers idle the main looper so that dialogs and grid
 * cells exist before they are clicked.
 */
package com.ralsazo.publish;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ralsazo.activity.ChooseListActivity;
import com.ralsazo.activity.PreviewActivity;
import com.ralsazo.activity.PublishActivity;
import com.ralsazo.adapter.PhotoAdapter;
import com.ralsazo.db.AreaDAO;
import com.ralsazo.db.PublishHistoryDAO;
import com.ralsazo.entity.AppPartTime;
import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.entity.User;
import com.ralsazo.entity.UserDetail;
import com.ralsazo.fragment.PublishSecondFragment;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a job and an item as the user fills the forms; ChooseListActivity's levels. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	private final StuApplication app = (StuApplication) RuntimeEnvironment.getApplication();
	private List<Integer> area;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		app.setUser(Backend.store().getJSONArray("users").getObject(0, User.class));
		app.setUserDetail(Backend.store().getJSONArray("userDetails").getObject(0, UserDetail.class));
		AreaDAO areas = new AreaDAO(app);
		// getParent of 260 gives the province, and queryByParent(260).get(0) gives the city's
		// first district.
		area = Arrays.asList(areas.queryById(260).getParent(), 260, areas.queryByParent(260).get(0).getAreaId());
	}

	@Test
	public void filledPartFormReachesServerAndHistory() throws Exception {
		Activity a = open(PublishActivity.TYPE_PART);
		fillPart(a, "13800138000");
		a.findViewById(R.id.publish_part_btn).performClick();
		// The form finishes once the server has accepted the job.
		Backend.waitFor(a::isFinishing);

		// The next started activity is the job's detail, carrying the new id as partId.
		Intent detail = shadowOf(a).getNextStartedActivity();
		int id = detail.getIntExtra("partId", -1);
		JSONObject saved = null;
		// Finds the stored row whose partTimeId is the new id.
		for (Object o : Backend.store().getJSONArray("partTimes")) {
			if (((JSONObject) o).getIntValue("partTimeId") == id) saved = (JSONObject) o;
		}
		assertEquals("周末家教", saved.getString("partTimeName"));
		// The preset Monday-to-Friday days are saved as "0 1 2 3 4".
		assertEquals("0 1 2 3 4", saved.getString("timeDescription"));
		// The job belongs to the signed-in user, id 1.
		assertEquals(1, saved.getJSONObject("oubaMember").getIntValue("id"));
		// The local history also holds the job, with the district chosen in the form.
		AppPartTime local = new PublishHistoryDAO(app).queryPart(1, 1, 1).get(0);
		assertEquals(id, local.getPartTimeId().intValue());
		assertEquals("王先生", local.getPartPublisher());
		assertEquals(area.get(2), local.getOubaAreaByDisId().getAreaId());
	}

	@Test
	public void missingOrWrongFieldStopsSubmitWithItsTip() throws Exception {
		int parts = Backend.store().getJSONArray("partTimes").size();
		Activity a = open(PublishActivity.TYPE_PART);
		// The empty form fails first on its class.
		assertEquals(app.getString(R.string.publish_job_time_tip_class), submit(a, R.id.publish_part_btn));
		fillPart(a, "12345");
		// A five-digit number fails the phone check.
		assertEquals(app.getString(R.string.publish_job_time_tip_phone_error), submit(a, R.id.publish_part_btn));
		fill(a, R.id.publish_part_input_place, "");
		// A landline-style number passes the phone check, so the emptied place is the next
		// failure.
		fill(a, R.id.publish_input_phone, "020-87654321");
		assertEquals(app.getString(R.string.publish_job_time_tip_place), submit(a, R.id.publish_part_btn));
		fill(a, R.id.publish_part_input_place, "中山大道1号");
		// A lone "." isn't accepted as a pay.
		fill(a, R.id.publish_input_price, ".");
		assertEquals(app.getString(R.string.publish_job_time_tip_pay), submit(a, R.id.publish_part_btn));
		fill(a, R.id.publish_input_price, "100");
		// Ten digits, 9,999,999,999, is more than Integer.MAX_VALUE (2,147,483,647), and this
		// input gets the number tip.
		fill(a, R.id.publish_input_num, "9999999999");
		assertEquals(app.getString(R.string.publish_job_time_tip_num), submit(a, R.id.publish_part_btn));
		fill(a, R.id.publish_input_num, "2");
		a.findViewById(R.id.publish_part_time_type_).performClick(); // every weekday unchecked
		// Unchecking every day box leaves no work day chosen.
		ViewGroup days = (ViewGroup) dialog(a).findViewById(R.id.dialog_content);
		for (int i = 0; i < days.getChildCount(); i++) {
			((CheckBox) days.getChildAt(i)).setChecked(false);
		}
		dialog(a).findViewById(R.id.dialog_positive_button).performClick();
		assertEquals(app.getString(R.string.publish_job_time_tip_work_time), submit(a, R.id.publish_part_btn));
		// None of the failed submits stored a job.
		assertEquals(parts, Backend.store().getJSONArray("partTimes").size());

		Activity s = open(PublishActivity.TYPE_SECOND);
		// The item form checks photos before anything else.
		assertEquals(app.getString(R.string.publish_second_tips_photo), submit(s, R.id.publish_second_btn));
		// After one gallery photo, the next tip is for the missing class.
		addPhoto(s, 1);
		assertEquals(app.getString(R.string.publish_second_tips_class), submit(s, R.id.publish_second_btn));
	}

	@Test
	public void secondFormWithTwoPhotosUploadsBothAndKeepsTheCover() throws Exception {
		Activity a = open(PublishActivity.TYPE_SECOND);
		// MediaStand is registered under the media store authority before the camera is used.
		Robolectric.buildContentProvider(MediaStand.class).create(MediaStore.AUTHORITY);
		addPhoto(a, 0); // camera
		addPhoto(a, 1); // gallery
		addPhoto(a, 1);
		// preview the third and delete it
		GridView grid = (GridView) a.findViewById(R.id.publish_second_gridView);
		// Grid child 2 is the third photo; clicking it opens the preview for a result.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity p = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
		// The preview title shows position over count.
		assertEquals("3/3", ((PreviewActivity) p).getSupportActionBar().getTitle());
		shadowOf(p).clickMenuItem(R.id.action_history_delete);
		// The preview's result, with the deletion, is handed back to the form.
		shadowOf(a).receiveResult(preview, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, grid.getAdapter().getCount());

		a.findViewById(R.id.publish_second_class).performClick();
		// Class ids 1 then 11, as ChooseListActivity would return them.
		choose(a, Arrays.asList(1, 11));
		fill(a, R.id.publish_input_name, "台灯");
		fill(a, R.id.publish_input_detail, "护眼台灯");
		fill(a, R.id.publish_input_price, ".");
		fill(a, R.id.publish_input_num, "1");
		fill(a, R.id.publish_input_phone, "13800138000");
		a.findViewById(R.id.publish_second_location).performClick();
		choose(a, area);
		// Everything but the price is valid, so "." gives the price tip.
		assertEquals(app.getString(R.string.publish_second_tips_price), submit(a, R.id.publish_second_btn));
		fill(a, R.id.publish_input_price, "35");
		// the second photo is gone at the first try, so only the first uploads; then it is back
		Uri second = ((PhotoAdapter) grid.getAdapter()).getData().get(1);
		// The file behind the second photo is removed so that its upload fails.
		new File(second.getPath()).delete();
		int stored = Backend.store().getJSONArray("secondImages").size();
		a.findViewById(R.id.publish_second_btn).performClick();
		// The first photo's upload lands as one more image row, while the publish ends with the
		// error toast.
		Backend.waitFor(() -> Backend.store().getJSONArray("secondImages").size() == stored + 1
				&& app.getString(R.string.publish_second_publish_error).equals(ShadowToast.getTextOfLatestToast()));
		// With the file back, the retry must end with both photos stored for the item.
		write(second);
		a.findViewById(R.id.publish_second_btn).performClick();
		Backend.waitFor(a::isFinishing);

		// The detail activity started on success carries the new item id as secondId.
		int id = shadowOf(a).getNextStartedActivity().getIntExtra("secondId", -1);
		List<String> images = new ArrayList<>();
		for (Object o : Backend.store().getJSONArray("secondImages")) {
			JSONObject img = (JSONObject) o;
			if (img.getJSONObject("appSecondHand").getIntValue("secondHandId") == id) images.add(img.getString("imagePath"));
		}
		assertEquals(2, images.size());
		AppSecondHand local = new PublishHistoryDAO(app).querySecond(1, 1, 1).get(0);
		assertEquals(id, local.getSecondHandId().intValue());
		assertEquals("台灯", local.getSecondHandName());
		// The local history's image path is one of the uploaded images.
		assertTrue(images.contains(local.getImagePath()));
		// The uploaded file's bytes are the ones write put into the photo.
		assertArrayEquals("photo".getBytes(), Backend.store().getJSONObject("files").getBytes("second/" + images.get(0)));
	}

	@Test
	public void cameraAndCropperResultsSurviveRecreation() throws Exception {
		Intent intent = new Intent(app, PublishActivity.class).putExtra(PublishActivity.KEY_PUBLISH_TYPE, PublishActivity.TYPE_SECOND);
		// The ActivityController is kept so the activity can be recreated in the middle of the
		// flow.
		ActivityController<PublishActivity> c = Robolectric.buildActivity(PublishActivity.class, intent).setup();
		Robolectric.buildContentProvider(MediaStand.class).create(MediaStore.AUTHORITY);
		// Taking a photo needs external storage in the mounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GridView grid = (GridView) c.get().findViewById(R.id.publish_second_gridView);
		shadowOf(Looper.getMainLooper()).idle();
		// With no photo yet, the first cell opens the add dialog, and the dialog's child 0 is the
		// camera.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		((ViewGroup) dialog(c.get())).getChildAt(0).performClick();
		IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
		write((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Recreating before the result arrives checks that the pending camera output survives in
		// the new instance.
		c.recreate();
		// The camera result carries no data, so the form must use the output URI it asked for.
		shadowOf(c.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(c.get()).getNextStartedActivityForResult();
		write((Uri) crop.intent.getParcelableExtra("output"));
		// A second recreation, this time with the crop pending.
		c.recreate();
		shadowOf(c.get()).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
		// The grid must be looked up again because recreation made new views.
		grid = (GridView) c.get().findViewById(R.id.publish_second_gridView);
		// The first photo is the crop's output URI.
		assertEquals(crop.intent.getParcelableExtra("output"), ((PhotoAdapter) grid.getAdapter()).getData().get(0));
	}

	@Test
	public void chooseListReturnsProvinceCityDistrict() {
		Intent intent = new Intent(app, ChooseListActivity.class).putExtra("DAOClass", AreaDAO.class);
		ChooseListActivity a = Robolectric.buildActivity(ChooseListActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.choose_list);
		// Each pick goes down one level: province, then city, then district.
		pick(list, "广东省");
		pick(list, "广州市");
		a.onBackPressed(); // up to the cities again
		assertFalse(a.isFinishing());
		pick(list, "广州市");
		// Picking the city again lists its districts anew.
		assertEquals("天河区", list.getAdapter().getItem(0));
		pick(list, "天河区");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result holds the three picked ids, equal to area from setUp.
		assertEquals(area, shadowOf(a).getResultIntent().getIntegerArrayListExtra("choosedId"));
		assertTrue(a.isFinishing());
	}

	private Activity open(int type) {
		Intent intent = new Intent(app, PublishActivity.class).putExtra(PublishActivity.KEY_PUBLISH_TYPE, type);
		Activity a = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
		// Idling lets the form fragment and its views get into place.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private void fillPart(Activity a, String phone) {
		a.findViewById(R.id.publish_part_class).performClick();
		// Class id 2 for the job.
		choose(a, Arrays.asList(2));
		fill(a, R.id.publish_part_input_name, "周末家教");
		fill(a, R.id.publish_input_detail, "初中数学");
		a.findViewById(R.id.publish_part_time_type_).performClick(); // week days, Monday to Friday preset
		// Confirming the dialog as it opens keeps the preset days.
		dialog(a).findViewById(R.id.dialog_positive_button).performClick();
		fill(a, R.id.publish_input_price, "100");
		fill(a, R.id.publish_input_num, "2");
		fill(a, R.id.publish_input_phone, phone);
		a.findViewById(R.id.publish_part_location).performClick();
		choose(a, area);
		fill(a, R.id.publish_part_input_place, "中山大道1号");
	}

	/** Hands back what ChooseListActivity returns for these ids. */
	private static void choose(Activity a, List<Integer> ids) {
		// Takes the next intent started for a result, so each call answers the picker the last
		// click opened.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ChooseListActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(a).receiveResult(request, Activity.RESULT_OK,
				new Intent().putIntegerArrayListExtra("choosedId", new ArrayList<>(ids)));
	}

	/** The add cell, then camera (0) or gallery (1); the apps' results are handed back as they give them. */
	private static void addPhoto(Activity a, int way) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GridView grid = (GridView) a.findViewById(R.id.publish_second_gridView);
		shadowOf(Looper.getMainLooper()).idle();
		// The add cell is the last grid child.
		int last = grid.getChildCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, last);
		((ViewGroup) dialog(a)).getChildAt(way).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		Intent result = new Intent();
		if (way == 0) {
			// The camera writes into the file the request named.
			write((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		} else {
			File picked = File.createTempFile("picked", ".jpg");
			write(Uri.fromFile(picked));
			// The gallery result points at the picked file through its data URI.
			result.setData(Uri.fromFile(picked));
		}
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
		// Either way, the form asks for a crop next.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop writes to its "output" URI.
		write((Uri) crop.getParcelableExtra("output"));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The media store, which converts the camera's file: output for apps of this target SDK. */
	public static class MediaStand extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The file path passed as arg comes back as a file URI under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The other provider methods do nothing and return true, null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static void write(Uri uri) throws Exception {
		File file = new File(uri.getPath());
		// The output's folders are created first, since the app's URIs may point into folders that
		// don't exist yet.
		file.getParentFile().mkdirs();
		// The bytes "photo" are what the upload check compares against.
		Files.write(file.toPath(), "photo".getBytes());
	}

	/** The view of the dialog the form shows. */
	private static View dialog(Activity a) {
		// Idling lets the dialog fragment be added before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment form = ((PublishActivity) a).getSupportFragmentManager().findFragmentById(R.id.publish_container);
		return form.getChildFragmentManager().findFragmentByTag(
				form instanceof PublishSecondFragment ? PublishSecondFragment.TAG : "publishPartFragment").getView();
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String submit(Activity a, int button) {
		a.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void pick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are compared as strings with the shown name.
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// The test stops if the name isn't in the current level.
		fail(name + " not listed");
	}
}
