/*
 * Serializable taxi entry with an id, latitude, longitude, a distance and an integer rating.
 */
package com.talteto.passenger.models;

import java.io.Serializable;

public class Taxi implements Serializable {
	public String taxiId;
	
	public double lat;
	
	public double lon;
	
	public double distance;
	
	public int rating;

    /**
     * Leaves taxiId null and the numeric fields at 0.
     */
    public Taxi()
    {

    }

    /**
     * Arguments follow the field order: id, lat, lon, distance, rating.
     */
    public Taxi(String pTaxiId, double pLat, double pLon, double pDistance, int pRating)
    {
        this.taxiId = pTaxiId;
        this.lat = pLat;
        this.lon = pLon;
        this.distance = pDistance;
        this.rating = pRating;
    }
}
