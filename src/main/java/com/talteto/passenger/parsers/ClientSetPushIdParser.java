/*
 * Reads succeeded and errorMessage into a ClientSetPushId. It returns null when the text is not
 * JSON or either key is missing.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.ClientSetPushId;

import org.json.JSONObject;

public class ClientSetPushIdParser {
	public ClientSetPushId parse(String response) {
		JSONObject objJSON;
		ClientSetPushId clientSetPushId = new ClientSetPushId();
		try {
			objJSON = new JSONObject(response);
			clientSetPushId.succeeded = objJSON.getBoolean("succeeded");
			clientSetPushId.errorMessage = objJSON.getString("errorMessage");
		} catch (Exception e) {e.printStackTrace();return null;}
		return clientSetPushId;
	}
}
