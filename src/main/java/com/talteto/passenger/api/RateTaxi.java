/*
 * Sends a taxi rating through ClientAPI. A null result means an exception occurred, and false
 * comes from the parser.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.parsers.RateTaxiParser;

public class RateTaxi implements IServerlCalls {

	@Override
	public Object callServer(Object params) {
		Boolean succeeded=null;
		try {
			RateTaxiParser parser = new RateTaxiParser();
	
			succeeded = parser.parse(ClientAPI.rateTaxi(params));		
	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return succeeded;
	}

}
