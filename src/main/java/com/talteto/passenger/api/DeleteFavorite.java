/*
 * Sends a delete-favorite request through ClientAPI and parses the reply with SuccessParser,
 * returning null rather than throwing on any failure.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.parsers.SuccessParser;

public class DeleteFavorite implements IServerlCalls{

	@Override
	public Boolean callServer(Object inputParams) {
		Boolean result = null;
		try {
			SuccessParser parser = new SuccessParser();
			String response = ClientAPI.deleteFavorite(inputParams);
			result = parser.parse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}

}
