/*
 * Reads succeeded, errorMessage and result's OrderId into an Order. A missing result or any
 * missing key makes it return null.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.Order;

import org.json.JSONObject;

public class OrderAnyTaxiParser {

	public Order parse(String pResponse) {
		Order order = new Order();
		JSONObject obj, resultObj;
		try {
			obj = new JSONObject(pResponse);
			resultObj=obj.getJSONObject("result");
			order.succeeded=obj.getBoolean("succeeded");
			order.errorMessage=obj.getString("errorMessage");
			order.orderId=resultObj.getInt("OrderId");
		} catch (Exception e) {e.printStackTrace(); return null;}
		return order;
	}
}
