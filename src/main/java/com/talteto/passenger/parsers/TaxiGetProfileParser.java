package com.talteto.passenger.parsers;

import com.talteto.passenger.models.DriverProfile;

import org.json.JSONObject;

public class TaxiGetProfileParser {
	
	/**
	 * Returns null on any parse failure, including a missing "result", "errorMessage" or
	 * "succeeded" key. Optional profile keys that are absent leave DriverProfile's defaults.
	 */
	public  DriverProfile parse(String s) {
		DriverProfile dp = new DriverProfile();
		
		try {
			JSONObject order = new JSONObject(s);
			String res = order.getString("result");
			
			dp.errorMessage = order.getString("errorMessage");
			dp.succeeded = order.getBoolean("succeeded");
			
			// "result" holds the profile as a JSON string, so it is parsed a second time.
			JSONObject o = new JSONObject(res);
			if (o.has("IsTalkingMuch")) {
				dp.isTalkingMuch = o.getBoolean("IsTalkingMuch");
			}
			if (o.has("AirCondition")) {
				dp.airConditioner = o.getBoolean("AirCondition");
			}
			if (o.has("CarTtype")) {
				dp.carType = o.getString("CarTtype");
			}
			if (o.has("MusicType")) {
				dp.musicType = o.getString("MusicType");
			}
			if (o.has("Phone")) {
				dp.phone = o.getString("Phone");
			}
			if (o.has("imageUrl")) {
				dp.imageUrl = o.getString("imageUrl");
			}
			if (o.has("language")) {
				String s1 = o.getString("language");
				// Entries are not trimmed: "en, fr" adds "en" and " fr".
				String[] s2 = s1.split(",");
				for (int i = 0; i < s2.length; i++) {
					dp.languages.add(s2[i]);
				}
			}
			if (o.has("IsSmoking")) {
				dp.isSmoking = o.getBoolean("IsSmoking");
			}
			if (o.has("Name")) {
				dp.name = o.getString("Name");
			}
			if (o.has("LicenseNo")) {
				dp.licenseNo = o.getString("LicenseNo");
			}
			if (o.has("NoOfBags")) {
				dp.noOfBags = o.getInt("NoOfBags");
			}
			if (o.has("NoOfSeats")) {
				dp.noOfSeats = o.getInt("NoOfSeats");
			}
			if (o.has("Rating")) {
				dp.rating = o.getDouble("Rating");
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}	
		
		return dp;
	}
}
