package com.talteto.passenger.api;

import com.talteto.passenger.parsers.GetVoiceMessageParser;

public class GetVoiceMessage 
		implements IServerlCalls {

	@Override
	public Object callServer(Object params) {
		// The path string from the parser, or null if anything throws.
		String path = null;
		try {
			GetVoiceMessageParser parser = new GetVoiceMessageParser();
			path = parser.parse(ClientAPI.getVoiceMessage(params));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return path;
	}

}
