/*
 * On each broadcast it receives, looks up the connectivity service and reads the network info for
 * mobile, for Wi-Fi and for the currently active network, all within onReceive.
 */
package com.ralsazo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
        NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
        // getActiveNetworkInfo returns null when no network is connected, so code that reads this
        // value needs a null check.
        NetworkInfo activeNetInfo = manager.getActiveNetworkInfo(); //当前活动网络  
    }  
}
