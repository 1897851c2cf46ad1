/*
 * Turns a ride-history response into HistoricalRide objects with order and taxi ids, addresses,
 * status, creation time and driver profile details. A false succeeded, or any bad entry, gives
 * null instead of a partial list.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.HistoricalRide;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryParser {
	public ArrayList<HistoricalRide> parse(String pResponse) {
		JSONObject obj, taxiObj;
		JSONArray ridesJSON;
		ArrayList<HistoricalRide> rides=new ArrayList<HistoricalRide>();
		try {
			obj = new JSONObject(pResponse);
			if(!obj.getBoolean("succeeded")) return null;
			ridesJSON=obj.getJSONArray("result");
			for(int i=0;i<ridesJSON.length();i++){
				HistoricalRide ride=new HistoricalRide();
				obj=ridesJSON.getJSONObject(i);
				ride.orderId=obj.getInt("OrderId");
				ride.taxiId=obj.getString("TaxiId");
				ride.address=obj.getString("Address");
				ride.dest=obj.getString("Destination");
				ride.status=obj.getInt("Status");
				String date=obj.getString("Created");
				ride.date = Calendar.getInstance();
				// Created uses the /Date(millis)/ shape; substring(6, length - 2) strips the
				// wrapper, leaving the millisecond count.
				ride.date.setTimeInMillis(Long.parseLong(date.substring(6,date.length()-2)));
				// TaxiProfile is read as text and parsed as its own object. Its imageUrl key is
				// lowercase while its other keys are capitalized.
				taxiObj=new JSONObject(obj.getString("TaxiProfile"));
				ride.driverName=taxiObj.getString("Name");
				ride.driverPhone=taxiObj.getString("Phone");
				ride.driverImgUrl=taxiObj.getString("imageUrl");
				// Rating is optional; without it, driverRating keeps its default.
				if (taxiObj.has("Rating")) 
				ride.driverRating=taxiObj.getDouble("Rating");
				
				rides.add(ride);
			}
		} catch (Exception e) {e.printStackTrace();return null;}
	    return rides;
	}
}
