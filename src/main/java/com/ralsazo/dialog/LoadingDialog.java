/*
 * Shows a message using the dialog_loading layout with the centered theme. onCreateDialog builds
 * the platform Dialog itself so the back key can be caught. When a listener is set, back calls it
 * and the dialog stays open unless the listener dismisses it. Without a listener, back falls
 * through to the default handling.
 */
package com.ralsazo.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsazo.stu.R;

/**
 * 加载中对话框; 设了 OnBackPressedListener 时返回键交给它处理
 */
@SuppressLint("ValidFragment")
public class LoadingDialog extends BaseDialog {

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private String message;
    private OnBackPressedListener backListener;

    public LoadingDialog(String message) {
        this.message = message;
        theme = R.style.StuDialogTheme_Center;
    }

    /**
     * This can be set even after the dialog is shown, because each back press reads the field
     * again.
     */
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        backListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() returns the style passed to setStyle in BaseDialog.onCreate, which
        // DialogFragment runs before onCreateDialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (backListener != null) backListener.onBackPressed();
                else super.onBackPressed();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_loading, container, false);
        ((TextView) rootView.findViewById(R.id.dialog_message)).setText(message);
        return rootView;
    }
}
