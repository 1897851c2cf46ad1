/*
 * Pairs an active order's id with a success flag and an error message.
 */
package com.talteto.passenger.models;

public class ClientGetActiveOrder {
	public int orderId;
	/**
	 * Boxed, so it stays null when the no-argument constructor is used.
	 */
	public Boolean succeeded;
	public String errorMessage;
	
	public ClientGetActiveOrder(){
		
	}

	public ClientGetActiveOrder(int pOrderId, Boolean pSucceeded, String pErrorMessage){
		this.orderId = pOrderId;
		this.succeeded = pSucceeded;
		this.errorMessage = pErrorMessage;
	}
	
}
