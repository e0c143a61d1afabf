/*
 * Callback through which a finished task reports the Fragment it belongs to.
 */
package com.ralsazo.listener;

import android.support.v4.app.Fragment;

public interface OnBackTaskFinishedListener {
	/**
	 * 当任务完成时调用此方法
	 * 
	 * @param fragment
	 */
	void onBackTaskFinish(Fragment fragment);
}
