/*
 * Loads one part-time job from the server by the "pId" intent extra, fills an edit form with it,
 * lets the user change the work days or end date and the area, then validates the form and sends
 * the whole job back. getData fetches the job, fillDate fills the views, and setTimeSelect seeds
 * the weekday flags that showWeekSelect edits and submitData turns back into a list of day
 * indexes. The shared calendar holds the end date, and province, city and distrct hold the area,
 * taken from the loaded job by checkArea unless onActivityResult stored a new choice. Saving runs
 * savadata, a confirm dialog, submitData and checkData, then an update request; on success the
 * activity broadcasts the job id and finishes.
 */
package com.ralsazo.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralsazo.adapter.VolleyErrorAdapter;
import com.ralsazo.db.AreaDAO;
import com.ralsazo.dialog.ConfirmDialog;
import com.ralsazo.dialog.LoadingDialog;
import com.ralsazo.dialog.MultiChoiceDialog;
import com.ralsazo.entity.AppPartTime;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.model.Json;
import com.ralsazo.stu.R;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.text.FormatUtils;
import com.ralsazo.util.ui.ImmersionActivity;
import com.ralsazo.util.ui.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class PartTimeDetailEditActivity extends ImmersionActivity implements View.OnClickListener {

    /**
     * Action of the broadcast sent after a successful update; the second key carries the edited
     * job's id as an extra.
     */
    public static final String PARTTIME_DETAIL_EDITACTION = "PartTimeEdit";
    public static final String PARTTIME_DETAIL_EDITA_PARTTIMEID = "PartTimeID";

    /**
     * Volley tag on the detail request, so a back press on the loading dialog can cancel just that
     * request.
     */
    private static final String TAG_GET_PART = "getPartDetail";

    private static String TAG = "ParttimeDetailEditActivity";
    /**
     * Request code for the area chooser, matched again in onActivityResult.
     */
    private static int PART_REQUEST = 1;
    /**
     * Starts true because the loaded job already has its work time or end time. Both pickers set
     * it again after a choice, the week dialog to false when no day is checked.
     */
    private boolean isTimeSetUp = true;
    /**
     * Set once the area chooser returns a result; checkArea then keeps the chosen areas instead of
     * copying the loaded ones.
     */
    private boolean isReSelectArea = false;

    /**
     * Shown while the detail request runs; both the success and the error handler dismiss it.
     */
    private LoadingDialog dialog;

    /**
     * An empty instance until the detail response is parsed into it; onClick, checkData and
     * submitData read the time type from whatever it holds at that moment.
     */
    private AppPartTime partTime;

    private TextView partClassTV;

    private TextView timeTV; // time and description for works'
                             // time;
    private OubaArea distrct;
    /**
     * Area sent with the update: either copied from the loaded job in checkArea or set from the
     * chooser's ids in onActivityResult.
     */
    private OubaArea city;
    private OubaArea province;

    private TextView titleTV;
    private EditText detailET;
    private TextView timeTypeTV;
    private Spinner payTypeSpinner;
    private EditText payET;
    private Spinner payUnitSpinner;
    private EditText numET;
    private EditText phoneET;
    private TextView locationTV;
    private EditText placeET;

    /**
     * Work-time labels, indexed directly by the job's time type in fillDate.
     */
    private String[] workTimeType;

    /**
     * End date sent for time type 1: set from the loaded end time in fillDate, reset to now when
     * the picker opens, and set to the chosen day in onDateSet.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private RequestQueue mQueue;

    /**
     * One flag per weekday; index i matches the number i in the job's time description. Seeded by
     * setTimeSelect, replaced by the week dialog and read back in submitData.
     */
    private boolean[] timeSelect = new boolean[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The queue must exist before getData adds its request, and repareUI must run first so the
        // response has views to fill.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_time_detail_edit);
        setStatusColor(getResources().getColor(R.color.immersionColor));
        mQueue = Volley.newRequestQueue(getApplicationContext());
        partTime = new AppPartTime();
        setActionBar();
        setStatusColor(getResources().getColor(R.color.immersionColor));
        repareUI();
        getData();
        // Built after the request is sent, but only used once the user opens the end-date picker.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                String separete = getResources().getString(
                        R.string.publish_job_time_separate);
                // DatePicker months are zero-based, so a monthOfYear of 2 is shown as 3.
                String text = year + separete + (monthOfYear + 1) + separete
                        + dayOfMonth
                        + getResources().getString(R.string.publish_job_time_end_text);
                timeTV.setText(text);
                // The calendar takes the zero-based month exactly as the picker gave it.
                calendar.set(year, monthOfYear, dayOfMonth); //set kept date;
                isTimeSetUp = true;
            }
        };

    }

    @Override
    protected void onDestroy() {
        // Stops the request queue with the screen, so no response handler runs after the activity
        // is gone.
        super.onDestroy();
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    /** repare actionbar **/
    private void setActionBar() {
        // Puts a custom centred title view into the actionBar inherited from the parent activity.
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_center_title_layout,
                new LinearLayout(getApplicationContext()), false);
        TextView textTitle = (TextView) v.findViewById(R.id.actionBar_titel);
        textTitle.setText(R.string.title_activity_parttime_detail_edit);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen without saving.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_null, menu);
        return true;
    }

    /**
     * Looks up every form view; fillDate writes into these, so this must run before any detail
     * response arrives.
     */
    public void repareUI() {
        partClassTV = (TextView) findViewById(R.id.edit_part_class_show);
        titleTV = (TextView) findViewById(R.id.editpart_partname);
        detailET = (EditText) findViewById(R.id.edit_input_detail);
        timeTypeTV = (TextView) findViewById(R.id.editpart_part_time_type);
        timeTV = (TextView) findViewById(R.id.edit_part_time_type_);

        payTypeSpinner = (Spinner) findViewById(R.id.publish_part_pay_type);
        payET = (EditText) findViewById(R.id.edit_input_price);
        payUnitSpinner = (Spinner) findViewById(R.id.publish_part_pay_unit);
        numET = (EditText) findViewById(R.id.edit_input_num);
        phoneET = (EditText) findViewById(R.id.edit_input_phone);

        locationTV = (TextView) findViewById(R.id.edit_part_locationTV);
        placeET = (EditText) findViewById(R.id.edit_part_input_place);
        workTimeType = getResources().getStringArray(
                R.array.job_time_type_entries); // work-time type.
    }

    private void getData() {
        // Falls back to -1 when the extra is missing; that value is still sent as the id.
        int pId = getIntent().getIntExtra("pId", -1);
        LogUtil.d(TAG, " pId = " + String.valueOf(pId));
        Uri.Builder builder = Uri
                .parse(
                        "http://app.parttime.example:8090/AppServer2/part/getPartTime.action").buildUpon();
        builder.appendQueryParameter("id",
                String.valueOf(pId));
        LogUtil.d(TAG, " builder = " + builder.toString());
        // The response is a Json wrapper whose success flag is checked and whose obj field holds
        // the job.
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET,
                builder.toString(), null,
                new Response.Listener<JSONObject>() {


                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, " response = " + response);
                        Json json = JSON.parseObject(response.toString(),
                                Json.class);

                        // Dismissed before the success check, so the loading dialog closes in both
                        // branches.
                        dialog.dismiss();
                        if (json.isSuccess()) {
                            partTime = JSON.parseObject(json.getObj()
                                            .toString(),
                                    AppPartTime.class);
                            fillDate(partTime);
                            // Only work-day jobs store a list of day indexes in their time
                            // description, so only they seed timeSelect.
                            if (partTime.getTimeType() == 0) {
                                setTimeSelect(partTime);
                            }
                        } else {
                            UIUtils.showToast(getApplicationContext(),
                                    R.string.error_get_data);
                        }
                    }
                }, new VolleyErrorAdapter(getApplicationContext()) {

            @Override
            protected void onOccurError(VolleyError error) {
                super.onOccurError(error);
                dialog.dismiss();
            }

        });
        request.setTag(TAG_GET_PART);
        mQueue.add(request);
        mQueue.start();
        // The dialog is created and shown right after the request is queued; the handlers above
        // reach it through the field.
        dialog = new LoadingDialog(getString(R.string.dialog_loading));
        dialog.setOnBackPressedListener(new LoadingDialog.OnBackPressedListener() {

            @Override
            public void onBackPressed() {
                // Cancelling by tag means the form is never filled for this request.
                dialog.dismiss();
                mQueue.cancelAll(TAG_GET_PART);
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialog.show(ft, TAG);
    }

    /**
     * Copies every field of the loaded job into the views, formatting area names, work days and
     * end date for display.
     */
    private void fillDate(AppPartTime partTime) {
        partClassTV.setText(partTime.getAppPartClass().getClass_());
        titleTV.setText(partTime.getPartTimeName());
        detailET.setText(partTime.getJobDescription());
        // The time type is used as an array index, so it must lie within job_time_type_entries.
        timeTypeTV.setText(workTimeType[partTime.getTimeType()]);
        numET.setText(String.valueOf(partTime.getPartNum()));
        phoneET.setText(partTime.getPhone());
        placeET.setText(partTime.getAddress());

        StringBuffer area = new StringBuffer();
        // The label reads province, city and district names joined by single spaces.
        area.append(partTime.getOubaAreaByProId().getAreaName() + " ");
        area.append(partTime.getOubaAreaByCityId().getAreaName() + " ");
        area.append(partTime.getOubaAreaByDisId().getAreaName());
        locationTV.setText(area.toString());

        payET.setText(String.valueOf(partTime.getPay()));
        // Spinner positions equal the stored pay unit and pay way codes; submitData reads the
        // positions back the same way.
        payUnitSpinner.setSelection(partTime.getPayUnit());
        payTypeSpinner.setSelection(partTime.getPayWay());

        if (partTime.getTimeType() == 0) {
            // work time;
            StringBuffer sb = new StringBuffer();
            String week[] = getResources().getStringArray(
                    R.array.sort_week_array);
            // The description holds space-separated day indexes, e.g. "0 2 4" becomes week[0],
            // week[2] and week[4], each followed by the pause mark.
            String[] work = partTime.getTimeDescription().split(" ");
            for (int i = 0; i < work.length; i++) {
                int index = Integer.parseInt(work[i]);
                sb.append(week[index]
                        + getString(R.string.punctuation_pause));
            }
            // Drops the final pause mark, which is one character long.
            sb.deleteCharAt(sb.length() - 1);
            timeTV.setText(sb.toString());
        } else if (partTime.getTimeType() == 1) {
            //end-time;
            timeTV.setText(FormatUtils.dateFormat(partTime
                    .getEndTime()));
            // Kept as the end time unless the picker sets another.
            calendar.setTime(partTime.getEndTime());
        }
    }

    /**
     * Opens a multi-choice weekday dialog preset with the current timeSelect flags; only the
     * positive button applies the choice.
     */
    private void showWeekSelect() {
        MultiChoiceDialog dialog = new MultiChoiceDialog(
                this, R.array.job_time_week, timeSelect);
        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String week[] = getResources().getStringArray(
                                R.array.sort_week_array);
                        String pauseMark = getResources().getString(
                                R.string.punctuation_pause); // 顿号;
                        // Each flag is copied into timeSelect, so the next opening and submitData
                        // see the new choice.
                        boolean[] choice = ((MultiChoiceDialog) dialog)
                                .getChoiceItem();
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < choice.length; i++) {
                            timeSelect[i] = choice[i];
                            if (choice[i]) {
                                sb.append(week[i] + pauseMark);
                            }
                        }
                        // Removes the trailing one-character pause mark. The builder is empty when
                        // no day is checked, and checkData then asks for the work time.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        timeTV.setText(sb.toString());
                        // Day lists can be long, so the label is shown at 12sp.
                        timeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                12);
                        isTimeSetUp = sb.length() > 0;
                        break;

                }

            }
        };
        dialog.setTitle(getString(R.string.publish_job_time_area));
        dialog.setOnclickListener(onclick);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialog.show(ft, TAG);

    }

    /**
     * Resets the calendar to now and opens the picker with an initial day three days ahead;
     * onDateSet stores the chosen day.
     */
    private void endTimeSelect() {
        calendar.setTime(new Date());
        com.ralsazo.dialog.DatePickerDialog dialog = new com.ralsazo.dialog.DatePickerDialog(dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 3);
        dialog.setTitle(getString(R.string.publish_job_end_time));
        // One day ahead, so today cannot be chosen.
        dialog.setMinDate(calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialog.show(ft, TAG);
    }

    /**
     * Opens the list chooser over the area table; the chosen ids come back to onActivityResult
     * under PART_REQUEST.
     */
    private void chooseArea() {
        Intent intent = new Intent(this, ChooseListActivity.class);
        intent.putExtra("DAOClass", AreaDAO.class);
        startActivityForResult(intent, PART_REQUEST);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; the time row opens the day dialog or the date picker
        // depending on the loaded time type.
        switch (v.getId()) {
            case R.id.edit_part_time_type_:
                int timeType = partTime.getTimeType();
                if (timeType == 0) {
                    showWeekSelect();
                } else if (timeType == 1) {
                    endTimeSelect();
                }
                break;
            case R.id.publish_part_location:
                chooseArea();
                break;

            case R.id.publish_part_btn:
                savadata();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned ids are ordered province, city, district; any id after the third only adds
        // its name to the label.
        if (resultCode == RESULT_OK && requestCode == PART_REQUEST) {
            ArrayList<Integer> choosedId = data
                    .getIntegerArrayListExtra("choosedId");
            StringBuffer sb = new StringBuffer();
            AreaDAO areaDAO = new AreaDAO(this);
            for (int i = 0; i < choosedId.size(); i++) {
                if (i == 0) {
                    province = areaDAO.queryById(choosedId.get(i));
                } else if (i == 1) {
                    city = areaDAO.queryById(choosedId.get(i));
                } else if (i == 2) {
                    distrct = areaDAO.queryById(choosedId.get(i));
                }
                // Each id is queried again here just to get its name for the label.
                sb.append(areaDAO.queryById(choosedId.get(i)).getAreaName()
                        + " ");
            }
            // Removes the trailing space after the last name.
            sb.deleteCharAt(sb.length() - 1);
            locationTV.setText(sb.toString());
            isReSelectArea = true;
        }
    }

    /**
     * Copies the loaded job's areas into the fields unless the chooser has already set them.
     */
    private void checkArea() {
        if (!isReSelectArea) {
            province = partTime.getOubaAreaByProId();
            city = partTime.getOubaAreaByCityId();
            distrct = partTime.getOubaAreaByDisId();
        }
    }

    /** check Data **/
    private boolean checkData() {
        // Must run first so the province check below sees the area that will be sent.
        checkArea();
        if (detailET.getText().length() == 0) { // job-detail;
            UIUtils.showToast(this, R.string.publish_job_time_tip_detail);
            detailET.requestFocus();
            detailET.requestFocusFromTouch();
        } else if (partTime.getTimeType() == 0
                && !isTimeSetUp) {
            UIUtils.showToast(this, R.string.publish_job_time_tip_work_time);
        } else if (partTime.getTimeType() == 1
                && !isTimeSetUp) {
            UIUtils.showToast(this, R.string.publish_job_time_tip_end_time);
        } else if (payET.getText().length() == 0) {
            // payEditeText;
            UIUtils.showToast(this, R.string.publish_job_time_tip_pay);
            payET.requestFocus();
            payET.requestFocusFromTouch();
        } else if (numET.getText().length() == 0) {
            UIUtils.showToast(this, R.string.publish_job_time_tip_num);
            numET.requestFocus();
            numET.requestFocusFromTouch();
        } else if (phoneET.getText().length() == 0) {
            // phone;
            UIUtils.showToast(this, R.string.publish_job_time_tip_phone_require);
            phoneET.requestFocus();
            phoneET.requestFocusFromTouch();
        } else {
            String phone = phoneET.getText().toString();
            // A phone passes when praseStringType returns 1 or isTelephone accepts it; any other
            // text gets the phone error tip.
            if (FormatUtils.praseStringType(phone) == 1
                    || FormatUtils.isTelephone(phone)) {

                // Only the province is tested for null; city and district are sent as they are.
                if (province == null) {
                    UIUtils.showToast(this,
                            R.string.publish_job_time_tip_location);
                } else if (placeET.getText().length() == 0) {
                    // real-place;
                    UIUtils.showToast(this, R.string.publish_job_time_tip_place);
                    placeET.requestFocus();
                    placeET.requestFocusFromTouch();
                } else {
                    // The only path that returns true; every failed check shows a tip, most also
                    // focus their field, and fall through to false.
                    return true;
                }
            } else {
                UIUtils.showToast(this, R.string.publish_job_time_tip_phone_error);
                phoneET.requestFocus();
                phoneET.requestFocusFromTouch();
            }
        }

        return false;
    }

    /**
     * Runs checkData, writes the form back into partTime, then sends the update; a failed check or
     * a failed number parse sends nothing.
     */
    private void submitData() {
        if (checkData()) {
            partTime.setPartTimeId(partTime.getPartTimeId());
            partTime.setJobDescription(detailET.getText().toString());
            if (partTime.getTimeType() == 0) {
                StringBuffer timeDescription = new StringBuffer();
                // work-time;
                for (int i = 0; i < timeSelect.length; i++) {
                    if (timeSelect[i]) {
                        timeDescription.append(i + " ");
                    }
                }
                // Removes the trailing space; checkData's isTimeSetUp test is what keeps at least
                // one day in the text.
                timeDescription.deleteCharAt(timeDescription.length() - 1);
                LogUtil.d("timeDescription", timeDescription.toString());
                partTime.setTimeDescription(timeDescription.toString());
            } else if (partTime.getTimeType() == 1) { // end-time-
                // type;
                LogUtil.d("partTim", partTime.getTimeType() + "/////");
                // calendar holds the loaded end time or the date set in onDateSet.
                partTime.setEndTime(calendar.getTime()); // set end-time;
                LogUtil.d("partTim", calendar.getTime().toString());
            }
            partTime.setPayWay(payTypeSpinner.getSelectedItemPosition());
            partTime.setPayUnit(payUnitSpinner.getSelectedItemPosition());
            // Only emptiness is checked above, so text that is no number gets the same tips here.
            try {
                // Accepts decimal text such as "12.5".
                partTime.setPay(Double.valueOf(payET.getText().toString()));
            } catch (NumberFormatException e) {
                UIUtils.showToast(this, R.string.publish_job_time_tip_pay);
                return;
            }
            try {
                partTime.setPartNum(Integer.valueOf(numET.getText().toString()));
            } catch (NumberFormatException e) {
                UIUtils.showToast(this, R.string.publish_job_time_tip_num);
                return;
            }
            partTime.setPhone(phoneET.getText().toString());
            partTime.setOubaAreaByProId(province); // current-locatino
            // to-set;
            partTime.setOubaAreaByCityId(city);
            partTime.setOubaAreaByDisId(distrct);
            partTime.setAddress(placeET.getText().toString());

            // The whole job is serialized into the jsonStr query parameter of a GET request.
            Uri.Builder builder = Uri.parse(
                    "http://app.parttime.example:8090/AppServer2/part/update.action").buildUpon();
            builder.appendQueryParameter("jsonStr",
                    FormatUtils.getJSONString(partTime));
            StringRequest updatereq = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    builder.toString(), new Response.Listener<String>() {


                @Override
                public void onResponse(String response) {
                    Json json = JSON.parseObject(response.toString(),
                            Json.class);
                    // On success the broadcast names a receiver permission, so only receivers
                    // holding that permission get it.
                    if (json.isSuccess()) {
                        Intent intent = new Intent(); // put
                        // anthoer
                        // info
                        // to
                        // refresh
                        // the
                        // context
                        // layout
                        // to
                        // new
                        // layout;
                        intent.setAction(PARTTIME_DETAIL_EDITACTION);
                        intent.putExtra(PARTTIME_DETAIL_EDITA_PARTTIMEID,
                                partTime.getPartTimeId());
                        PartTimeDetailEditActivity.this.sendBroadcast(intent,
                                "com.ralsazo.RECV_BROADCAST");
                        // The activity finishes first; the toast still uses its context.
                        finish();
                        UIUtils.showToast(PartTimeDetailEditActivity.this,
                                R.string.publish_job_time_edit_success);
                    } else {
                        UIUtils.showToast(PartTimeDetailEditActivity.this,
                                R.string.publish_job_time_edit_error);
                    }
                }
            }, new VolleyErrorAdapter(PartTimeDetailEditActivity.this) {
            });
            mQueue.add(updatereq);
            mQueue.start();
        }

    }

    /** Marks the weekdays listed in the time description as selected. */
    private void setTimeSelect(AppPartTime appPartTime) {
        // Each space-separated token is parsed as a flag index, e.g. "0 6" sets flags 0 and 6;
        // flags already set are not cleared.
        String[] time = appPartTime.getTimeDescription().split(" ");
        for (String string : time) {
            timeSelect[Integer.parseInt(string)] = true;
        }
    }

    /**
     * Asks for confirmation first; submitData runs only on the positive button.
     */
    private void savadata() {
        ConfirmDialog dialog = new ConfirmDialog(1,
                getString(R.string.dialog_title_save), getString(R.string.dialog_save),
                getString(R.string.dialog_sure), getString(R.string.dialog_cancel));
        dialog.setOnclickListener(new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        submitData();
                        break;
                    }
                }
            }
        });
        dialog.show(getSupportFragmentManager().beginTransaction(), TAG);
    }

}
