/*
 * Fetches driver ratings through ClientAPI and parses them into a list of DriverRating. If the
 * call or the parsing throws, the trace is printed and the method returns null.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.models.DriverRating;
import com.talteto.passenger.parsers.DriverRatingParser;

import java.util.ArrayList;

public class GetDriverRating 
		implements IServerlCalls {

	@Override
	public Object callServer(Object params) {
		ArrayList<DriverRating> driverRatingList = null;
		
		try {
			DriverRatingParser parser = new DriverRatingParser();
			driverRatingList = parser.parse(ClientAPI.getDriverRating(params));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return driverRatingList;
	}

}
