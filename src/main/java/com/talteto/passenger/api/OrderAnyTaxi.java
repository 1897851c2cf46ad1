/*
 * Places an order for any taxi through ClientAPI and returns the parsed response. Only IOException
 * and ServerConnectionError are caught and turned into null; other exceptions reach the caller.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.parsers.OrderAnyTaxiParser;

import java.io.IOException;

public class OrderAnyTaxi implements IServerlCalls {
	@Override
	public Object callServer(Object params) {
		try {
			OrderAnyTaxiParser parser = new OrderAnyTaxiParser();
			String response = ClientAPI.orderAnyTaxi(params);
			
			return parser.parse(response);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClientAPI.ServerConnectionError e) {
			e.printStackTrace();
		}
		return null;
	}
}
