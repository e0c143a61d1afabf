/*
 * Wires up collapsible filter sections in a screen layout. Each section has a title row, a check
 * box that records whether it is open, and a content area, which is either a grid of options or a
 * pair of price fields. Clicking the title toggles the check box, and the check box listener plays
 * an open or close animation on the content. The content becomes visible at the start of opening
 * and is hidden at the end of closing. Changing the check box in code after setup therefore
 * animates as well.
 */
package com.ralsazo.query;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralsazo.adapter.ScreenAdapter;
import com.ralsazo.stu.R;

public class QueryUtils {
	/**
	 * Used to load each close animation and, in the string overload, to build the grid's adapter.
	 */
	private Context context;
	/**
	 * The open animation is shared by every section built with this instance; each opening
	 * replaces its listener before starting it. Each closing loads a new close animation, so a
	 * close still running keeps its own listener and still hides its section.
	 */
	private Animation onAnim;

	public QueryUtils(Context context) {
		this.context = context;
		onAnim = AnimationUtils.loadAnimation(context, R.anim.screen_item_open);
	}

	/**
	 * Sets up one grid section from an inflated view that holds the title row, the switch and the
	 * grid. The title is a string resource id, and the adapter, column count and click listener go
	 * straight to the grid.
	 */
	public void initScreenItem(View inflate, int title,
			ListAdapter gridAdapter, int numColumns,
			AdapterView.OnItemClickListener gridViewListener, boolean isOpen) {
		LinearLayout titleItem = (LinearLayout) inflate
				.findViewById(R.id.screen_title_item);
		TextView titleTv = (TextView) inflate.findViewById(R.id.screen_title);
		final CheckBox checkBox = (CheckBox) inflate
				.findViewById(R.id.screen_switch);
		final GridView gridView = (GridView) inflate
				.findViewById(R.id.screen_grid);
		// Runs before the listener is attached, so closing here hides the grid at once with no
		// animation. When isOpen is true, the check box and grid keep the state the layout gives
		// them.
		if (!isOpen) {
			checkBox.setChecked(false);
			gridView.setVisibility(View.GONE);
		}
		// 点击条目切换显示
		titleItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.toggle();
			}
		});
		// 打开关闭动画
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The grid is shown when the open animation starts, so it is visible while
				// animating in.
				if (isChecked) {
					onAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							gridView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					// 执行打开动画
					gridView.startAnimation(onAnim);
				} else {
					Animation offAnim = AnimationUtils.loadAnimation(context, R.anim.screen_item_close);
					offAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						// Hidden only at the end, so the grid stays visible while animating out.
						@Override
						public void onAnimationEnd(Animation animation) {
							gridView.setVisibility(View.GONE);
						}
					});
					// 执行关闭动画
					gridView.startAnimation(offAnim);
				}
			}
		});
		titleTv.setText(title);
		gridView.setNumColumns(numColumns);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(gridViewListener);
	}

	/**
	 * Same as the adapter overload, except the grid shows the given strings through a
	 * ScreenAdapter built here.
	 */
	public void initScreenItem(View inflate, int title, String[] strings,
			int numColumns, AdapterView.OnItemClickListener gridViewListener,
			boolean isOpen) {
		LinearLayout titleItem = (LinearLayout) inflate
				.findViewById(R.id.screen_title_item);
		TextView titleTv = (TextView) inflate.findViewById(R.id.screen_title);
		final CheckBox checkBox = (CheckBox) inflate
				.findViewById(R.id.screen_switch);
		final GridView gridView = (GridView) inflate
				.findViewById(R.id.screen_grid);
		if (!isOpen) {
			checkBox.setChecked(false);
			gridView.setVisibility(View.GONE);
		}
		// 点击条目切换显示
		titleItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox.toggle();
			}
		});
		// 打开关闭动画
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					onAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							gridView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					// 执行打开动画
					gridView.startAnimation(onAnim);
				} else {
					Animation offAnim = AnimationUtils.loadAnimation(context, R.anim.screen_item_close);
					offAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							gridView.setVisibility(View.GONE);
						}
					});
					// 执行关闭动画
					gridView.startAnimation(offAnim);
				}
			}
		});
		titleTv.setText(title);
		// A new adapter is built on every call, so each section gets its own.
		ScreenAdapter gridAdapter = new ScreenAdapter(context, strings);
		gridView.setNumColumns(numColumns);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(gridViewListener);
	}

	/**
	 * Sets up the price section the same way, animating the price container instead of a grid. It
	 * takes no isOpen flag, so the section starts as the layout defines it. It returns the floor
	 * price field at index 0 and the upper price field at index 1 for the caller to read.
	 */
	public EditText[] initSecondPrice(View itemPrice, int title) {
		EditText[] priceEdit = new EditText[2];
		LinearLayout titleItem = (LinearLayout) itemPrice
				.findViewById(R.id.screen_title_item);
		final LinearLayout priceArea = (LinearLayout) itemPrice
				.findViewById(R.id.second_screen_price_container);
		TextView titleTv = (TextView) itemPrice.findViewById(R.id.screen_title);
		final CheckBox checkBox = (CheckBox) itemPrice
				.findViewById(R.id.screen_switch);
		priceEdit[0] = (EditText) itemPrice
				.findViewById(R.id.second_screen_floor_price);
		priceEdit[1] = (EditText) itemPrice
				.findViewById(R.id.second_screen_upper_price);
		// 点击条目切换显示
		titleItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.toggle();
			}
		});
		// 打开关闭动画
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					onAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							priceArea.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					// 执行打开动画
					priceArea.startAnimation(onAnim);
				} else {
					Animation offAnim = AnimationUtils.loadAnimation(context, R.anim.screen_item_close);
					offAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							priceArea.setVisibility(View.GONE);
						}
					});
					// 执行关闭动画
					priceArea.startAnimation(offAnim);
				}
			}
		});
		titleTv.setText(title);
		// 返回EditText
		return priceEdit;
	}
}
