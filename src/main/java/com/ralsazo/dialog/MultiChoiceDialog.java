/*
 * Shows one checkbox for each string in a string-array resource, using the dialog_confirm layout
 * with the message hidden and positive and negative buttons labelled from string resources. The
 * constructor copies the initial checks, and each box writes its state back into that copy at its
 * tag index. Toggles land in the copy at once, even when the user then presses the negative
 * button. Callers should therefore read getChoiceItem only after BUTTON_POSITIVE arrives.
 */
package com.ralsazo.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.stu.R;

import java.util.Arrays;

/**
 * 多选对话框, 在传入选择的副本上勾选, 确定后由 getChoiceItem 取回
 */
@SuppressLint("ValidFragment")
public class MultiChoiceDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener {

    private String[] items;
    private boolean[] choice;

    public MultiChoiceDialog(Context context, int arrayRes, boolean[] checked) {
        items = context.getResources().getStringArray(arrayRes);
        // Arrays.copyOf pads with false or truncates to the item count. For example, 3 items with
        // checked {true} give {true,false,false}. The caller's array is not modified, but a null
        // array throws NullPointerException.
        choice = Arrays.copyOf(checked, items.length);
    }

    /**
     * Returns the array the checkboxes write into, so toggles made after this call show up in it.
     */
    public boolean[] getChoiceItem() {
        return choice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_confirm, container, false);
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        titleView.setText(title);
        rootView.findViewById(R.id.dialog_message).setVisibility(View.GONE);
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.dialog_content);
        for (int i = 0; i < items.length; i++) {
            CheckBox box = new CheckBox(inflater.getContext());
            box.setText(items[i]);
            // setChecked runs before the listener is attached, so the initial state does not
            // trigger onCheckedChanged.
            box.setChecked(choice[i]);
            box.setTag(i);
            box.setOnCheckedChangeListener(this);
            content.addView(box);
        }
        positiveBtn = (Button) rootView.findViewById(R.id.dialog_positive_button);
        positiveBtn.setText(R.string.dialog_sure);
        positiveBtn.setOnClickListener(this);
        Button negativeBtn = (Button) rootView.findViewById(R.id.dialog_negative_button);
        negativeBtn.setText(R.string.dialog_cancel);
        negativeBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the checkbox's position in items, so each box updates only its own slot in
        // choice.
        choice[(Integer) buttonView.getTag()] = isChecked;
    }
}
