/*
 * Sends a cancel-order request through ClientAPI, parses the reply into a ClientCancelOrder, and
 * returns null when either the network call or the parsing throws.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.models.ClientCancelOrder;
import com.talteto.passenger.parsers.ClientCancelOrderParser;

public class CancelOrder implements IServerlCalls {

	@Override
	public Object callServer(Object inputParams) {
		ClientCancelOrder result = null;
		try {
			ClientCancelOrderParser parser = new ClientCancelOrderParser();
			String response = ClientAPI.cancelOrder(inputParams);
			result = parser.parse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
