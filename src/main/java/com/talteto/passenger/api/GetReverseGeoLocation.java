/*
 * Reverse-geocodes through ClientAPI and parses the reply into a ReverseGeoAddress. The parser is
 * built outside the try, and any exception during the call or parsing yields null.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.models.ReverseGeoAddress;
import com.talteto.passenger.parsers.ReverseGeoParser;

public class GetReverseGeoLocation implements IServerlCalls {

	@Override
	public Object callServer(Object params) {
		ReverseGeoParser parser = new ReverseGeoParser();
		ReverseGeoAddress address = null;
		try {
			address = parser.parse(ClientAPI.getReverseGeoCoding(params));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return address;
	}

}
