/*
 * Fetches the client profile through ClientAPI and parses it into a UserProfile. Any exception
 * from the call or the parser is printed, and the result is null.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.models.UserProfile;
import com.talteto.passenger.parsers.ClientProfileParser;

public class GetClientProfile implements IServerlCalls 
{
	@Override
	public Object callServer(Object params) 
	{
		UserProfile profile=null;
		try{
			ClientProfileParser parser = new ClientProfileParser();
	
			profile = parser.parse(ClientAPI.getClientProfile(params));
	
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
		
		return profile;
	}
}
