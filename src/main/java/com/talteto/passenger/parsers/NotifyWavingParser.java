/*
 * Returns true when succeeded is true, and null otherwise, including on parse errors; it never
 * returns false.
 */
package com.talteto.passenger.parsers;

import org.json.JSONObject;

public class NotifyWavingParser {

	public Boolean parse(String pResponse) {
		JSONObject obj;
		try {
			obj = new JSONObject(pResponse);
			if (obj.getBoolean("succeeded"))
				return true;
		} catch (Exception e) {e.printStackTrace(); return null;}		
		return null;
	}
}
