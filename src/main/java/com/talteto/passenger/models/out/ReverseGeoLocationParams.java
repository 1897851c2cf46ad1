/*
 * Holds a bare coordinate pair with no client id; the no-argument constructor leaves both values
 * at 0.0.
 */
package com.talteto.passenger.models.out;

public class ReverseGeoLocationParams {

	public ReverseGeoLocationParams(){}
	public ReverseGeoLocationParams(double pLat, double pLon){
		lat = pLat;
		lon = pLon;
	}
	
	public double lat, lon;

}
