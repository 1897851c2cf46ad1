/*
 * Returns the Data string inside result. It returns null when the text is not JSON or either key
 * is missing; succeeded is not checked.
 */
package com.talteto.passenger.parsers;

import org.json.JSONObject;

public class GetVoiceMessageParser {
	public String parse(String pResponse) {
		JSONObject obj;
		String data=null;
		try {
			obj = new JSONObject(pResponse);
			data=obj.getJSONObject("result").getString("Data");

		} catch (Exception e) {e.printStackTrace();return null;}
	    return data;
	}
}
