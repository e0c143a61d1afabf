/*
 * Builds and sends a second-hand item listing. The user adds photos (camera or gallery, each
 * cropped to 4:3 by the system cropper), picks a class and an area in ChooseListActivity, and
 * fills in text fields. Their choices come back through onActivityResult into the fields here. On
 * submit, checkData validates the form and submitData fills an AppSecondHand and saves it. The id
 * returned by the save drives uploadPics, which sends one request per photo. onUploadPicSucceed
 * counts the successes and finishes the flow once every photo is in, using the shared mQueue,
 * dialog, secondHand and count.
 */
package com.ralsazo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.activity.ChooseListActivity;
import com.ralsazo.activity.PreviewActivity;
import com.ralsazo.activity.SecondDetailHistoryActivity;
import com.ralsazo.adapter.PhotoAdapter;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.customLib.ExpandGridView;
import com.ralsazo.db.AreaDAO;
import com.ralsazo.db.PublishHistoryDAO;
import com.ralsazo.db.SecondClassDAO;
import com.ralsazo.dialog.ChooseListDialog;
import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.entity.AppSecondClass;
import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.entity.User;
import com.ralsazo.entity.UserDetail;
import com.ralsazo.model.FileInfo;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.util.text.UriParse;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;
import com.ralsazo.volleyTool.MultipartRequest;
import com.ralsazo.volleyTool.MultipartRequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PublishSecondFragment extends Fragment implements View.OnClickListener,
		DialogInterface.OnClickListener {
	/**
	 * Serves both as the log tag and as the fragment tag under which the photo picker and the
	 * loading dialog are shown.
	 */
	public static final String TAG = "publishSecondFragment";
	public static final String KEY_URI_DATA = "uriData";
	/**
	 * Request codes that tell onActivityResult which started activity a result belongs to.
	 */
	public static final int REQUEST_CHOOSE_IMAGE = 0;
	public static final int REQUEST_TAKE_PHOTO = 1;
	public static final int REQUEST_PREVIEW_IMAGE = 2;
	public static final int REQUEST_CROP_IMAGE = 3;
	private static final int REQUEST_CHOOSE_CLASS = 4;
	private static final int REQUEST_CHOOSE_LOCATION = 5;
	/**
	 * Set on the save request and on every photo request, so cancelAll on this tag stops the whole
	 * publish at once.
	 */
	protected static final String TAG_PUBLISH = "publishSecond";

	private PhotoAdapter adapter;
	private ChooseListDialog choosePicDialog;
	/**
	 * Upper bound on photos, checked against the grid's child count, which includes the add
	 * button.
	 */
	private final int maxImageCount = 9;

	private TextView classTV;
	private EditText nameView;
	private EditText detailView;
	private EditText priceView;
	private EditText numView;
	private EditText phoneView;

	private TextView locationTV;
	private EditText detailAddressView;

	/**
	 * Camera output file for the current shot. It is deleted once its cropped copy exists.
	 */
	private File tempFile;
	private Uri tempUri;
	/**
	 * Target of the latest crop. It is set in cropImage before the cropper starts and read when
	 * REQUEST_CROP_IMAGE returns.
	 */
	private Uri cropUri;
	/**
	 * Number of photo uploads that have succeeded for the current submit.
	 */
	private Integer count = 0;

	/**
	 * Set together from a two-id class choice. checkData only tests firstClass.
	 */
	private AppSecondClass firstClass;
	private AppSecondClass secondClass;

	/**
	 * Area levels from the last location choice. Levels the choice lacks stay null.
	 */
	private OubaArea province;
	private OubaArea city;
	private OubaArea distrct;

	private AppSecondHand secondHand;
	/**
	 * Indexed by UserDetail.getSex(), so 0 picks the male format string and 1 the female one.
	 */
	private int[] sexRId = { R.string.publisher_male, R.string.publisher_female };
	private RequestQueue mQueue;
	private LoadingDialog dialog;

	public static Fragment getInstance() {
		return new PublishSecondFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_publish_second, container, false);
		ExpandGridView gridView = (ExpandGridView)rootView.findViewById(R.id.publish_second_gridView);
		LinearLayout classView = (LinearLayout)rootView.findViewById(R.id.publish_second_class);
		classTV = (TextView)rootView.findViewById(R.id.publish_second_class_show);
		nameView = (EditText)rootView.findViewById(R.id.publish_input_name);
		detailView = (EditText)rootView.findViewById(R.id.publish_input_detail);
		priceView = (EditText)rootView.findViewById(R.id.publish_input_price);
		numView = (EditText)rootView.findViewById(R.id.publish_input_num);
		phoneView = (EditText)rootView.findViewById(R.id.publish_input_phone);
		LinearLayout locationView = (LinearLayout)rootView.findViewById(R.id.publish_second_location);
		locationTV = (TextView)rootView.findViewById(R.id.publish_second_location_show);
		detailAddressView = (EditText)rootView.findViewById(R.id.publish_input_place);
		Button submitBtn = (Button)rootView.findViewById(R.id.publish_second_btn);

		// Without saved state, data stays null and the adapter starts from that.
		ArrayList<Uri> data = null;
		if(savedInstanceState != null) {
			data = savedInstanceState.getParcelableArrayList(KEY_URI_DATA);
			tempUri = savedInstanceState.getParcelable("tempUri");
			cropUri = savedInstanceState.getParcelable("cropUri");
		}
		adapter = new PhotoAdapter(gridView, data);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Example: with nine photos plus the add button, itemCount is 10, which
					// exceeds 9, so the toast shows instead of the picker. With eight photos the
					// count is 9 and a ninth can be added.
					int itemCount = parent.getChildCount();
					// the last item is the "add image" button
					if (position == itemCount - 1) {
						if (itemCount > maxImageCount) {
							Toast.makeText(getActivity(),
									getResources().getString(R.string
											.publish_second_addimage_enough, maxImageCount),
									Toast.LENGTH_SHORT).show();
						} else {
							choosePicDialog = new ChooseListDialog(getActivity());
							// Button order matters: onClick(DialogInterface, int) treats which 0
							// as take photo and 1 as choose photo.
							choosePicDialog.addButton(getString(R.string.dialog_take_photo));
							choosePicDialog.addButton(getString(R.string.dialog_choose_photo));
							choosePicDialog.setOnclickListener(PublishSecondFragment.this);
							FragmentTransaction ft = getChildFragmentManager()
									.beginTransaction();
							choosePicDialog.show(ft, TAG);
						}
					} else {
						// Any other cell opens the preview at that index with the full Uri list.
						// Photos deleted there come back under "deleteUri".
						Intent intent = new Intent(getActivity(), PreviewActivity.class);
						intent.putExtra("currentImage", position);
						intent.putParcelableArrayListExtra("imageUri", adapter.getData());
						startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
					}
			}
		});

		classView.setOnClickListener(this);
		locationView.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		return rootView;
	}

	private boolean checkSoftStage() {
		boolean mExternalStorageAvailable;
		// Camera and gallery picks need mounted external storage. Otherwise a toast explains why
		// nothing opens, and false stops onClick(DialogInterface, int).
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
			Toast.makeText(getActivity(), R.string.sdCard_error, Toast.LENGTH_SHORT).show();
		}
		return mExternalStorageAvailable;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The chosen image Uris are saved here and handed back to the new PhotoAdapter in
		// onCreateView, with the camera's and the cropper's targets that their results read.
		outState.putParcelableArrayList(KEY_URI_DATA, adapter.getData());
		outState.putParcelable("tempUri", tempUri);
		outState.putParcelable("cropUri", cropUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so earlier choices and photos stay as they
		// were.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				case REQUEST_CHOOSE_IMAGE : {
					Uri uri = data.getData();
					// Gallery picks go to the cropper first. Only the cropped file, not the picked
					// image, is added to the grid.
					cropImage(uri);
					LogUtil.d(TAG, "uri = " + uri);
				} break;
				case REQUEST_TAKE_PHOTO : {
					LogUtil.i(TAG, "tempUri = " + tempUri);
					// The camera wrote its photo to tempUri, which was set before the camera
					// started and survives recreation through saved state.
					cropImage(tempUri);
				} break;
				case REQUEST_CROP_IMAGE: {
					LogUtil.i(TAG, cropUri.toString());
					// The cropper wrote to cropUri because return-data is false, so the result
					// intent carries no image.
					adapter.addItem(cropUri);
					// tempFile is not in saved state, so after recreation it is null and the check
					// skips the delete.
					if(tempFile != null && tempFile.exists()) {
						tempFile.delete();
					}
				} break;
				case REQUEST_PREVIEW_IMAGE: {
					ArrayList<Uri> deleteUri = data.getParcelableArrayListExtra("deleteUri");
					if(deleteUri != null)
						adapter.deleteItem(deleteUri);
				} break;
				case REQUEST_CHOOSE_CLASS : {
					ArrayList<Integer> classId = data.getIntegerArrayListExtra("choosedId");
					// Only a choice of exactly two ids (first and second class) is applied. Any
					// other result leaves the earlier class untouched.
					if(classId.size() == 2) {
						SecondClassDAO dao = new SecondClassDAO(getActivity());
						firstClass = dao.queryById(classId.get(0));
						secondClass = dao.queryById(classId.get(1));
						classTV.setText(firstClass.getClass_() + " " + secondClass.getClass_());
					}
				} break;
				case REQUEST_CHOOSE_LOCATION: {
					ArrayList<Integer> choosedId = data.getIntegerArrayListExtra("choosedId");
					StringBuffer sb = new StringBuffer();
					AreaDAO areaDAO = new AreaDAO(getActivity());
					// Ids arrive in order province, city, district, as many as the area has; the
					// levels it lacks are cleared. Each name is appended with a trailing space.
					province = city = distrct = null;
					for(int i = 0; i < choosedId.size(); i++) {
						if (i == 0) province = areaDAO.queryById(choosedId.get(i));
						else if(i == 1) city = areaDAO.queryById(choosedId.get(i));
						else if(i == 2) distrct = areaDAO.queryById(choosedId.get(i));
						sb.append(areaDAO.queryById(choosedId.get(i)).getAreaName() + " ");
					}
					// Drops the trailing space. Example: ids for a province and a city give
					// "Province City " and then "Province City", with distrct left null.
					sb.deleteCharAt(sb.length() - 1);
					locationTV.setText(sb.toString());
				} break;
				default:
					break;
			}
		}
	}

	public void cropImage(Uri uri) {
		if(uri != null) {
			// The crop output goes to the app's external DCIM files directory, named by the
			// current time in milliseconds, so each crop gets its own file.
			File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM);
			String fileName = System.currentTimeMillis() + ".jpg";
			File saveFile = new File(dir, fileName);
			cropUri = Uri.fromFile(saveFile);
			Intent intent = new Intent();
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// A 4:3 aspect with a 1200 by 900 output keeps the same ratio, so the cropper scales
			// without distorting.
			int maxHight = 900, maxWidth = 1200;
			intent.putExtra("aspectX", 4);
			intent.putExtra("aspectY", 3);
			intent.putExtra("outputX", maxWidth);
			intent.putExtra("outputY", maxHight);
			intent.putExtra("scale", true);
			intent.putExtra("output", cropUri);
			intent.putExtra("return-data", false);
			intent.putExtra("noFaceDetection", true); // no face detection
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			startActivityForResult(intent, REQUEST_CROP_IMAGE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.publish_second_location:
				chooseLocation();
				break;
			case R.id.publish_second_class:
				chooseClass();
				break;
			case R.id.publish_second_btn:
				submitData();
				break;
			default:
				break;
		}
	}

	private void chooseClass() {
		Intent intent = new Intent(getActivity(), ChooseListActivity.class);
		intent.putExtra("DAOClass", SecondClassDAO.class);
		startActivityForResult(intent, REQUEST_CHOOSE_CLASS);
	}

	private void chooseLocation() {
		Intent intent = new Intent(getActivity(), ChooseListActivity.class);
		intent.putExtra("DAOClass", AreaDAO.class);
		startActivityForResult(intent, REQUEST_CHOOSE_LOCATION);
	}

	/**
	 * Does nothing beyond the toast from checkData when validation fails. Price and count parse
	 * errors return before any request is queued or the dialog shown.
	 */
	private void submitData() {
		if(checkData()) {
			secondHand = new AppSecondHand();
			StuApplication application = (StuApplication)getActivity().getApplication();
			User user = application.getLoginUser();
			UserDetail userDetail = application.getUserDetail();
			secondHand.setOubaMember(user.copyId());
			String publisher;
			// Accounts of type USER_TYPE_FY publish under one fixed name. Others get a
			// sex-specific format filled with the first character of the true name.
			if(user.getUserType() == User.USER_TYPE_FY) {
				publisher = getString(R.string.publisher_feng_yang);
			}else {
				publisher = getString(sexRId[userDetail.getSex()],
						userDetail.getTrueName().substring(0, 1));
			}
			secondHand.setSecondPublisher(publisher);
			secondHand.setPublisherType(user.getUserType());
			secondHand.setSecondHandName(nameView.getText().toString());
			secondHand.setAppSecondClassByFirstType(firstClass);
			secondHand.setAppSecondClassBySecondType(secondClass);
			secondHand.setSecondDescription(detailView.getText().toString());
			try {
				secondHand.setSecondHandPrice(Double.valueOf(priceView.getText().toString()));
			} catch (NumberFormatException e) {
				UIUtils.showToast(getActivity(), R.string.publish_second_tips_price);
				return;
			}
			try {
				secondHand.setSecondCount(Integer.valueOf(numView.getText().toString()));
			} catch (NumberFormatException e) {
				UIUtils.showToast(getActivity(), R.string.publish_second_tips_num);
				return;
			}
			// Stores what FormatUtils.extractTel pulls out of the phone field, not the raw text.
			secondHand.setSecondPhone(FormatUtils.extractTel(phoneView.getText().toString()));
			// A new listing starts with zero collections and zero visits.
			secondHand.setSecondCollected(0);
			secondHand.setOubaAreaByProId(province);
			secondHand.setOubaAreaByCityId(city);
			secondHand.setOubaAreaByDisId(distrct);
			secondHand.setAddress(detailAddressView.getText().toString());
			secondHand.setPublishTime(new Timestamp(new Date().getTime()));
			secondHand.setIsPrccessed(true);
			secondHand.setSecondVisited(0);

			Uri.Builder builder = Uri.parse("http://api.example:8090/AppServer2/second/save.action").buildUpon();
			// The whole entity travels as one JSON string in the jsonStr query parameter of a GET
			// request.
			builder.appendQueryParameter("jsonStr", FormatUtils.getJSONString(secondHand));
			LogUtil.d(TAG, "URL = " + builder.toString());

			FixedJsonRequest request = new FixedJsonRequest(Request.Method.GET, builder.toString(),
					null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(TAG, "response = " + response);
					Json json = JSON.parseObject(response.toString(), Json.class);
					if(json.isSuccess()) {
						// On success the server's obj is the new listing id. It is kept on
						// secondHand for the later detail screen and passed to uploadPics, which
						// tags each photo with it.
						String id = json.getObj().toString();
						secondHand.setSecondHandId(Integer.valueOf(id));
						uploadPics(id);
					} else {
						dialog.dismiss();
						UIUtils.showToast(getActivity(), R.string.publish_second_publish_error);
					}
				}
			}, new VolleyErrorAdapter(getActivity()) {
				@Override
				protected void onOccurError(VolleyError error) {
					super.onOccurError(error);
					// On a network error the dialog closes but no photos are sent.
					dialog.dismiss();
				}
			});
			request.setTimeOut(15000, 0);
			request.setTag(TAG_PUBLISH);
			// mQueue is made on the first submit and reused by later ones, by uploadPics, by the
			// back handler and by onDestroy.
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(getActivity());
			}
			mQueue.add(request);
			mQueue.start();

			// The dialog is created after the request is queued. Volley delivers responses on the
			// main thread, where this method runs, so callbacks that dismiss it always see it
			// assigned.
			dialog = new LoadingDialog(getString(R.string.publish_second_publishing));
			dialog.setOnBackPressedListener(new LoadingDialog.OnBackPressedListener() {
				@Override
				public void onBackPressed() {
					// Backing out of the dialog cancels every request tagged TAG_PUBLISH,
					// including any photo uploads already queued.
					dialog.dismiss();
					mQueue.cancelAll(TAG_PUBLISH);
				}
			});
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			dialog.show(ft, TAG);
		}
	}

	private void uploadPics(String id) {
		Uri.Builder builder = Uri.parse("http://api.example:8090/AppServer2/second/uploadPic.action").buildUpon();
		LogUtil.d(TAG, "URL = " + builder.toString());
		List<Uri> data = adapter.getData();
		// Each photo gets its own multipart request, all queued at once. Completion is tracked by
		// counting this submit's successes in onUploadPicSucceed.
		count = 0;
		for(Uri uri : data) {
			MultipartRequestParams params = new MultipartRequestParams();
			// UriParse turns the content or file Uri into a filesystem path, which is then opened
			// as a stream for the multipart body.
			String path = UriParse.getPath(getActivity(), uri);
			File file = new File(path);
			// Each part carries the listing id, so the server can attach the photo to the listing
			// just saved.
			params.put("id", id);
			params.put("uploadFileFileName", file.getName());
			try {
				params.put("uploadFile", new FileInputStream(file), file.getName(),
						"application/octet-stream");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			MultipartRequest picRequest = new MultipartRequest(Request.Method.POST, params,
					builder.toString(), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(TAG, "response = " + response);
					Json json = JSON.parseObject(response.toString(), Json.class);
					if(json.isSuccess()) {
						// obj holds the server's description of the stored file.
						// onUploadPicSucceed reads the cover name from the first success.
						onUploadPicSucceed(json.getObj());
					} else {
						// A rejected photo does not advance count, so the success path in
						// onUploadPicSucceed is never reached for this submit.
						onUploadFailure();
						UIUtils.showToast(getActivity(), R.string.publish_second_publish_error);
					}
				}
			}, new VolleyErrorAdapter(getActivity()) {
				@Override
				protected void onOccurError(VolleyError error) {
					super.onOccurError(error);
					dialog.dismiss();
					onUploadFailure();
				}
			});
			picRequest.setTimeOut(60000, 0);
			picRequest.setTag(TAG_PUBLISH);
			mQueue.add(picRequest);
		}
		// Requests run in parallel, so photos may finish in any order.
		mQueue.start();
	}

	private void onUploadFailure() {
	}

	/**
	 * Upload callbacks all change count, so this method is synchronized. uploadPics resets count,
	 * so each submit counts its own uploads.
	 */
	private synchronized void onUploadPicSucceed(Object obj) {
		count++;
		// the first uploaded image becomes the cover image
		if(count == 1) {
			// Because uploads run in parallel, the cover is whichever photo's success arrives
			// first, not necessarily the first in the grid. Its response is parsed as a list whose
			// first entry is read as a FileInfo.
			List array = JSON.parseObject(obj.toString(), ArrayList.class);
			FileInfo file = JSON.parseObject(((com.alibaba.fastjson.JSONObject) array.get(0)).toJSONString(),
					FileInfo.class);
			secondHand.setImagePath(file.getFileName());
		}
		// Example: with three photos, the third success saves the listing to local publish
		// history, closes this screen and opens the detail screen for secondHandId.
		if(count >= adapter.getData().size()) {
			PublishHistoryDAO dao = new PublishHistoryDAO(getActivity());
			StuApplication application = (StuApplication)getActivity().getApplication();
			User user = application.getLoginUser();
			dao.insertSecond(user.getId(), secondHand);
			UIUtils.showToast(getActivity(), R.string.publish_second_published);
			// finish only schedules the close, so getActivity() still serves as the context for
			// the Intent that follows.
			getActivity().finish();
			Intent intent = new Intent(getActivity(), SecondDetailHistoryActivity.class);
			intent.putExtra("secondId", secondHand.getSecondHandId());
			startActivity(intent);
		}
	}

	/**
	 * Checks run in form order and only the first failing one shows its toast. The result is true
	 * only when every check passes.
	 */
	private boolean checkData() {
		boolean flag = false;
		List<Uri> data = adapter.getData();
		if(data == null || data.size() == 0) {
			UIUtils.showToast(getActivity(), R.string.publish_second_tips_photo);
		}else if(firstClass == null) {
			UIUtils.showToast(getActivity(), R.string.publish_second_tips_class);
		}else if(nameView.getText().length() == 0) {
			UIUtils.showToast(getActivity(), R.string.publish_second_tips_name);
		}else if(detailView.getText().length() == 0) {
			UIUtils.showToast(getActivity(), R.string.publish_second_tips_detail);
		}else if(priceView.getText().length() == 0) {
			UIUtils.showToast(getActivity(), R.string.publish_second_tips_price);
		}else if(numView.getText().length() == 0) {
			UIUtils.showToast(getActivity(), R.string.publish_second_tips_num);
		}else {
			String phone = phoneView.getText().toString();
			if(phone.length() == 0) {
				UIUtils.showToast(getActivity(), R.string.publish_second_tips_phone_require);
			} else if(FormatUtils.praseStringType(phone) != 1
					&& !FormatUtils.isTelephone(phone)) {
				UIUtils.showToast(getActivity(), R.string.publish_second_tips_phone);
			}else if(city == null) {
				UIUtils.showToast(getActivity(), R.string.publish_second_tips_location);
			}else
				flag = true;
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		if(mQueue != null) {
			// Cancelling by tag keeps listeners of pending save and upload requests from running
			// against this destroyed fragment. Stopping the queue then ends its worker threads.
			mQueue.cancelAll(TAG_PUBLISH);
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the photo picker's clicks are handled, and only when external storage is mounted.
		if(dialog.equals(choosePicDialog) && checkSoftStage()) {
			switch(which) {
				case 0 : {
					File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM);
					LogUtil.d(TAG, "dir path = " + dir.getAbsolutePath());
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					String fileName = System.currentTimeMillis() + ".jpg";
					// The camera writes straight into this file. tempUri is kept in saved state,
					// so the REQUEST_TAKE_PHOTO result can find it even after recreation.
					tempFile = new File(dir, fileName);
					tempUri = Uri.fromFile(tempFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
					startActivityForResult(intent, REQUEST_TAKE_PHOTO);
				} break;
				case 1 : {
					// Lets the user pick any openable image. The returned Uri goes to cropImage
					// from onActivityResult.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
				} break;
				default:
					break;
			}
		}
	}

}
