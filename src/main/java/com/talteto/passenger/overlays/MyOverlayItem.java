/*
 * Builds a map marker from a Taxi and keeps that taxi, a tap callback and the image resource to
 * draw.
 */
package com.talteto.passenger.overlays;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.models.Taxi;

public class MyOverlayItem extends OverlayItem {
	
	public MyOverlayItem(Taxi pTaxi, Runnable pOnTap) {
		// GeoPoint takes integer microdegrees, so a latitude of 32.0853 becomes 32085300, and the
		// cast truncates any further digits. The taxi id becomes the title and the snippet is
		// empty.
		super(new GeoPoint((int)(pTaxi.lat*1E6), (int)(pTaxi.lon*1E6)), pTaxi.taxiId, "");
		mTaxi = pTaxi;		
		mOnTap = pOnTap;
	}
	Taxi mTaxi;
	Runnable mOnTap;
	/**
	 * Read from the application singleton each time an item is built.
	 */
	public int mImageResId = PassengerApplication.getInstance().getTaxiOnMapNormalResourceId();
}
