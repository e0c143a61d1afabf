/*
 * Shows a title, a message and two buttons using the dialog_confirm layout, with every text passed
 * to the constructor. The positive button is stored in positiveBtn, so BaseDialog.onClick reports
 * BUTTON_POSITIVE for it and BUTTON_NEGATIVE for the other button. Type 1 switches to the centered
 * theme, and any other value keeps the default theme.
 */
package com.ralsazo.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.stu.R;

/**
 * 确认对话框, type 1 时点对话框外不关闭
 */
@SuppressLint("ValidFragment")
public class ConfirmDialog extends BaseDialog {

    private String message, positive, negative;

    public ConfirmDialog(int type, String title, String message, String positive, String negative) {
        // This must run in the constructor, before BaseDialog.onCreate reads theme to call
        // setStyle.
        if (type == 1) theme = R.style.StuDialogTheme_Center;
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_confirm, container, false);
        // titleView is assigned so that a later BaseDialog.setTitle call updates the shown text.
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        titleView.setText(title);
        ((TextView) rootView.findViewById(R.id.dialog_message)).setText(message);
        positiveBtn = (Button) rootView.findViewById(R.id.dialog_positive_button);
        positiveBtn.setText(positive);
        positiveBtn.setOnClickListener(this);
        Button negativeBtn = (Button) rootView.findViewById(R.id.dialog_negative_button);
        negativeBtn.setText(negative);
        negativeBtn.setOnClickListener(this);
        return rootView;
    }
}
