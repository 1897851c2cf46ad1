/*
 * Sends the done-order request through ClientAPI and returns Boolean true if no exception is
 * thrown, otherwise false.
 */
package com.talteto.passenger.api;

import android.util.Log;

public class DoneOrder 
		implements IServerlCalls {

	private static final String TAG = "ORDER_DONE_STATUS";
	
	
	@Override
	public Object callServer(Object params) {
		Boolean doneOrderStatus;
		try {
			ClientAPI.doneOrder(params);
			doneOrderStatus = true;
			Log.i(TAG, "Order Done Status: " + doneOrderStatus);
		}
		catch (Exception e) {
			
			doneOrderStatus = false;
		}
		return doneOrderStatus;
	}
}
