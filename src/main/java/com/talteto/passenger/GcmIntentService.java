/*
 * Handles incoming GCM intents on the IntentService worker thread. Only regular messages with
 * non-empty extras reach handleExtras, and the wake lock taken by the broadcast receiver is
 * released at the end of the call. handleExtras first broadcasts NEW_PUSH_INTENT, then reads Msg
 * and MessageCode and decides whether NotificationsHandler posts a notification. Chat messages
 * always notify. Other codes notify only while the app is in the background and, for order codes,
 * only when the shared passengerStatus does not already account for the event.
 */
package com.talteto.passenger;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talteto.passenger.PassengerApplication.PassengerStatus;
import com.talteto.passenger.activities.NotificationsHandler;

import java.util.Set;

public class GcmIntentService extends IntentService {

	/**
	 * Values of the MessageCode extra that handleExtras compares against. Any other code still
	 * gets a notification when the app is in the background.
	 */
	public static final int ORDER_ACCEPTED = 2;
	public static final int ORDER_CANCELED_BY_DRIVER = 3;
	public static final int CONFIRM_RIDE = 4;
	public static final int VOICE_MESSAGE = 6;
	public static final int NEW_MESSAGE = 7;
	
	
	public static final String REGISTRATION_ID = "registration id";
	public static final String ALREADY_SENT_ID = "already sent id";
	public static final String REGISTRAION_PREFS_FILE = "registration_settings";
    public static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        // The name labels the IntentService's worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // send errors are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                Log.i(TAG, "MESSAGE_TYPE_DELETED: " + "Received: " + extras.toString());
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "MESSAGE_TYPE_MESSAGE: " + "Received: " + extras.toString());
               handleExtras(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    
	public void handleExtras(Bundle extras)
	{
		PassengerApplication app = PassengerApplication.getInstance();
		
		Intent i = new Intent();
    	i.setAction(PassengerApplication.NEW_PUSH_INTENT);
    	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	// This is sent for every handled message, before any parsing. Receivers learn of a push
    	// even when no notification follows.
    	sendBroadcast(i);
    	
    	// A missing Msg key yields null, which is passed to the notification as is.
    	String message = (String)extras.get("Msg");


    	// MessageCode arrives as a string. A missing or non-numeric value throws
    	// NumberFormatException here, after the broadcast has already gone out.
    	int messageCode = Integer.parseInt((String)extras.get("MessageCode"));
    	Set<String> keys = extras.keySet();
    	for(String key:keys)
    	{
    		Log.d(TAG, "key="+key+"  val="+extras.getString(key));
    	}
    	if (messageCode == NEW_MESSAGE)
    	{
    		Log.d(TAG, "new message");
    		NotificationsHandler.createNotification(this , message, messageCode);
    	}
    	else
    	{
    		// While the app is in the foreground, non-chat pushes are only logged.
    		if (!app.isOnBackground)
    			Log.d(TAG, "app on forground, not showing push");
    		else
    		{
    			
			
				// Voice messages skip the status checks below and always notify while in the
				// background.
				if (messageCode==VOICE_MESSAGE){
					NotificationsHandler.createNotification(this , message, messageCode);
					return;
				}        
				Log.i(TAG, "onMessage called: code=" + messageCode + " app.taxiStatus="+app.passengerStatus);
				// Each case returns without notifying when passengerStatus shows the event is
				// already expected. A break leads on to the notification call.
				switch (messageCode) {
				case ORDER_ACCEPTED:
					// do nothing, the orderStatusThread will receive this
					if (app.passengerStatus == PassengerStatus.WAITING_FOR_APPROVAL)
						return;
					break;
		
				case ORDER_CANCELED_BY_DRIVER:
	
					// A driver cancel is ignored while the passenger is still searching or at
					// start-up.
					if (app.passengerStatus == PassengerStatus.SEARCHING || app.passengerStatus == PassengerStatus.START_UP)
						return;
					break;
	
				case CONFIRM_RIDE:
					if (app.passengerStatus == PassengerStatus.WAITING_FOR_APPROVAL || app.passengerStatus == PassengerStatus.WAITING_FOR_TAXI)
						return;
					break;
				}
				NotificationsHandler.createNotification(this , message, messageCode);
			}
    	}
	}

}
