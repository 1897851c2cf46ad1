/*
 * Pairs a client id with a latitude and longitude.
 */
package com.talteto.passenger.models.out;

public class GetTaxisParams extends BaseParams {
	/**
	 * The boxed Double arguments are unboxed here, so a null one throws NullPointerException.
	 */
	public GetTaxisParams(String pClientId, Double pLat, Double pLon) {
		super(pClientId);
		lat = pLat;
		lon = pLon;
	}
	public double lat, lon;
}
