/*
 * Places a taxi order through ClientAPI and returns the parsed response. Only IOException and
 * ServerConnectionError are caught and turned into null; other exceptions propagate.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.parsers.ClientOrderTaxiParser;

import java.io.IOException;

public class OrderTaxi implements IServerlCalls {
	
	@Override
	public Object callServer(Object params) {
		try {
			ClientOrderTaxiParser parser = new ClientOrderTaxiParser();
			String response = ClientAPI.orderTaxi(params);
			
			return parser.parse(response);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClientAPI.ServerConnectionError e) {
			e.printStackTrace();
		}
		return null;
	}
}
