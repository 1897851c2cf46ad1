/*
 * Holds an order aimed at one taxi: the taxi id goes into the inherited driver id, alongside the
 * position, pickup address and destination.
 */
package com.talteto.passenger.models.out;

public class OrderTaxiParams extends DriverParams {

	public OrderTaxiParams(String pClientId, String pTaxiId, double pLat, double pLon, String pAdress, String pDestination) {
		super(pClientId, pTaxiId);
		lat = pLat;
		lon = pLon;
		adress = pAdress;
		destination = pDestination;
	}
	
	public double lon, lat;
	public String adress, destination;
}
