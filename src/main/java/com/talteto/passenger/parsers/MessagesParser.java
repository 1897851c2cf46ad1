/*
 * Builds a Message list from a messages response, with content, sender, id, an optional read flag
 * and a date. A false succeeded, or any bad entry, returns null.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.Message;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesParser {

	public ArrayList<Message> parse(String response) {
		ArrayList<Message>messages = new ArrayList<Message>();
		JSONObject obj;
		JSONArray jsonMessagesArray;
		try {
			obj = new JSONObject(response);
			if(!obj.getBoolean("succeeded")) return null;
			jsonMessagesArray=obj.getJSONArray("result");
			for(int i=0;i<jsonMessagesArray.length();i++){
				Message message=new Message();

				obj=jsonMessagesArray.getJSONObject(i);
				message.content=obj.getString("Content");
				message.from=obj.getString("From");
				message.id=obj.getInt("Id");
				if (obj.has("IsRead")) message.isRead=obj.getBoolean("IsRead");
				String date=obj.getString("Date");
				message.date = Calendar.getInstance();
				// Same /Date(millis)/ stripping as the other parsers; extra text inside makes
				// parseLong throw.
				message.date.setTimeInMillis(Long.parseLong(date.substring(6,date.length()-2)));
				// Inserting at index 0 reverses the server's order: if A, B, C arrive, the list
				// holds C, B, A.
				messages.add(0, message);
			}
		} catch (Exception e) {e.printStackTrace(); return null;}
		return messages;
	}
}
