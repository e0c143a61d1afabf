package com.ralsazo.customLib;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ralsazo.stu.R;

/**
 * SearchView that also reports a submit of empty text (OnSearchListener.onSearchNull) and shakes
 * when the listener refuses it. A non-empty submit goes on to OnQueryTextListener as usual.
 */
public class ShackSearchView extends SearchView {

	private OnSearchListener onSearchListener;
	private final AutoCompleteTextView textView;

	public ShackSearchView(Context context) {
		super(context);
		textView = (AutoCompleteTextView) findViewById(R.id.search_src_text);
		// Both submit paths (IME action and submit button) come here instead of SearchView's own.
		textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				submit();
				return true;
			}
		});
		findViewById(R.id.search_go_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		CharSequence query = textView.getText();
		if (TextUtils.getTrimmedLength(query) > 0) {
			setQuery(query, true);
		} else if (onSearchListener != null && !onSearchListener.onSearchNull(textView)) {
			TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
			shake.setInterpolator(new CycleInterpolator(5));
			shake.setDuration(500);
			startAnimation(shake);
		}
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	public interface OnSearchListener {
		/** Empty submit; return false to reject it (the view shakes). */
		boolean onSearchNull(AutoCompleteTextView view);
	}
}
