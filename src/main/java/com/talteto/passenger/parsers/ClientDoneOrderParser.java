/*
 * Turns a done-order response into a ClientDoneOrder, or returns null when the text is not JSON or
 * a key is missing.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.ClientDoneOrder;

import org.json.JSONObject;

public class ClientDoneOrderParser {
	public ClientDoneOrder parse(String response) {
		JSONObject objJSON;
		ClientDoneOrder clientDoneOrder = new ClientDoneOrder();
		try {
			objJSON = new JSONObject(response);
			// Capitalized keys, matching the cancel parser; lookups are case sensitive.
			clientDoneOrder.succeeded = objJSON.getBoolean("Succeeded");
			clientDoneOrder.errorMessage = objJSON.getString("ErrorMessage");
		} catch (Exception e) {e.printStackTrace();return null;}
		return clientDoneOrder;
	}
}
