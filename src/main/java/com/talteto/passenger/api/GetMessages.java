/*
 * Fetches messages through ClientAPI and parses them into a list of Message. Any exception is
 * printed and the method returns null instead of a list.
 */
package com.talteto.passenger.api;

import com.talteto.passenger.models.Message;
import com.talteto.passenger.parsers.MessagesParser;

import java.util.ArrayList;

public class GetMessages implements IServerlCalls {

	@Override
	public Object callServer(Object params) {
		ArrayList<Message> messages = null;
		try {
			MessagesParser parser = new MessagesParser();
			messages = parser.parse(ClientAPI.getMessages(params));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messages;
	}

}
