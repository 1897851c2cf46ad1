/*
 * Wraps the id of a placed taxi order, with no success or error fields.
 */
package com.talteto.passenger.models;

public class ClientOrderTaxi {
	public int orderId;
	
	public ClientOrderTaxi(){
		
	}
	
	public ClientOrderTaxi(int pOrderId){
		orderId = pOrderId;
	}
}
