/*
 * Fills a UserProfile from a profile response. errorMessage, succeeded and result are required;
 * Email, Phone, ImageUrl and Name are each optional and stay unset when absent.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.UserProfile;

import org.json.JSONObject;

public class ClientProfileParser {
public UserProfile parse(String response) {
	    
		JSONObject obj;
		UserProfile profile=new UserProfile();
		try {
			
			obj = new JSONObject(response);
			
			
			// result is taken as text and parsed a second time below into its own object.
			String result=obj.getString("result");
			profile.errorMessage= obj.getString("errorMessage");
			profile.succeeded=obj.getBoolean("succeeded");
			
			
			JSONObject myobj=new JSONObject(result);
			if(myobj.has("Email"))profile.email=myobj.getString("Email");
			if(myobj.has("Phone"))profile.phone=myobj.getString("Phone");
			if(myobj.has("ImageUrl"))profile.imageUrl=myobj.getString("ImageUrl");
			if(myobj.has("Name"))profile.name=myobj.getString("Name");

		} catch (Exception e) {e.printStackTrace();return null;}
		return profile;
	}





}
