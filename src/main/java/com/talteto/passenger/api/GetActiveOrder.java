package com.talteto.passenger.api;

import com.talteto.passenger.models.Order;
import com.talteto.passenger.parsers.ActiveOrderParser;

public class GetActiveOrder implements IServerlCalls {
	
	@Override
	public Object callServer(Object params) {
		Order order = null;
		try {
			ActiveOrderParser parser = new ActiveOrderParser();
			// ClientAPI casts params to String, so a non-String argument is caught and yields null.
			order = parser.parse(ClientAPI.getActiveOrder(params));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
}
