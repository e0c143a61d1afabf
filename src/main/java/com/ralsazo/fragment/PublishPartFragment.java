/*
 * Shows a form for publishing a part-time job, validates it, builds an AppPartTime from it and
 * sends it to the server as JSON in a Volley GET request. Class and area come back from
 * ChooseListActivity through onActivityResult, keyed by request code. The work time comes from a
 * weekday dialog or an end-date picker, depending on the time-type spinner. The fields timeSelect,
 * calendar and isTimeSetUp carry that choice to checkData and submitData, and changing the spinner
 * clears isTimeSetUp so a time must be picked again. On success the part is saved to local publish
 * history, the activity finishes and the detail screen opens.
 */
package com.ralsazo.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.activity.ChooseListActivity;
import com.ralsazo.activity.PartDetailHistoryActivity;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.db.AreaDAO;
import com.ralsazo.db.PartClassDAO;
import com.ralsazo.db.PublishHistoryDAO;
import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.dialog.MultiChoiceDialog;
import com.ralsazo.entity.AppPartClass;
import com.ralsazo.entity.AppPartTime;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.entity.User;
import com.ralsazo.entity.UserDetail;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.stu.StuApplication;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.util.ui.UIUtils;
import com.ralsazo.volleyTool.FixedJsonRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class PublishPartFragment extends Fragment implements View.OnClickListener {
	private final static String TAG = "publishPartFragment";
	/**
	 * Tags the publish request so the loading dialog's back press and onDestroy can cancel it by
	 * tag alone.
	 */
	private final static String TAG_PUBLISH = "TagPublishPart";

	/**
	 * Request codes telling the two ChooseListActivity results apart; onActivityResult compares
	 * them against the masked request code.
	 */
	private final static int REQUEST_CHOOSE_CLASS = 1;
	private final static int REQUEST_CHOOSE_AREA = 2;

	/**
	 * Created lazily on the first valid submit and stopped in onDestroy, so it may still be null
	 * there.
	 */
	private RequestQueue mQueue;
	/**
	 * Holds the chosen end date; endTimeSelect resets it to now before each picker, and onDateSet
	 * overwrites only the date fields.
	 */
	private Calendar calendar = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateSetListener;
	/**
	 * One flag per weekday index 0 to 6, starting with the first five checked; each checked index
	 * i is later sent as the number i.
	 */
	private boolean[] timeSelect = new boolean[] { true, true, true, true, true, false, false };
	/**
	 * True only after the picker for the current spinner position has produced a value; checkData
	 * blocks submission while it is false.
	 */
	private boolean isTimeSetUp = false;

	private TextView partClassTV, timeTypeBtn;
	private EditText titleET, detailET, payET, numET, phoneET, placeET;
	private Spinner timeTypeSpinner, payTypeSpinner, payUnitSpinner;
	private TextView locationTV;
	private LoadingDialog dialog;

	private AppPartClass partClass;
	private AppPartTime partTime;
	/**
	 * Indexed by userDetail.getSex(), so that value must be 0 or 1.
	 */
	private int sexRId[] = new int[] { R.string.publisher_male, R.string.publisher_female };
	/**
	 * Only province is required by checkData; city and district stay null unless the area choice
	 * returns a second or third id.
	 */
	private OubaArea province, city, distrct;

	public static Fragment getInstance() {
		return new PublishPartFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// monthOfYear is zero-based, so it gets +1 for display, e.g. month 0 shows as 1; the
		// stored calendar keeps the zero-based value.
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String separete = getResources().getString(R.string.publish_job_time_separate);
				String text = year + separete + (monthOfYear + 1) + separete + dayOfMonth
						+ getResources().getString(R.string.publish_job_time_end_text);
				timeTypeBtn.setText(text);

				// set(year, month, day) leaves the time of day unchanged, so the end time carries
				// the clock time at which endTimeSelect ran.
				calendar.set(year, monthOfYear, dayOfMonth);
				isTimeSetUp = true;
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_publish_part, container, false);

		LinearLayout partClassView = (LinearLayout) rootView.findViewById(R.id.publish_part_class);
		partClassTV = (TextView) rootView.findViewById(R.id.publish_part_class_show);
		titleET = (EditText) rootView.findViewById(R.id.publish_part_input_name);
		detailET = (EditText) rootView.findViewById(R.id.publish_input_detail);
		timeTypeSpinner = (Spinner) rootView.findViewById(R.id.publish_part_time_type);
		timeTypeBtn = (TextView) rootView.findViewById(R.id.publish_part_time_type_);
		payTypeSpinner = (Spinner) rootView.findViewById(R.id.publish_part_pay_type);
		payET = (EditText) rootView.findViewById(R.id.publish_input_price);
		payUnitSpinner = (Spinner) rootView.findViewById(R.id.publish_part_pay_unit);
		numET = (EditText) rootView.findViewById(R.id.publish_input_num);
		phoneET = (EditText) rootView.findViewById(R.id.publish_input_phone);
		LinearLayout locationView = (LinearLayout) rootView.findViewById(R.id.publish_part_location);
		locationTV = (TextView) rootView.findViewById(R.id.publish_part_locationTV);
		placeET = (EditText) rootView.findViewById(R.id.publish_part_input_place);
		Button submitBtn = (Button) rootView.findViewById(R.id.publish_part_btn);

		// Fires for every selection, including the first layout pass; positions 0 and 1 restore
		// the prompt text and font, and any position clears isTimeSetUp.
		timeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					timeTypeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
					timeTypeBtn.setText(R.string.publish_job_time_area);
					break;
				case 1:
					timeTypeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
					timeTypeBtn.setText(R.string.publish_job_end_time);
					break;
				default:
					break;
				}
				isTimeSetUp = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Preselects pay type index 2; the selected index itself is what submitData sends as
		// payWay.
		payTypeSpinner.setSelection(2);

		// All four clickable views route into onClick, which dispatches on the view id.
		partClassView.setOnClickListener(this);
		timeTypeBtn.setOnClickListener(this);
		locationView.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		return rootView;
	}

	/**
	 * 选择每周的那些天是工作日
	 */
	private void showWeekSelect() {
		// The dialog starts from timeSelect, but the choices are copied back only on the positive
		// button, so cancelling keeps the previous selection.
		MultiChoiceDialog dialog = new MultiChoiceDialog(getActivity(), R.array.job_time_week, timeSelect);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					// For example, with only the first and third flags checked the label becomes
					// week[0], the pause mark, then week[2]. The loop assumes sort_week_array has
					// at least as many entries as there are choices.
					String[] week = getResources().getStringArray(R.array.sort_week_array);
					String pauseMark = getResources().getString(R.string.punctuation_pause);
					boolean[] choice = ((MultiChoiceDialog) dialog).getChoiceItem();
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < choice.length; i++) {
						timeSelect[i] = choice[i];
						if (choice[i]) {
							sb.append(week[i] + pauseMark);
						}
					}
					// 删除最后的停顿符
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}
					timeTypeBtn.setText(sb.toString());
					// The weekday list can be long, so the font shrinks to 12sp; spinner changes
					// restore 15sp.
					timeTypeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
					// with no day checked, checkData asks for the work time
					isTimeSetUp = sb.length() > 0;
					break;
				}
			}
		};

		dialog.setTitle(getString(R.string.publish_job_time_area));
		dialog.setOnclickListener(listener);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		dialog.show(ft, TAG);
	}

	/**
	 * 选择结束时间
	 */
	private void endTimeSelect() {
		// Resets to today so the minimum date and initial day are relative to now, whatever date
		// was picked earlier.
		calendar.setTime(new Date());

		com.ralsazo.dialog.DatePickerDialog dialog = new com.ralsazo.dialog.DatePickerDialog(dateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 3);
		dialog.setTitle(getString(R.string.publish_job_end_time));
		// 24 * 60 * 60 * 1000 is 86,400,000 ms and still fits in an int, so the earliest
		// selectable day is one day after now.
		dialog.setMinDate(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		dialog.show(ft, TAG);
	}

	/**
	 * 选择类别
	 */
	private void chooseClass() {
		// Passes the DAO class so ChooseListActivity knows which list to show; the ids come back
		// as the "choosedId" integer list.
		Intent intent = new Intent(getActivity(), ChooseListActivity.class);
		intent.putExtra("DAOClass", PartClassDAO.class);
		startActivityForResult(intent, REQUEST_CHOOSE_CLASS);
	}

	/**
	 * 选择活动举办的区域
	 */
	private void chooseArea() {
		Intent intent = new Intent(getActivity(), ChooseListActivity.class);
		intent.putExtra("DAOClass", AreaDAO.class);
		startActivityForResult(intent, REQUEST_CHOOSE_AREA);
	}

	/**
	 * Tests the fields in a fixed order and stops at the first failure. It shows one toast and,
	 * for text fields, moves focus there. The phone passes if praseStringType returns 1 or
	 * isTelephone accepts it.
	 */
	private boolean checkData() {
		boolean valid = false;
		if (partClass == null) {
			UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_class);
		} else if (titleET.getText().length() == 0) {
			UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_name);
			titleET.requestFocus();
			titleET.requestFocusFromTouch();
		} else if (detailET.getText().length() == 0) {
			UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_detail);
			detailET.requestFocus();
			detailET.requestFocusFromTouch();
		} else if (timeTypeSpinner.getSelectedItemPosition() == 0 && !isTimeSetUp) {
			UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_work_time);
		} else if (timeTypeSpinner.getSelectedItemPosition() == 1 && !isTimeSetUp) {
			UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_end_time);
		} else if (payET.getText().length() == 0) {
			UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_pay);
			payET.requestFocus();
			payET.requestFocusFromTouch();
		} else if (numET.getText().length() == 0) {
			UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_num);
			numET.requestFocus();
			numET.requestFocusFromTouch();
		} else if (phoneET.getText().length() == 0) {
			UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_phone_require);
			phoneET.requestFocus();
			phoneET.requestFocusFromTouch();
		} else if (FormatUtils.praseStringType(phoneET.getText().toString()) != 1
				&& !FormatUtils.isTelephone(phoneET.getText().toString())) {
			UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_phone_error);
			phoneET.requestFocus();
			phoneET.requestFocusFromTouch();
		} else if (province == null) {
			UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_location);
		} else if (placeET.getText().length() == 0) {
			UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_place);
			placeET.requestFocus();
			placeET.requestFocusFromTouch();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Runs only after checkData passes. It fills a new AppPartTime, enqueues the request, and then
	 * shows the loading dialog that the response handlers dismiss.
	 */
	private void submitData() {
		if (checkData()) {
			partTime = new AppPartTime();

			StuApplication application = (StuApplication) getActivity().getApplication();
			final User user = application.getLoginUser();
			partTime.setOubaMember(user.copyId());
			UserDetail userDetail = application.getUserDetail();
			String publisher = null;

			if (user.getUserType() == User.USER_TYPE_FY) {
				publisher = getString(R.string.publisher_feng_yang);
			} else {
				// Formats the publisher string with the first character of the true name, so an
				// empty name would throw here.
				publisher = getString(sexRId[userDetail.getSex()], userDetail.getTrueName().substring(0, 1));
			}
			partTime.setPartPublisher(publisher);
			partTime.setPublisherType(user.getUserType());
			partTime.setAppPartClass(partClass);
			partTime.setPartTimeName(titleET.getText().toString().trim());
			partTime.setJobDescription(detailET.getText().toString().trim());
			partTime.setTimeType((short) timeTypeSpinner.getSelectedItemPosition());

			// With the default flags this yields "0 1 2 3 4": checked indexes joined by spaces,
			// with the trailing space removed below.
			if (timeTypeSpinner.getSelectedItemPosition() == 0) {
				StringBuffer timeDescription = new StringBuffer();
				for (int i = 0; i < timeSelect.length; i++) {
					if (timeSelect[i]) {
						timeDescription.append(i + " ");
					}
				}
				//删除最后一个空格
				if (timeDescription.length() > 0) {
					timeDescription.deleteCharAt(timeDescription.length() - 1);
				}
				partTime.setTimeDescription(timeDescription.toString());
			} else if (timeTypeSpinner.getSelectedItemPosition() == 1) {
				partTime.setEndTime(calendar.getTime());
			}

			partTime.setPublishTime(new Timestamp(new Date().getTime()));
			partTime.setPayWay(payTypeSpinner.getSelectedItemPosition());
			// A non-empty field can still fail to parse, e.g. "1.2.3" for pay or "2.5" for count;
			// the toast is shown and nothing is sent.
			try {
				partTime.setPay(Double.valueOf(payET.getText().toString()));
			} catch (NumberFormatException e) {
				UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_pay);
				return;
			}
			partTime.setPayUnit(payUnitSpinner.getSelectedItemPosition());
			try {
				partTime.setPartNum(Integer.valueOf(numET.getText().toString()));
			} catch (NumberFormatException e) {
				UIUtils.showToast(getActivity(), R.string.publish_job_time_tip_num);
				return;
			}

			partTime.setPhone(FormatUtils.extractTel(phoneET.getText().toString()));
			partTime.setPartCollected(0);
			partTime.setOubaAreaByProId(province);
			partTime.setOubaAreaByCityId(city);
			partTime.setOubaAreaByDisId(distrct);
			partTime.setAddress(placeET.getText().toString().trim());
			partTime.setIsPrccessed(true);
			partTime.setPartVisited(0);

			// The whole entity is serialized into the single jsonStr query parameter of a GET
			// request.
			Uri.Builder builder = Uri.parse("http://app.example:8090/AppServer2/part/save.action").buildUpon();
			builder.appendQueryParameter("jsonStr", FormatUtils.getJSONString(partTime));

			LogUtil.d(TAG, "URL = " + builder.toString());

			FixedJsonRequest request = new FixedJsonRequest(com.android.volley.Request.Method.GET,
					builder.toString(), null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							LogUtil.d(TAG, "response = " + response);

							// On success, obj holds the new part id. That id is stored on partTime
							// before the record is written to history under the user's id, so the
							// detail screen can open it.
							Json json = JSON.parseObject(response.toString(), Json.class);
							dialog.dismiss();
							if (json.isSuccess()) {
								partTime.setPartTimeId(Integer.valueOf(json.getObj().toString()));
								PublishHistoryDAO dao = new PublishHistoryDAO(getActivity());
								dao.insertPart(user.getId(), partTime);
								UIUtils.showToast(getActivity(), R.string.publish_job_time_published);
								
								//结束该界面
								getActivity().finish();
								
								// The detail screen is started right after finish(), using the
								// same activity as context.
								Intent intent = new Intent(getActivity(), PartDetailHistoryActivity.class);
								intent.putExtra("partId", partTime.getPartTimeId());
								startActivity(intent);
							} else {
								UIUtils.showToast(getActivity(), R.string.publish_job_time_publish_error);
							}
						}
					}, new VolleyErrorAdapter(getActivity()) {

						@Override
						protected void onOccurError(VolleyError error) {
							super.onOccurError(error);
							dialog.dismiss();
						}

					});
			// Sets the request timeout and the tag used by the cancel calls.
			request.setTimeOut(15000, 0);
			request.setTag(TAG_PUBLISH);
			// The queue is reused across submits; start() is called after each add.
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(getActivity());
			}
			mQueue.add(request);
			mQueue.start();

			dialog = new LoadingDialog(getString(R.string.publish_job_time_publishing));
			dialog.setOnBackPressedListener(new LoadingDialog.OnBackPressedListener() {

				@Override
				public void onBackPressed() {
					// Cancelling by tag keeps Volley from delivering either listener for the
					// request.
					dialog.dismiss();
					mQueue.cancelAll(TAG_PUBLISH);
				}
			});
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			dialog.show(ft, TAG);
		}

	}

	/**
	 * 管理队列中的请求
	 */
	@Override
	public void onDestroy() {
		// Cancels any pending publish so its listeners do not touch a destroyed fragment, then
		// stops the queue's dispatch threads.
		super.onDestroy();
		if (mQueue != null) {
			mQueue.cancelAll(TAG_PUBLISH);
			mQueue.stop();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 只保留请求码的低16位
		int requestType = (requestCode & 0x0000FFFF);
		if (resultCode == Activity.RESULT_OK) {
			StringBuffer sb = null;
			ArrayList<Integer> choosedId = null;
			AreaDAO areaDAO = null;
			switch (requestType) {
			case REQUEST_CHOOSE_CLASS:
				choosedId = data.getIntegerArrayListExtra("choosedId");
				// Only the first returned id is used as the part class.
				if (choosedId.size() > 0) {
					int id = choosedId.get(0);
					PartClassDAO dao = new PartClassDAO(getActivity());
					partClass = dao.queryById(id);
					partClassTV.setText(partClass.getClass_());
				}
				break;
			case REQUEST_CHOOSE_AREA:
				choosedId = data.getIntegerArrayListExtra("choosedId");
				sb = new StringBuffer();
				// Clears the deeper levels first, so a shorter new choice does not keep an old
				// city or district.
				city = null;
				distrct = null;
				areaDAO = new AreaDAO(getActivity());
				// The first three ids fill province, city and district, and every id adds its name
				// to the label. For example, ids for a province and a city give "ProvinceName
				// CityName".
				for (int i = 0; i < choosedId.size(); i++) {
					if (i == 0) {
						province = areaDAO.queryById(choosedId.get(i));
					} else if (i == 1) {
						city = areaDAO.queryById(choosedId.get(i));
					} else if (i == 2) {
						distrct = areaDAO.queryById(choosedId.get(i));
					}

					sb.append(areaDAO.queryById(choosedId.get(i)).getAreaName() + " ");
				}
				// Removes the trailing space left by the loop.
				sb.deleteCharAt(sb.length() - 1);
				locationTV.setText(sb.toString());
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		switch (id) {
		case R.id.publish_part_class:
			chooseClass();
			break;
		case R.id.publish_part_location:
			chooseArea();
			break;
		case R.id.publish_part_btn:
			submitData();
			break;
		// The time button's action depends on the spinner: position 0 opens the weekday dialog,
		// position 1 the end-date picker, and any other position does nothing.
		case R.id.publish_part_time_type_:
			int item = timeTypeSpinner.getSelectedItemPosition();
			if (item == 0) {
				showWeekSelect();
			} else if (item == 1) {
				endTimeSelect();
			}
			break;
		}
	}

}
