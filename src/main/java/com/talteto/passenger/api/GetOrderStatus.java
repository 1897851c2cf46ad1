/*
 * Fetches an order's status through ClientAPI and parses it into an OrderStatus, returning null on
 * any exception. The narrowed return type lets callers use the result without a cast.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.models.OrderStatus;
import com.talteto.passenger.parsers.ClientGetOrderStatusParser;

public class GetOrderStatus implements IServerlCalls {

	@Override
	public OrderStatus callServer(Object params) {
		OrderStatus orderStatus = null;
		try {
			ClientGetOrderStatusParser parser = new ClientGetOrderStatusParser();
			orderStatus = parser.parse(ClientAPI.getOrderStatus(params));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderStatus;
	}
}
