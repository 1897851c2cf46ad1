/*
 * Carries the outcome of setting a push id as a success flag and an error message.
 */
package com.talteto.passenger.models;

public class ClientSetPushId {
	public boolean succeeded;
	public String errorMessage;
	
	public ClientSetPushId(){
		
	}
	
	/**
	 * pSucceeded is unboxed into the primitive field, so null would throw.
	 */
	public ClientSetPushId(Boolean pSucceeded,String pErrormessage){
		this.succeeded = pSucceeded;
		this.errorMessage = pErrormessage;
	}
}
