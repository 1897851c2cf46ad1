/*
 * Serializable address label with its latitude and longitude.
 */
package com.talteto.passenger.models;

import java.io.Serializable;

public class MyAddress implements Serializable {

	public String mAddress;
	public double mLat;
	public double mLon;

	public MyAddress(String address, double lat, double lon) {
		mLat = lat;
		mLon = lon;
		mAddress = address;
	}

    /**
     * Returns only the address text; the coordinates do not appear in the string form.
     */
    @Override
    public String toString() {
        return mAddress;
    }
}
