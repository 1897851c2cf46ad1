/*
 * Reads the order id from the response's result. It returns null when succeeded is false, when the
 * text is not JSON, or when a key is missing.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.Order;

import org.json.JSONObject;

public class ActiveOrderParser {

	public Order parse(String pResponse) {
		Order order = new Order();
		JSONObject obj;
		try {
			obj = new JSONObject(pResponse);
			if (!obj.getBoolean("succeeded")) return null;
			order.orderId = obj.getJSONObject("result").getInt("OrderId");
			// Always true by this point, since a false value has already returned null.
			order.succeeded=obj.getBoolean("succeeded");
			order.errorMessage="";
		} catch (Exception e) {e.printStackTrace(); return null;}
		return order;
	}
}
