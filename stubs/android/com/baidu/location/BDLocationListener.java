// Stand-in for the Baidu location SDK's BDLocationListener (the SDK reads a device's position); called members only.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
