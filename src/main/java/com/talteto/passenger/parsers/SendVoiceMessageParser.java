/*
 * Reads the new message id from result, plus succeeded and errorMessage, into a SendVoiceMessage.
 * It returns null on any parse failure.
 */
package com.talteto.passenger.parsers;

import com.talteto.passenger.models.SendVoiceMessage;

import org.json.JSONObject;

public class SendVoiceMessageParser {

	/**
	 * Declared as Object, so callers cast the result to SendVoiceMessage after checking for null.
	 */
	public Object parse(String response) {
		JSONObject objJSON,res;
		SendVoiceMessage sendVoiceMessage=new SendVoiceMessage();

		try {
			objJSON = new JSONObject(response);
			res=objJSON.getJSONObject("result");
			sendVoiceMessage.messageId=res.getInt("MsgId");
			sendVoiceMessage.succeeded=objJSON.getBoolean("succeeded");
			sendVoiceMessage.errorMessage=objJSON.getString("errorMessage");
		} catch (Exception e) {e.printStackTrace();return null;}
		return sendVoiceMessage;
	}
}
