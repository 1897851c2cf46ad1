/*
 * Shows the order number over an image that alternates between two frames while the fragment is
 * visible. onAttach takes the order from the hosting OrderActivity, onCreateView binds the views
 * and starts a background thread, and onPause stops it. Each change the thread makes is posted to
 * the UI thread.
 */
package com.talteto.passenger.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteto.passenger.R;
import com.talteto.passenger.activities.OrderActivity;
import com.talteto.passenger.models.Order;

public class BlinkingFragment extends Fragment {
	Order order;
	ImageView blinkImage;
	TextView blinkText;
	OrderActivity orderActivity;
	BlinkingImageThread blinkingImageThread;
	
	/**
	 * The host must be an OrderActivity whose order is already set, or onCreateView throws when it
	 * reads orderId.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		orderActivity = (OrderActivity)activity;
		this.order = orderActivity.order;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.blink_screen, container, false);
		blinkImage = (ImageView)v.findViewById(R.id.blinkImage);
		blinkText = (TextView)v.findViewById(R.id.blinkText);
		blinkText.setText(this.getString(R.string.order_num)+ " "+this.order.orderId);
		startBlinkingThread();
		return v;
	}
	
	public void startBlinkingThread() {
		// Stopping first keeps at most one blink thread running if this is called again.
		stopBlinkingThread();
		
		blinkingImageThread = new BlinkingImageThread();
		blinkingImageThread.start();
	}
	
	public void stopBlinkingThread() {
		if (blinkingImageThread != null) {
			blinkingImageThread.cancel();
			// The interrupt wakes the thread from its sleep, so it sees the cleared flag at once
			// rather than up to 500 ms later.
			blinkingImageThread.interrupt();
		}
	}
	
	public void onPause() {
		super.onPause();
		
		stopBlinkingThread();
	}
	
	class BlinkingImageThread extends Thread {
		boolean isRunning = true;
		int prevImageRes = 0, newResId = 0, colorId=0;
		public BlinkingImageThread() {
			
		}
		
		public void cancel() {
			isRunning = false;
		}
		
		public void run() {
			// alternate between the two frames every half second
			while (isRunning) {
				// prevImageRes starts at 0, so the first pass shows blink1 in yellow, then blink2
				// in black.
				if (prevImageRes == R.drawable.blink1) {
					newResId = R.drawable.blink2;
					colorId = R.color.black; 
				}
				else {
					newResId = R.drawable.blink1;
					colorId = R.color.yellow;
				}
				prevImageRes = newResId;
				orderActivity.runOnUiThread(new Runnable() {
					public void run() {
					
						blinkImage.setImageResource(newResId);
						blinkText.setTextColor(getResources().getColor(colorId));
					}
				});
				try {
					sleep(500);
				} catch (Exception e) {}
			}
		}
	}
}
