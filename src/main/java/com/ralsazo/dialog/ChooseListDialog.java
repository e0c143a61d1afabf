/*
 * Shows one full-width borderless button for each label added with addButton, stacked vertically
 * in the order they were added. Each button carries its index as a tag. A click reports that index
 * to the listener as the which argument, instead of BUTTON_POSITIVE or BUTTON_NEGATIVE, and then
 * closes the dialog.
 */
package com.ralsazo.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 按钮列表对话框, 回调收到所按按钮的序号(按 addButton 的顺序, 从 0 起)
 */
@SuppressLint("ValidFragment")
public class ChooseListDialog extends BaseDialog {

    private List<String> buttons = new ArrayList<String>();

    public ChooseListDialog(Context context) {
    }

    /**
     * Labels must be added before onCreateView runs, because the buttons are built only from the
     * list as it stands at that moment.
     */
    public void addButton(String text) {
        buttons.add(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(inflater.getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < buttons.size(); i++) {
            Button button = new Button(inflater.getContext(), null, android.R.attr.borderlessButtonStyle);
            button.setText(buttons.get(i));
            button.setTag(i);
            button.setOnClickListener(this);
            rootView.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Overrides BaseDialog.onClick and passes the tag index instead: the third button added
        // reports 2. The Integer tag set in onCreateView is unboxed here.
        if (listener != null) listener.onClick(this, (Integer) v.getTag());
        dismiss();
    }
}
