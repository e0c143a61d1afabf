/*
 * Shows a date picker in a dialog and reports the chosen date to a listener when the positive
 * button is pressed. The constructor stores the starting date and the listener, and the setters
 * store optional min and max bounds. onCreateView applies all of these to the inflated picker, so
 * the setters must be called before the view is built.
 */
package com.ralsazo.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralsazo.stu.R;

import java.util.Date;

/**
 * 日期选择对话框
 */
@SuppressLint("ValidFragment")
public class DatePickerDialog extends BaseDialog {

    private DatePicker datePicker;
    private int year, month, day;
    private android.app.DatePickerDialog.OnDateSetListener dateSetListener;
    private Date minDate, maxDate;

    /**
     * Kept for fragment recreation; a dialog built this way has no listener and a date of zeros.
     */
    public DatePickerDialog() {
    }

    public DatePickerDialog(android.app.DatePickerDialog.OnDateSetListener dateSetListener, int year, int monthOfYear, int dayOfMonth) {
        this.dateSetListener = dateSetListener;
        this.year = year;
        // The month is zero-based, as in DatePicker: 0 is January.
        this.month = monthOfYear;
        this.day = dayOfMonth;
        theme = R.style.StuDialogTheme_Center;    //设置样式
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_time_picker, container, false);
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        datePicker = (DatePicker) rootView.findViewById(R.id.dialog_datePicker);
        datePicker.updateDate(year, month, day);
        // Bounds are applied only when they have been set; otherwise the picker keeps its own
        // limits.
        if (minDate != null) datePicker.setMinDate(minDate.getTime());
        if (maxDate != null) datePicker.setMaxDate(maxDate.getTime());
        positiveBtn = (Button) rootView.findViewById(R.id.dialog_positive_button);
        if (title != null) titleView.setText(title);
        positiveBtn.setOnClickListener(this);
        return rootView;
    }

    public void setMinDate(long minDate) {
        this.minDate = new Date(minDate);
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = new Date(maxDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_positive_button:
                // The picked values are copied back into the fields, so a later rebuild of the
                // view starts from this date.
                year = datePicker.getYear();
                month = datePicker.getMonth();
                day = datePicker.getDayOfMonth();
                if (dateSetListener != null)
                    dateSetListener.onDateSet(datePicker, year, month, day);
                dismiss(); //关闭提示
                break;
        }
    }
}
