/*
 * Pairs a client id with an integer voice message id.
 */
package com.talteto.passenger.models.out;

public class GetVoiceMessageParams extends BaseParams {
	public GetVoiceMessageParams(String pClientId, int VoiceMessageId) {
		super(pClientId);
		voiceMessageId = VoiceMessageId;
	}
	public int voiceMessageId;
}
