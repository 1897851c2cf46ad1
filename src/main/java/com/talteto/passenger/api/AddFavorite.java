/*
 * Sends an add-favorite request through ClientAPI and parses the reply with SuccessParser,
 * returning null instead of throwing when the request or parsing fails.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.parsers.SuccessParser;

public class AddFavorite implements IServerlCalls {

	private static final String TAG = "ORDER_DONE_STATUS";

	@Override
	public Boolean callServer(Object inputParams) {
		Boolean result = null;
		try {
			SuccessParser parser = new SuccessParser();
			String response = ClientAPI.addFavorite(inputParams);
			result = parser.parse(response);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
