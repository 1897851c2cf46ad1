/*
 * Uploads a voice message through ClientAPI and returns the parsed reply. IOException and
 * ServerConnectionError are printed and give null; other exceptions propagate to the caller.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.parsers.SendVoiceMessageParser;

import java.io.IOException;

public class SendVoiceMessage 
		implements IServerlCalls {

	@Override
	public Object callServer(Object params) {
		
		try {
			SendVoiceMessageParser parser = new SendVoiceMessageParser();
			String response = ClientAPI.sendVoiceMessage(params);
			
			return parser.parse(response);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClientAPI.ServerConnectionError e) {
			e.printStackTrace();
		}
		return null;
	}

}
