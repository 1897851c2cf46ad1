/*
 * Carries the outcome of finishing an order as a success flag and an error message.
 */
package com.talteto.passenger.models;

public class ClientDoneOrder {
	public boolean succeeded;
	public String errorMessage;
	
	public ClientDoneOrder(){
		
	}
	
	/**
	 * pSucceeded is unboxed into the primitive field, so it must not be null.
	 */
	public ClientDoneOrder(Boolean pSucceeded, String pErrorMessage){
		this.succeeded = pSucceeded;
		this.errorMessage = pErrorMessage;
	}
}
