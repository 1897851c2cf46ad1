/*
 * Adds a driver id to the inherited client id, and other params classes extend it.
 */
package com.talteto.passenger.models.out;

public class DriverParams extends BaseParams {

	public DriverParams(String pClientId, String pDriverId) {
		super(pClientId);
		mDriverId = pDriverId;
	}
	public String mDriverId;
}
