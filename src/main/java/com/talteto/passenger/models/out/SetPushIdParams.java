/*
 * Pairs a client id with a push id string.
 */
package com.talteto.passenger.models.out;

public class SetPushIdParams extends BaseParams {
	public SetPushIdParams(String pClientId, String pPushId) {
		super(pClientId);
		pushId = pPushId;
	}
	public String pushId;
}
