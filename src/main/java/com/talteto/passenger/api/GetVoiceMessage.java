package com.talteto.passenger.api;

import com.talteto.passenger.parsers.GetVoiceMessageParser;

public class GetVoiceMessage 
		implements IServerlCalls {

	@Override
	public Object callServer(Object params) {
		// The Base64 voice message from the parser, or null if anything throws.
		String messageBase64 = null;
		try {
			GetVoiceMessageParser parser = new GetVoiceMessageParser();
			messageBase64 = parser.parse(ClientAPI.getVoiceMessage(params));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return messageBase64;
	}

}
