/*
 * Asks ClientAPI for a travel time and parses it into an Integer, or returns null on any
 * exception.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.parsers.TravelTimeParser;

public class GetTravelTime implements IServerlCalls {
	
	@Override
	public Object callServer(Object params) {
		TravelTimeParser parser = new TravelTimeParser();
		Integer time = null;
		try {
			time	= parser.parse(ClientAPI.getTravelTime(params));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return time;
	}

}
