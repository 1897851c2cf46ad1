/*
 * Polls the server for one order's status every 10 seconds on its own thread, while a Timer counts
 * a shared timeRemaining down once per second. Each non-null result resets that counter from
 * timeRemaining or eta, fetches any voice message, broadcasts the taxi position and hands the
 * status to the attached HandleOrderStatus on its UI thread. setActivity and cancel interrupt the
 * sleep, so polling resumes or stops at once. A completed order, or three null results in a row,
 * stops both the thread and the timer.
 */
package com.talteto.passenger;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.talteto.passenger.activities.NotificationsHandler;
import com.talteto.passenger.activities.WaintingApprovalActivity;
import com.talteto.passenger.api.GetOrderStatus;
import com.talteto.passenger.fragments.WaintingApprovalFragment;
import com.talteto.passenger.api.GetVoiceMessage;
import com.talteto.passenger.models.OrderStatus;
import com.talteto.passenger.models.Taxi;
import com.talteto.passenger.models.out.GetVoiceMessageParams;
import com.talteto.passenger.models.out.OrderParams;

import java.util.Timer;
import java.util.TimerTask;

public class OrderStatusThread extends Thread{
	public static final int ORDER_STATUS_SLEEP_TIME = 10000;
	public static final String TAG = "OrderStatusThread";

	HandleOrderStatus mActivity;
	PassengerApplication app;
	Timer timer;
	int timeRemaining = 0;
	/**
	 * Count of consecutive null statuses; it is reset by any successful poll.
	 */
	int cancelThreadIfNull;
	public static final int NULLS_TO_CANCEL = 2;
	
	OrderStatus mOrderStatus;
	int mOrderId;
	boolean isRunning = true;
	public OrderStatusThread(int orderId) {
		this.mOrderId = orderId;
		this.app = PassengerApplication.getInstance();
		this.cancelThreadIfNull = 0;
		this.timer = new Timer();
		// The timer starts ticking at construction, before start() is called, and runs on its own
		// thread.
		timer.schedule(new UpdateTimeTask(), 0, 1000);
		
		
	}
	
	public void setActivity(HandleOrderStatus activity) {
		this.mActivity = activity;
		if (activity == null) {
			Log.d(TAG, "activity=null");
		}
		else {
			Log.d(TAG, "activity=" + activity.getClass());

			// On the waiting-approval screen the countdown restarts from the fragment's initial
			// value until the next poll overwrites it.
			if (mActivity instanceof WaintingApprovalActivity)
				timeRemaining = WaintingApprovalFragment.INITIAL_TIME_REMAINING;
			
			// Wakes the poll loop early so the new activity gets a status without waiting out the
			// sleep.
			this.interrupt();
		}
	}
	
	
	/**
	 * The loop ends after the current iteration, a sleeping poll is woken, and the timer schedules
	 * no further ticks.
	 */
	public void cancel() {
		isRunning = false;
		this.interrupt();
		timer.cancel();
	}
	
	
	@Override
	public void run() {
		while (isRunning) {
			OrderParams params = new OrderParams(app.getPassengerId(), mOrderId);
			GetOrderStatus getOrderStatus= new GetOrderStatus();
			mOrderStatus = getOrderStatus.callServer(params);

			if(mOrderStatus != null ){
				cancelThreadIfNull = 0;
				// Locked on timer so the tick task's decrement and clamp do not interleave with
				// this reset.
				synchronized (timer) {
					if (mActivity instanceof WaintingApprovalActivity) 
						timeRemaining = mOrderStatus.timeRemaining;
					else
						timeRemaining = mOrderStatus.eta;
				}
				// A value of -1 means no voice message. The fetch runs on this thread before the
				// status is delivered.
				if(mOrderStatus.vMsgId != -1) {
					getVoiceMessage(mOrderStatus.vMsgId);
				}

				Taxi taxi = new Taxi();
				taxi.taxiId = mOrderStatus.taxiId;
				taxi.lat = mOrderStatus.lat;
				taxi.lon= mOrderStatus.lon;
				taxi.rating= 3;
				updateTaxiLocation(taxi);
				
				// mActivity must be an Activity, since it is cast for runOnUiThread. It is checked
				// again inside because setActivity may clear it before the posted runnable runs.
				if(mActivity != null){
					((Activity)mActivity).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (mActivity != null)
								mActivity.handleOrderStatus(mOrderStatus);
						}
					});
				}
			
	
				
				// Completion stops polling. A notification is posted only when the app is in the
				// background.
				if (mOrderStatus.status == OrderStatus.ORDER_STATUS_COMPLETED) {
					cancel();
					if (app.isOnBackground)
						NotificationsHandler.createNotification(app.getApplicationContext(), app.getApplicationContext().getString(R.string.order_completed),0);
				}
				
						
				try {
					Log.d("sleep","starting orderStatus sleep");
					this.sleep(ORDER_STATUS_SLEEP_TIME);
					Log.d("sleep", "finished orderStatus sleep");
				}
				catch(Exception e){
					Log.i("sleep", "interrupting orderStatus sleep");
					//the thread may have been interrupted
					e.printStackTrace();
				}
				
			}
			else{
				
				// Null results are retried at once with no sleep, so three failures in a row end
				// the thread within three back-to-back calls.
				if (cancelThreadIfNull >= NULLS_TO_CANCEL) {
					cancelThreadIfNull = 0;
					cancel();
					break;
				}
				cancelThreadIfNull++;
				
			}
			
						
		}
	}
	
	/**
	 * Broadcasts the taxi as an extra of TAXI_ORDER_INTENT through the application.
	 */
	public void updateTaxiLocation(Taxi taxi){
		Intent i = new Intent();
    	i.setAction(PassengerApplication.TAXI_ORDER_INTENT);
    	i.putExtra(PassengerApplication.TAXI_EXTRA, taxi);
    	app.sendBroadcast(i);
	}
	
	/**
	 * Fetches the voice message as a string and hands it to the application for playback.
	 */
	public void getVoiceMessage(int voiceMessageId){
		Log.d("test444", "getVoiceMessage");
		GetVoiceMessageParams p = new GetVoiceMessageParams(app.getPassengerId(), voiceMessageId);
		GetVoiceMessage getVoiceMessage = new GetVoiceMessage();
		String msgBase64 = (String)getVoiceMessage.callServer(p);
		app.playVoiceMessage(msgBase64);
	}
	
	public int getTimeRemaining() {
		return timeRemaining;
	}
	
	 class UpdateTimeTask extends TimerTask {
	        public void run() {

				synchronized (timer) {
					timeRemaining--;
					if(timeRemaining < 0 )
						timeRemaining =0;
				}
				
				// Read once into a local so a concurrent setActivity(null) cannot clear it between
				// the check and the call. onTimeTick runs on the timer thread, not the UI thread.
				HandleOrderStatus activity = mActivity;
				if(activity != null){
					activity.onTimeTick(timeRemaining);
					Log.d("test444", "onTitmeTick:  activity=" + activity.getClass());
				}
				else {
					Log.d("test444", "onTitmeTick:  activity=null");
				}
	        }
	    }

}
