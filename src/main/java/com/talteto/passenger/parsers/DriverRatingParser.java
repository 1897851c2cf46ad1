/*
 * Turns a ratings response into DriverRating entries, each with a comment, an optional name, a
 * score and a date. A false succeeded, or any bad entry, makes it return null.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.DriverRating;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverRatingParser {
	
	public ArrayList<DriverRating> parse(String pResponse) {
		JSONObject responseJSON, obj;
		JSONArray ratingsJSONArray;
		ArrayList<DriverRating> ratings = new ArrayList<DriverRating>();
		try {
			responseJSON = new JSONObject(pResponse);
			if (!responseJSON.getBoolean("succeeded")) return null;
			ratingsJSONArray = responseJSON.getJSONArray("result");
			for (int i=0; i< ratingsJSONArray.length(); i++) {
				DriverRating rating = new DriverRating();
				obj = ratingsJSONArray.getJSONObject(i);
				rating.comment = obj.getString("Comment");
				if (obj.has("Name")) rating.name = obj.getString("Name");
				rating.rating = obj.getInt("Score");
				String date=obj.getString("Date");
				rating.date = Calendar.getInstance();
				// Dates look like /Date(1000)/: the length is 12, so substring(6, 10) yields 1000,
				// read as epoch milliseconds. Any extra text inside, such as an offset, makes
				// parseLong throw, and the whole list becomes null.
				rating.date.setTimeInMillis(Long.parseLong(date.substring(6,date.length()-2)));
				ratings.add(rating);
			}
		} catch (Exception e) {e.printStackTrace(); return null;}
		return ratings;
	}

	
}
