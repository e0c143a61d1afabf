/*
 * Base for the app's DialogFragment dialogs. It applies a no-title style with a theme that
 * subclasses may change in their constructors, and sends button clicks to one
 * DialogInterface.OnClickListener with the fragment itself as the dialog argument. Subclasses
 * build the views, assign titleView and positiveBtn, and register this class as each button's
 * click listener.
 */
package com.ralsazo.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.stu.R;

/**
 * 对话框基类: 自身就是 DialogInterface, 按钮回调收到的是这个对话框本身。
 */
public abstract class BaseDialog extends DialogFragment implements DialogInterface, View.OnClickListener {

    protected int theme = R.style.StuDialogTheme;
    protected String title;
    protected TextView titleView;
    protected Button positiveBtn;
    protected DialogInterface.OnClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is read here, so a subclass must set it in its constructor. Changing it after
        // onCreate has no effect on the style.
        setStyle(STYLE_NO_TITLE, theme);
    }

    public void setTitle(String title) {
        this.title = title;
        // titleView stays null until a subclass's onCreateView assigns it, so the title is also
        // kept in a field for that later step.
        if (titleView != null) titleView.setText(title);
    }

    public void setOnclickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /** 确定键报 BUTTON_POSITIVE, 其他按钮报 BUTTON_NEGATIVE, 然后关闭 */
    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onClick(this, v == positiveBtn ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
        dismiss();
    }

    @Override
    public void dismiss() {
        // 网络回调可能在界面保存状态之后才到
        dismissAllowingStateLoss();
    }

    @Override
    public void cancel() {
        dismiss();
    }
}
