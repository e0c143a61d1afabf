package com.ralsazo.util.ui;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/** A main-thread Handler that holds its target weakly, so a pending message does not keep it alive. */
public class BaseUIHandler<T> extends Handler {
	private final WeakReference<T> target;

	public BaseUIHandler(T target) {
		super(Looper.getMainLooper());
		this.target = new WeakReference<T>(target);
	}

	public T get() {
		return target.get();
	}
}
