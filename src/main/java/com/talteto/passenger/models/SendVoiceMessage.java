/*
 * Carries the result of sending a voice message: a success flag, an error message and the message
 * id.
 */
package com.talteto.passenger.models;

public class SendVoiceMessage {
	public boolean succeeded;
	public String errorMessage;
	public int messageId;
	
	
	public SendVoiceMessage(){
		
	}
	
	/**
	 * succeeded is unboxed into the primitive field, so null would throw.
	 */
	public SendVoiceMessage(Boolean succeeded,String errorMessage,int messageId){
		this.succeeded = succeeded;
		this.errorMessage = errorMessage;
		this.messageId = messageId;
		
	}
}
