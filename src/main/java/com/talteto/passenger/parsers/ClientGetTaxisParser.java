/*
 * Turns a taxi-list response into Taxi objects, each with an id, position, distance and rating.
 */
package com.talteto.passenger.parsers;

import android.util.Log;

import com.talteto.passenger.models.Taxi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientGetTaxisParser {
	public ArrayList<Taxi> parse(String response) throws JSONException {
		ArrayList<Taxi>taxisList = new ArrayList<Taxi>();
		JSONObject obj;
		JSONArray jsonTaxiArray;
		// This sits outside the try, so malformed text or a missing succeeded, errorMessage or
		// result throws JSONException to the caller.
		obj = new JSONObject(response);
		Boolean suc=obj.getBoolean("succeeded");
		String error=obj.getString("errorMessage");
		// succeeded is only logged; a false value does not stop parsing.
		Log.i("Details for orderlist : ", "Succeeded : "+suc.toString()+" errorMessage : "+error);
		jsonTaxiArray=obj.getJSONArray("result");
		try {
			// A bad element makes the whole call return null; an empty array gives an empty list.
			for(int i=0;i<jsonTaxiArray.length();i++){
				Taxi taxi=new Taxi();

				obj=jsonTaxiArray.getJSONObject(i);
				taxi.taxiId=obj.getString("TaxiId");
				taxi.lat=obj.getDouble("Lat");
				taxi.lon=obj.getDouble("Lon");
				taxi.distance=obj.getDouble("Distance");
				taxi.rating=obj.getInt("Rating");
				taxisList.add(taxi);
			}
			return taxisList;	

		} catch (Exception e) {e.printStackTrace();return null;}
	}
}
