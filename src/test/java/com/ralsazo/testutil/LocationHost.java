package com.ralsazo.testutil;

import android.content.ComponentName;
import android.content.Intent;

import com.ralsazo.service.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in binding LocationService: Robolectric connects a bound service only when handed its binder. */
public final class LocationHost {

	private LocationHost() {
	}

	/** Hands Robolectric a fresh LocationService's binder for the next bindService. */
	public static void serve() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationService.class);
		LocationService service = Robolectric.buildService(LocationService.class, intent).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(RuntimeEnvironment.getApplication(), LocationService.class), service.onBind(intent));
	}
}
