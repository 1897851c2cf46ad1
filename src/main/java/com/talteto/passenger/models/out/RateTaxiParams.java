/*
 * Holds rating values: the client and driver ids from DriverParams, plus an integer rate and a
 * comment text.
 */
package com.talteto.passenger.models.out;

public class RateTaxiParams extends DriverParams {

	public RateTaxiParams(String pClientId, String pDriverId, int pRate, String pComment) {
		super(pClientId, pDriverId);
		mRate = pRate;
		mComment = pComment;
	}
	public int mRate;
	public String mComment;
}
