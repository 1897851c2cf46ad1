/*
 * Pairs a client id with an integer order id.
 */
package com.talteto.passenger.models.out;

public class OrderParams extends BaseParams {

	public OrderParams(String pClientId, int pOrderId) {
		super(pClientId);
		mOrderId = pOrderId;
	}
	public int mOrderId;
}
