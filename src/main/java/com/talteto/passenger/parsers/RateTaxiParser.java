/*
 * Yields true when succeeded is true; a false value or a parse failure yields null, never false.
 */
package com.talteto.passenger.parsers;

import org.json.JSONObject;

public class RateTaxiParser {

	public Boolean parse(String pResponse) {
		JSONObject obj;
		try {
			obj = new JSONObject(pResponse);
			if (obj.getBoolean("succeeded"))
				return obj.getBoolean("succeeded");
		} catch (Exception e) {e.printStackTrace(); return null;}		
		return null;
	}
}
