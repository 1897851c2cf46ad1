/*
 * Sends the waving notice through ClientAPI and returns what NotifyWavingParser makes of the
 * reply.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.parsers.NotifyWavingParser;

public class NotifyWaving implements IServerlCalls {

	@Override
	public Object callServer(Object params) {
		// Stays null if the call or the parse throws.
		Boolean succeeded=null;
		try {
			NotifyWavingParser parser = new NotifyWavingParser();
	
			succeeded = parser.parse(ClientAPI.notifyWaving(params));		
	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return succeeded;
	}

}
