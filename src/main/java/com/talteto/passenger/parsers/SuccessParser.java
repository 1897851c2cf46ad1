/*
 * Returns the succeeded flag as true or false, or null when the text is not JSON or lacks that
 * key.
 */
package com.talteto.passenger.parsers;

import org.json.JSONObject;

public class SuccessParser {
	
	public Boolean parse(String pResponse) {
		JSONObject obj;
		try {
			obj = new JSONObject(pResponse);
			return obj.getBoolean("succeeded");
		} catch (Exception e) {e.printStackTrace(); }	
		return null;
	}

}
