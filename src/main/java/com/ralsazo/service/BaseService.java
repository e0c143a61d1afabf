package com.ralsazo.service;

import android.app.Service;

/** A service that stops itself once every task under way (a bit of finishedTask) is done. */
public abstract class BaseService extends Service {
	/** Bits of the tasks under way. */
	protected int finishedTask;

	/** Marks task done and stops the service when no task is left. */
	protected synchronized void checkStop(int task) {
		finishedTask &= ~task;
		if (finishedTask == 0) {
			stopSelf();
		}
	}
}
