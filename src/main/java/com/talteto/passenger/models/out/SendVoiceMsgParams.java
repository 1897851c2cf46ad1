/*
 * Holds voice message values: the taxi id fills the inherited driver id, and the message is kept
 * as a string.
 */
package com.talteto.passenger.models.out;

public class SendVoiceMsgParams extends DriverParams {

	public SendVoiceMsgParams(String pClientId, String pTaxiId, String pVoiceMessage) {
		super(pClientId, pTaxiId);
		mVoiceMessage = pVoiceMessage;
	}
	public String mVoiceMessage;
}
