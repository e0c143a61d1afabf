/*
 * Gets the device's city once through the Baidu location SDK and maps it to an app area record.
 * Binding starts the location client, and the bound caller gets this service through LocationBindr
 * and sets an onLocatedListener on it. On the first non-null location the SDK city code is looked
 * up with AreaDAO, and the listener gets either the area and district or a failure call. The
 * client is then stopped and the service stops itself.
 */
package com.ralsazo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralsazo.db.AreaDAO;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.util.LogUtil;

public class LocationService extends Service{
    /**
     * Callback for the located result; onLocated gets the matched area and the SDK's district
     * string.
     */
    public static interface onLocatedListener {
        public void onLocated(OubaArea oubaArea, String district);
        public void onLocatedFailure();
    }

	private final static String TAG = LocationService.class.getSimpleName();
    private onLocatedListener onLocatedListener;

	public LocationClient mLocationClient;

	public BDLocationListener mMyLocationListener;
    private LocationBindr mBinder;
	
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d(TAG, "onBind");
		// The listener is registered and the options are set before start, so the first fix is
		// delivered with these settings.
		mLocationClient.registerLocationListener(mMyLocationListener);
		setLocationOption();
		mLocationClient.start();
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener =  new MyLocationListener();
        mBinder = new LocationBindr();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mLocationClient.stop();
        super.onDestroy();
    }

    public class LocationBindr extends Binder {
	    public LocationService getService() {
	        return LocationService.this;
        }
	}

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//是否打开gps
        option.setAddrType("all");//是否地址信息
        option.setCoorType("bd09ll");
        // 1000 * 3600 * 24 = 86,400,000 ms, a scan span of one day; the client is stopped after
        // the first usable fix anyway.
        option.setScanSpan(1000 * 3600 * 24);
        mLocationClient.setLocOption(option);
    }

	public class MyLocationListener implements BDLocationListener {
	    
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and the client keeps running until a non-null one
			// arrives.
			if (location != null ) {
				if (onLocatedListener != null) {
                    String district = location.getDistrict();
                    String bDCode = location.getCityCode();
                    LogUtil.d(TAG, "city code =  " + bDCode);
                    LogUtil.d(TAG, "district = " + district);
                    // Without a city code there is nothing to look up, so the failure callback is
                    // reported.
                    if (bDCode == null) {
                        onLocatedListener.onLocatedFailure();
                    } else {
                        AreaDAO areaDao = new AreaDAO(getApplicationContext());
                        OubaArea oubaArea = areaDao.queryByBDCode(bDCode);
                        if (oubaArea == null) {
                            onLocatedListener.onLocatedFailure();
                        } else {
                            onLocatedListener.onLocated(oubaArea, district);
                        }
                    }
				}
				// The client stops after the first non-null location even when no listener was
				// set, in which case the result is dropped.
				mLocationClient.stop();
				stopSelf();
			}
		}
	}

    public onLocatedListener getOnLocatedListener() {
        return onLocatedListener;
    }

    /**
     * Callers set this after binding and getting the service from LocationBindr.getService().
     */
    public void setOnLocatedListener(onLocatedListener onLocatedListener) {
        this.onLocatedListener = onLocatedListener;
    }
}
