package com.talteto.passenger.models.out;

/**
 * Start and end points of a route. Not a BaseParams subclass, so it carries no client id.
 */
public class TravelTimeParams {

	public TravelTimeParams(double pStartLat, double pStartLon, double pEndLat, double pEndLon) {
		startLat = pStartLat;
		startLon = pStartLon;
		endLat = pEndLat;
		endLon = pEndLon;
	}

	public double startLat, startLon, endLat, endLon;

}
