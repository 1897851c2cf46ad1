package com.talteto.passenger.api;

import com.talteto.passenger.parsers.RateTaxiParser;

public class RateTaxi implements IServerlCalls {

	@Override
	public Object callServer(Object params) {
		// Null means the call failed; otherwise this holds the parser's Boolean.
		Boolean b=null;
		try {
			RateTaxiParser parser = new RateTaxiParser();
	
			b = parser.parse(ClientAPI.rateTaxi(params));		
	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return b;
	}

}
