package com.talteto.passenger.api;

import com.talteto.passenger.models.ClientSetPushId;
import com.talteto.passenger.parsers.ClientSetPushIdParser;

public class SetPushId implements IServerlCalls {

	@Override
	public Object callServer(Object params) {
		// Never null, since callers unbox it: false on a failed call, a bad reply or succeeded false.
		Boolean sent = false;
		try {
			ClientSetPushIdParser parser = new ClientSetPushIdParser();
			ClientSetPushId result = parser.parse(ClientAPI.setPushId(params));
			sent = result != null && result.succeeded;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return sent;
	}

}
