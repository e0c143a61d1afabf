/*
 * Shows a title TextView that toggles a drop-down PopupWindow anchored below this layout when
 * tapped, holding a content view the caller supplies. init reads styled attributes for the title
 * text, colours, backgrounds and popup size, builds the title and the popup, and wires the click
 * path. An OnTitleClickListener can claim a click by returning true; otherwise toggleDropWin shows
 * or hides the popup. The title takes the selected colour while the popup is open and reverts
 * through the dismiss listener, and the popup is dismissed when the view detaches.
 */
package com.ralsazo.customLib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsazo.stu.R;
import com.ralsazo.util.LogUtil;
import com.github.materialLib.util.Density;

/**
 * 可下拉扩展的spinner效果view
 */
public class ExpandableSpinner extends LinearLayout {
    /**
     * Created in code in init and added as this layout's first child, not inflated from XML.
     */
    private TextView expandableTitle;
    //点击title之后扩展出来的view
    private View popupView;
    private OnTitleClickListener listener;
    private DropPopWindow mPopup;
    /**
     * Title text colour while the popup is open; defaults to #0099CC when the attribute is absent.
     */
    private int titleSelectedColor;
    private int titlePrimaryColor;
    /**
     * Raw values passed to setWidth and setHeight on each show, either pixel counts or
     * LayoutParams constants such as FILL_PARENT.
     */
    private int popupWidth;
    private int popupHeight;

    public ExpandableSpinner(Context context) {
        this(context, null);
    }

    public ExpandableSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpandableSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // 默认是垂直布局
        setOrientation(LinearLayout.VERTICAL);
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.ExpandableSpinner, defStyle, 0);
        String title = a.getString(R.styleable.ExpandableSpinner_expTitle);
        titleSelectedColor = a.getColor(R.styleable.ExpandableSpinner_expTitleSelectedColor, Color.parseColor("#0099CC"));
        Drawable titleBackground = a.getDrawable(R.styleable.ExpandableSpinner_expTitleBackground);
        Drawable expandBackground = a.getDrawable(R.styleable.ExpandableSpinner_expPopupBackground);
        // Read with getInteger rather than as a dimension, so the XML value is a plain number; the
        // default FILL_PARENT (-1) makes the popup fill the available height or width.
        popupHeight = a.getInteger(R.styleable.ExpandableSpinner_expPopupHeight, ViewGroup.LayoutParams.FILL_PARENT);
        popupWidth = a.getInteger(R.styleable.ExpandableSpinner_expPopupWidth, ViewGroup.LayoutParams.FILL_PARENT);
        a.recycle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The title is built from the same attrs and style as this layout, so text attributes
            // set on the spinner in XML also apply to it; the four-argument constructor exists
            // only from Lollipop on.
            expandableTitle = new TextView(context, attrs, defStyle, defStyleRes);
        } else {
            expandableTitle = new TextView(context, attrs, defStyle);
        }
        int padding = Density.dp2px(getContext(), 8);
        expandableTitle.setPadding(padding, padding, padding, padding);
        expandableTitle.setGravity(Gravity.CENTER);
        addView(expandableTitle);

        // Captured after construction so it reflects the text colour from the attributes; this is
        // the colour restored when the popup closes.
        titlePrimaryColor = expandableTitle.getCurrentTextColor();
        mPopup = new DropPopWindow(context, attrs, defStyle);

        // Without a popup background attribute the popup gets plain white.
        if (expandBackground == null) {
            expandBackground = new ColorDrawable(Color.WHITE);
        }
        mPopup.setBackgroundDrawable(expandBackground);

        expandableTitle.setText(title);
        // setBackground exists only from Jelly Bean; older releases use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            expandableTitle.setBackgroundDrawable(titleBackground);
        } else {
            expandableTitle.setBackground(titleBackground);
        }
        if (popupView != null) {
            mPopup.setContentView(popupView);
        }

        // A focusable popup takes input focus from the window, so key events such as back go to
        // the popup.
        mPopup.setFocusable(true);
        mPopup.setAnimationStyle(R.style.drop_poup_style);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on each dismissal, whether from toggleDropWin, a key press or detaching, so
                // the title colour is reset here and not in toggleDropWin.
                setTitleSelected(false);
            }
        });
        expandableTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true return means the listener handled the click itself and the popup is left
                // alone; false falls through to the default toggle.
                if (listener != null) {
                    if (!listener.onTitleClick(mPopup)) {
                        toggleDropWin();
                    }
                } else {
                    toggleDropWin();
                }
            }
        });
    }

    /**
     * Public so a listener that returned true, or other callers, can open or close the popup
     * themselves.
     */
    public void toggleDropWin() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        } else {
            setTitleSelected(true);
            WindowManager wm = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // Size is reapplied on every show, so the current popupWidth and popupHeight are used;
            // showAsDropDown anchors below the whole layout, not only the title.
            mPopup.setWidth(popupWidth);
            mPopup.setHeight(popupHeight);
            mPopup.showAsDropDown(this);
        }
    }

    private void setTitleSelected(boolean selected) {
        if (selected) {
            expandableTitle.setTextColor(titleSelectedColor);
        } else {
            expandableTitle.setTextColor(titlePrimaryColor);
        }
    }

    public boolean isPopupShowing() {
        return mPopup.isShowing();
    }

    public View getPopupView() {
        return popupView;
    }

    /**
     * Replaces the popup's content view; the new view is what the next show displays.
     */
    public void setPopupView(View mPopupView) {
        this.popupView = mPopupView;
        if (mPopup != null) {
            mPopup.setContentView(popupView);
        }
    }

    public void setTitle(String title) {
        this.expandableTitle.setText(title);
    }

    public OnTitleClickListener getListener() {
        return listener;
    }

    public void setListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the popup so its window does not outlive the anchor view; this also fires the
        // dismiss listener, which resets the title colour.
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    /**
     * Non-static inner class, so it can call the enclosing view's getContext when building its
     * GestureDetector.
     */
    class DropPopWindow extends PopupWindow {
        GestureDetector detector = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                LogUtil.i("GestureDetector","detector");
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        public DropPopWindow(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPopup();
        }

        public DropPopWindow(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
            super(context, attrs, defStyle, defStyleRes);
            initPopup();
        }

        public DropPopWindow(Context context) {
            this(context, null);
        }

        public DropPopWindow(Context context, AttributeSet attrs, int defStyle) {
            this(context, attrs, defStyle, 0);
        }

        private void initPopup() {
            LogUtil.i("set ", "touch");

            // With the popup set focusable, this mode lets its content work with the soft
            // keyboard, for example an EditText inside the popup view.
            setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        }
    }

    public interface OnTitleClickListener {
        /**
         * Return true to take over the click and skip the default toggle; the popup is passed so
         * the listener can change or show it itself.
         */
        boolean onTitleClick(PopupWindow pop);
    }
}
