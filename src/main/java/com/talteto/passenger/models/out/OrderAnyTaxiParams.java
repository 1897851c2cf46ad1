/*
 * Holds order values with no driver id: the client id, a position, a pickup address, a destination
 * and an integer radius.
 */
package com.talteto.passenger.models.out;

public class OrderAnyTaxiParams extends BaseParams {
	public OrderAnyTaxiParams(String pClientId, double pLat, double pLon, String pAddress, String pDestination, int pRadius) {
		super(pClientId);
		lon = pLon;
		lat = pLat;
		address = pAddress;
		destination = pDestination;
		radius = pRadius;
	}
	public double lat,lon;
	public String address, destination;
	public int radius;
}
