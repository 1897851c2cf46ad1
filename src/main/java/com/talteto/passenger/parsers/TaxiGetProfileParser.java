/*
 * Turns a server reply string into a DriverProfile. The outer JSON object supplies errorMessage
 * and succeeded, and its "result" field holds JSON text that is parsed a second time for the
 * profile fields. A profile key that is absent leaves the matching field at whatever DriverProfile
 * sets by default. Any failure, such as bad JSON, a missing outer key or a value of the wrong
 * type, prints the stack trace and returns null rather than a partly filled profile.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.DriverProfile;

import org.json.JSONObject;

public class TaxiGetProfileParser {
	
	public  DriverProfile parse(String response) {
		DriverProfile dp = new DriverProfile();
		
		try {
			JSONObject responseJSON = new JSONObject(response);
			// "result" is read as a string because it carries nested JSON text, which is parsed
			// separately below.
			String result = responseJSON.getString("result");
			
			dp.errorMessage = responseJSON.getString("errorMessage");
			dp.succeeded = responseJSON.getBoolean("succeeded");
			
			JSONObject profileJSON = new JSONObject(result);
			if (profileJSON.has("IsTalkingMuch")) {
				dp.isTalkingMuch = profileJSON.getBoolean("IsTalkingMuch");
			}
			if (profileJSON.has("AirCondition")) {
				dp.airConditioner = profileJSON.getBoolean("AirCondition");
			}
			if (profileJSON.has("CarTtype")) {
				dp.carType = profileJSON.getString("CarTtype");
			}
			if (profileJSON.has("MusicType")) {
				dp.musicType = profileJSON.getString("MusicType");
			}
			if (profileJSON.has("Phone")) {
				dp.phone = profileJSON.getString("Phone");
			}
			if (profileJSON.has("imageUrl")) {
				dp.imageUrl = profileJSON.getString("imageUrl");
			}
			if (profileJSON.has("language")) {
				// The value is split on commas with no trimming, so "en,fr" adds "en" and "fr",
				// while "en, fr" adds "en" and " fr" with a leading space.
				String languages = profileJSON.getString("language");
				String[] languageCodes = languages.split(",");
				for (int i = 0; i < languageCodes.length; i++) {
					dp.languages.add(languageCodes[i]);
				}
			}
			if (profileJSON.has("IsSmoking")) {
				dp.isSmoking = profileJSON.getBoolean("IsSmoking");
			}
			if (profileJSON.has("Name")) {
				dp.name = profileJSON.getString("Name");
			}
			if (profileJSON.has("LicenseNo")) {
				dp.licenseNo = profileJSON.getString("LicenseNo");
			}
			if (profileJSON.has("NoOfBags")) {
				dp.noOfBags = profileJSON.getInt("NoOfBags");
			}
			if (profileJSON.has("NoOfSeats")) {
				dp.noOfSeats = profileJSON.getInt("NoOfSeats");
			}
			if (profileJSON.has("Rating")) {
				dp.rating = profileJSON.getDouble("Rating");
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			// Callers must handle null as well as a profile whose succeeded flag is false.
			return null;
		}	
		
		return dp;
	}
}
