/*
 * Posts and clears the app's push notifications. createNotification takes the given text or, when
 * it is empty, a push_message string resource for the message id, then chooses a sound and the
 * screen to open by message type. It records the sound resource and push time on the application
 * object and posts under one fixed id. cancelNotification clears everything this app has posted.
 */
package com.talteto.passenger.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talteto.passenger.GcmIntentService;
import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;

public class NotificationsHandler {
	public static String TAG = "notification";
	static PassengerApplication app;
	/**
	 * One fixed id, so each new notification replaces the previous one instead of stacking.
	 */
	public static int NOTIFICATION_ID = 1;
	
	public static void cancelNotification(Context context){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		// Removes every notification from this app, not only the one with NOTIFICATION_ID.
		mNotificationManager.cancelAll();
	}
	
	public static void createNotification(Context context, String message, int messageId) {
		
		// Empty text is accepted only for ids 2 to 8, whose text comes from resources: empty text
		// with id 9 returns here, while id 5 goes on to look up push_message5.
		if (TextUtils.isEmpty(message) && !(messageId >= 2 && messageId <= 8))
			return;
		app = PassengerApplication.getInstance();
		app.fromPush = true;
		if (TextUtils.isEmpty(message))
			message = getStringResourceByName(context, "push_message" + messageId);
		if (TextUtils.isEmpty(message))
			return;
		
    	String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

    	int icon = app.getIconResourceId();
    	CharSequence tickerText     = context.getString(R.string.app_name);
    	long when                   = System.currentTimeMillis();

    	Notification notification = new Notification(icon, tickerText, when);
    	// Adds the default vibration on top of the sound chosen per type.
    	notification.defaults |= Notification.DEFAULT_VIBRATE;
    	
    	// Each case sets the notification sound from a raw resource and stores the same resource
    	// id in pushSoundResource; the voice and new-message cases leave the sound unset and store
    	// 0.
    	switch (messageId){
    	case GcmIntentService.ORDER_ACCEPTED:
    		notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/order_accepted");
    		app.pushSoundResource = R.raw.order_accepted;
    		break;
    	case GcmIntentService.ORDER_CANCELED_BY_DRIVER:
    		notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/order_canceled_by_user");
    		app.pushSoundResource = R.raw.order_canceled_by_user;
    		break;
    	case GcmIntentService.CONFIRM_RIDE:
    		notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/beepbeep");
    		app.pushSoundResource = R.raw.beepbeep;
    		break;
    	case GcmIntentService.VOICE_MESSAGE:  // driving to client
    		app.pushSoundResource = 0;
    		break;
    	case GcmIntentService.NEW_MESSAGE:
    		app.pushSoundResource = 0;
    		break;
    	default: // other messages 
    		notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/beepbeep");
    		app.pushSoundResource = R.raw.beepbeep;
    		break;
    	}
    	
    	// The time of this push is kept on the application next to the sound resource.
    	app.pushTime = System.currentTimeMillis();

    	CharSequence contentTitle = context.getString(R.string.app_name);
    	CharSequence contentText  = message;

    	Intent notificationIntent;
    	// if we are driving to client, open the driving to client page
    	if (messageId == GcmIntentService.VOICE_MESSAGE)
    		notificationIntent = new Intent(context, DrivingToClientActivity.class);
    	else if (messageId == GcmIntentService.NEW_MESSAGE)
    		notificationIntent = new Intent(context, NewsActivity.class); 	
    	else
    		notificationIntent = new Intent(context, app.getMainActivity());
    	// SINGLE_TOP delivers the intent to the target activity when it is already on top instead
    	// of creating another, and the extra marks the launch as coming from a push.
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	notificationIntent.putExtra("fromPush", true);
    	// With request code 0 and flags 0, an existing matching PendingIntent is reused as it is.
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

    	notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    	mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
	
	private static String getStringResourceByName(Context context, String resourceName)
	{
		Log.d(TAG, "resource name = " + resourceName);
		String packageName = context.getPackageName();
		// getIdentifier returns 0 when no such string exists, getString(0) then throws
		// NotFoundException, and the catch leaves the result null.
		int resId = context.getResources().getIdentifier(resourceName, "string", packageName);
		String res = null;
		try{
		res = context.getString(resId);
		}catch (Resources.NotFoundException e){}
		return res;
	}
}
