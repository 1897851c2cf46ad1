/*
 * Serializable record of one rating: a name, an integer score, a comment and a Calendar date.
 */
package com.talteto.passenger.models;

import java.io.Serializable;
import java.util.Calendar;

public class DriverRating implements Serializable {
	public String name;
	public int rating;
	public String comment;
	public Calendar date;
}
