// Stand-in for the Baidu location SDK's BDLocation (a device's position fix); called members only.
package com.baidu.location;

public class BDLocation {
	private final String cityCode;
	private final String district;

	BDLocation(String cityCode, String district) {
		this.cityCode = cityCode;
		this.district = district;
	}

	/** null when the city is unknown (location failed) */
	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}
}
