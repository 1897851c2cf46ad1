/*
 * Holds one past ride: its date, order id and numeric status, the driver's name, phone, image URL,
 * rating and taxi id, and the address and destination strings.
 */
package com.talteto.passenger.models;

import java.util.Calendar;

/********************************************************************************************************************
 * This class represents a historical ride
 *********************************************************************************************************************/

public class HistoricalRide {
	public Calendar date;
	/**
	 * A double here, while DriverRating keeps its score as an int.
	 */
	public double driverRating;
	public String driverName;
	public String driverImgUrl;
	public String driverPhone;
	public String address;
	public String dest;
	public String taxiId;
	public int status;
	public int orderId;
}
