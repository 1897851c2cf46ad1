/*
 * Turns a cancel-order response into a ClientCancelOrder, or returns null when the text is not
 * JSON or a key is missing.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.ClientCancelOrder;

import org.json.JSONObject;

public class ClientCancelOrderParser {
	public ClientCancelOrder parse(String response) {
		JSONObject objJSON;
		ClientCancelOrder clientCancelOrder = new ClientCancelOrder();
		try {
			objJSON = new JSONObject(response);
			// These keys are capitalized, unlike the lowercase succeeded read by most other
			// parsers here; org.json lookups are case sensitive.
			clientCancelOrder.succeeded = objJSON.getBoolean("Succeeded");
			clientCancelOrder.errorMessage = objJSON.getString("ErrorMessage");
		} catch (Exception e) {e.printStackTrace();return null;}
		return clientCancelOrder;
	}
}
