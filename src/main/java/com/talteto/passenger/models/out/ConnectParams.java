/*
 * Carries connection request values: client id, country, city, app version and wl, plus a device
 * type field.
 */
package com.talteto.passenger.models.out;

public class ConnectParams extends BaseParams {

	public ConnectParams(String pClientId, String pCountry, String pCity ,String pAppVersion, String pwl) {
		super(pClientId);
		mCity = pCity;
		mCountry = pCountry;
		mAppVersion = pAppVersion;
		wl = pwl;
	}
	/**
	 * Starts at 3 (DEVICE_TYPE_ANDROID), and no constructor changes it.
	 */
	public int mDeviceType = DEVICE_TYPE_ANDROID;
	public final static int DEVICE_TYPE_ANDROID = 3;
	public String mCity,mCountry, mAppVersion, wl;
}
