/*
 * Screen shown while a placed order waits for a driver's answer. It reads the Order from the
 * intent, shows its address and number, and displays a countdown through a main-thread handler.
 * handleOrderStatus ends the screen with a result when the order is canceled, rejected, completed
 * or accepted, or when the status is null. Any other status only updates timeRemaining.
 * timeRemaining is kept across recreation through the saved instance state.
 */
package com.talteto.passenger.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.fragments.WaintingApprovalFragment;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.OrderStatus;

public class WaintingApprovalActivity extends OrderStatusActivity  {
	String TAG = "WaitingActivity";
	Handler mHandler = new Handler();

	TextView addressTextView;
	TextView orderIdTextView;
	/**
	 * In milliseconds: 10000 ms is ten seconds.
	 */
	public static final int GET_ORDER_STATUS_SLEEP_TIME = 10000; // ten seconds

	int timeRemaining = WaintingApprovalFragment.INITIAL_TIME_REMAINING;

	String passengerId;
	String clientId;
	TextView timeLeft;
	ImageView taxiImage;
	double lat;
	double lon;

	MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the saved countdown is restored instead of restarting from the initial
		// value.
		if (savedInstanceState != null) {
			timeRemaining = savedInstanceState.getInt("timeRemaining");
		} else {
			timeRemaining = WaintingApprovalFragment.INITIAL_TIME_REMAINING;
		}
		setContentView(R.layout.waiting_approval);

		// The intent must carry the order extra; without it order is null and the next lines fail.
		order = getIntent().getParcelableExtra(PassengerApplication.ORDER_EXTRA);
		timeLeft = (TextView) findViewById(R.id.client_waiting_for_taxi_time_counter);

		lat = order.lat;
		lon = order.lon;
		addressTextView = (TextView) findViewById(R.id.order_address);
		addressTextView.setText(order.address);
		orderIdTextView =  (TextView) findViewById(R.id.order_num);
		orderIdTextView.setText(getString(R.string.order_num)+" "+order.orderId);
		// Shows the starting value at once rather than waiting for the first tick.
		onTimeTick(timeRemaining);
	}

	@Override
	public void onTimeTick(int time) {
		// Goes through the handler so the text update runs on the main thread even when the tick
		// comes from another thread.
		myHandler.postTimeRemaining(time);
	}

	@Override
	public void handleOrderStatus(OrderStatus orderStatus) {
		// Statuses that arrive after the screen has begun finishing are ignored, so the result
		// cannot be set twice.
		if (!isFinishing()) {
			// A null status means the server could not be reached, and the screen returns
			// RESULT_CANCELED with the no-connection message.
			if (orderStatus == null) {
				Intent intent = new Intent();
				intent.putExtra(PassengerApplication.ERROR_MESSAGES_EXTRA, R.string.no_connection);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				if (orderStatus.status == OrderStatus.ORDER_STATUS_CANCELED) {
					Intent intent = new Intent();
					intent.putExtra(PassengerApplication.ERROR_MESSAGES_EXTRA, R.string.order_was_canceled);
					app.playSound(R.raw.order_canceled_by_user);
					setResult(RESULT_CANCELED, intent);
					finish();

				} else if (orderStatus.status == OrderStatus.ORDER_STATUS_REJECTED) {
					Intent intent = new Intent();
					intent.putExtra(PassengerApplication.ERROR_MESSAGES_EXTRA, R.string.order_was_rejected);
					app.playSound(R.raw.order_ignored_by_driver);
					setResult(RESULT_CANCELED, intent);
					finish();

				} else if (orderStatus.status == OrderStatus.ORDER_STATUS_COMPLETED) {
					Intent intent = new Intent();
					// Success results put the message resource id under "message"; failures use
					// ERROR_MESSAGES_EXTRA, so the caller must read the key that matches the
					// result code.
					intent.putExtra("message", R.string.order_completed);
					setResult(RESULT_OK, intent);
					finish();

				} else if (orderStatus.status == OrderStatus.ORDER_STATUS_ACCEPTED) {
					Intent intent = new Intent();
					intent.putExtra("message", R.string.order_accepted);
					app.playSound(R.raw.order_accepted);
					setResult(RESULT_OK, intent);
					finish();
					
				} else {
					// Any other status means the order is still pending; only the stored count
					// changes here, and the display changes on the next tick.
					timeRemaining = orderStatus.timeRemaining;
				}
			}
		}
	}


	/**
	 * Returns the straight-line distance in metres from the order's position to the driver's,
	 * truncated to an int; for example, 152.9 m becomes 152.
	 */
	public int getDistance(OrderStatus orderStatus) {

		Location myLocation = new android.location.Location("network");
		myLocation.setLatitude(lat);
		myLocation.setLongitude(lon);

		Location driverLocation = new android.location.Location("network");
		driverLocation.setLatitude(orderStatus.lat);
		driverLocation.setLongitude(orderStatus.lon);
		float dis = driverLocation.distanceTo(myLocation);
		return (int) dis;
	} 

	@Override
	public void onBackPressed() {
		// Back asks the user to confirm cancelling instead of leaving the screen directly.
		showConfirmCancelDialog();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key onCreate reads, so the countdown survives rotation.
		outState.putInt("timeRemaining", timeRemaining);
	}


	/**
	 * Bound to the main thread's looper because it is created when the activity is constructed, so
	 * each posted runnable can safely set the countdown text.
	 */
	class MyHandler extends Handler {
		public void postTimeRemaining(final int time) {
			post(new Runnable() {
				@Override
				public void run() {
					timeLeft.setText(""+time);
					Log.d("test444", "settingText:  time=" +time);
				}
			});
		}
	}
}
