/*
 * Carries the outcome of cancelling an order as a success flag and an error message, filled by
 * either constructor.
 */
package com.talteto.passenger.models;

public class ClientCancelOrder {
	public boolean succeeded;
	public String errorMessage;
	
	public ClientCancelOrder(){
		
	}
	
	/**
	 * pSucceeded is unboxed when assigned, so passing null throws a NullPointerException.
	 */
	public ClientCancelOrder(Boolean pSucceeded, String pErrorMessage, int pCode, int pVmsgid){
		this.succeeded = pSucceeded;
		this.errorMessage = pErrorMessage;
	}
}
