/*
 * Reads succeeded, errorMessage and the order id into an Order, or returns null on any parse
 * failure.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.Order;

import org.json.JSONObject;

public class ClientOrderTaxiParser {
	/*
	 * (result)
	 * OrderId : int
	 */
	public Order parse(String response) {
		JSONObject objJSON, order;
		Order newOrder = new Order();
		try {
			objJSON = new JSONObject(response);
			// result is fetched first, so a response without it yields null even when succeeded
			// and errorMessage are present.
			order = objJSON.getJSONObject("result");
			newOrder.succeeded = objJSON.getBoolean("succeeded");
			newOrder.errorMessage = objJSON.getString("errorMessage");
			newOrder.orderId = order.getInt("OrderId");
		} catch (Exception e) {e.printStackTrace();return null;}
		return newOrder;
	}
}
