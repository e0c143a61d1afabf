// Stand-in for the Baidu location SDK's LocationClient (a device's positioning); called members only.
// start() reports one BDLocation to the registered listeners on the main thread, a moment later as a
// real fix would come; its city code and district come from the system properties
// baidu.location.cityCode and baidu.location.district. No city code set: a location without one (failure).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final long FIX_DELAY_MS = 500;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(System.getProperty("baidu.location.cityCode"),
					System.getProperty("baidu.location.district"));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.postDelayed(report, FIX_DELAY_MS);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}
}
