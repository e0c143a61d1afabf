/*
 * Vertical index of 28 equal rows. A touch or drag maps the finger's y to a row, highlights it,
 * shows the letter in an optional TextView and tells the listener. Lifting the finger hides the
 * TextView and clears the tinted background. The highlighted letter stays after release, and
 * setSelectedLetter lets callers move it.
 */
package com.ralsazo.customLib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.stu.R;

/**
 * 城市列表右侧的字母索引条：☆、A-Z、#
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private static final String[] LETTERS = { "☆", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * selected is the highlighted row and survives release; touched is the row under the finger
	 * during a gesture, -1 between gestures.
	 */
	private int selected = -1;
	private int touched = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 触摸时在textView中显示当前字母 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/** 标记第index个字母 */
	public void setSelectedLetter(int index) {
		if (selected != index) {
			selected = index;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		// Letters are 80% of the row height or of the view width, whichever is smaller; each
		// baseline sits 20% of a row above that row's bottom.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == selected ? getResources().getColor(R.color.immersionColor) : Color.GRAY);
			paint.setFakeBoldText(i == selected);
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: height 560, y 45 gives 45 / 560 * 28 = 2.25, index 2, which is "B"; drags past
		// the bottom give 28 or more and are skipped by the range check.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touched = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(0x22000000);
			// A repeat of the last row is skipped, so the TextView and listener update once per
			// row change, not once per move.
			if (index >= 0 && index < LETTERS.length && index != touched) {
				touched = index;
				setSelectedLetter(index);
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			break;
		}
		return true;
	}
}
