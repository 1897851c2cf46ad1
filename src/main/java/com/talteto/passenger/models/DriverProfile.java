/*
 * Serializable driver details with defaults: empty strings for the text fields, four seats and
 * four bags, air conditioning on, smoking and talking off, and succeeded false until set; taxiId
 * starts null and rating starts at 0.
 */
package com.talteto.passenger.models;

import java.io.Serializable;
import java.util.ArrayList;

public class DriverProfile implements Serializable {
	public boolean isTalkingMuch = false;
	public int noOfSeats=4;
	/**
	 * Starts as an empty, mutable list; ArrayList is Serializable, so its contents are written
	 * along with the profile.
	 */
	public ArrayList<String> languages = new ArrayList<String>();
	public int noOfBags = 4;
	public String musicType = "";
	public boolean isSmoking = false;
	public String email = "";
	public String taxiId;
	public String phone = "";
	public boolean airConditioner = true;
	public String carType = "";
	public String name = "";
	public String licenseNo = "";
	public double rating;
	public String imageUrl = "";
	public String errorMessage = "";
	public boolean succeeded = false;
}
