package com.ralsazo.util;

import android.support.v4.app.Fragment;

public interface OnBackTaskFinishedListener {
    public void onBackTaskFinish(final Fragment mFragment);
}
