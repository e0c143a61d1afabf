// Stand-in for the Baidu location SDK's LocationClientOption; called members only. The options tune a
// device's positioning, which the stand-in does not do, so they are accepted and not used.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
