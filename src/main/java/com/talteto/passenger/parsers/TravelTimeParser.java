package com.talteto.passenger.parsers;

import org.json.JSONObject;

public class TravelTimeParser {

	/**
	 * Seconds of the first leg of the first route; a reply with no route gives null.
	 */
	public Integer parse(String response) {
		JSONObject objJSON;
		try {
			objJSON = new JSONObject(response);
			JSONObject leg = objJSON.getJSONArray("routes").getJSONObject(0)
					.getJSONArray("legs").getJSONObject(0);
			return leg.getJSONObject("duration").getInt("value");
		} catch (Exception e) {e.printStackTrace(); return null;}
	}
}
