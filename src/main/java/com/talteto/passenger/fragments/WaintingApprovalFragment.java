/*
 * Shows the order's address and number while approval is pending, with a countdown starting at 60
 * that a Timer lowers once a second and never takes below 0. The Timer thread passes each value to
 * a Handler, which sets the text view on its own thread. The Timer starts in onCreateView and is
 * cancelled in onDestroy.
 */
package com.talteto.passenger.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteto.passenger.R;
import com.talteto.passenger.activities.OrderActivity;
import com.talteto.passenger.models.Order;

import java.util.Timer;
import java.util.TimerTask;

public class WaintingApprovalFragment extends Fragment {

	Order order;
	OrderActivity orderActivity;
	TextView timeLeft;
	double lat;
	double lon;
	TextView addressTextView;
	ImageView taxiImage;	
	TextView orderIdTextView;
	Timer timer;
	public static int INITIAL_TIME_REMAINING = 60;
	/**
	 * Set only when the fragment is constructed, so a recreated view continues from the current
	 * value.
	 */
	public int timeRemaining = INITIAL_TIME_REMAINING;

	/**
	 * Built at field initialisation, so it binds to the looper of the thread that constructs the
	 * fragment.
	 */
	MyHandler myHandler = new MyHandler();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		orderActivity = (OrderActivity)activity;
		order = orderActivity.order;
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View contenetView = inflater.inflate(R.layout.waiting_approval, container, false);
    	timeLeft = (TextView)contenetView.findViewById(R.id.client_waiting_for_taxi_time_counter);
    	lat = order.lat;
		lon = order.lon;
		addressTextView = (TextView)contenetView.findViewById(R.id.order_address);
		addressTextView.setText(order.address);
		orderIdTextView = (TextView)contenetView.findViewById(R.id.order_num);
		orderIdTextView.setText(getString(R.string.order_num) + " " + order.orderId);
		timer = new Timer();
		// The first tick runs with no delay, so the display shows 59 at once.
		timer.schedule(new UpdateTimeTask(), 0, 1000);
    	return contenetView;
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();		
		if (timer != null) {
			timer.cancel();		
		}
	}
    
    class UpdateTimeTask extends TimerTask {
        public void run() {
            timeRemaining--;
            // Clamping keeps the display at 0 after the count runs out, while the timer keeps
            // ticking.
            if (timeRemaining < 0) {
            	timeRemaining = 0;
            }
            myHandler.postTimeRemaining(timeRemaining);
        }
    }
    
    class MyHandler extends Handler {
		public void postTimeRemaining(final int time) {
			post(new Runnable() {
				public void run() {
					timeLeft.setText("" + time);
				}
			});
		}
	}
}
