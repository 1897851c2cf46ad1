/*
 * Callbacks for each polled order status and for the once-per-second countdown tick.
 */
package com.talteto.passenger;

import com.talteto.passenger.models.OrderStatus;

public interface HandleOrderStatus {

	public void handleOrderStatus(OrderStatus orderStatus);
	public void onTimeTick(int timeRemaining);
}
