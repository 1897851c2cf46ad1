/*
 * Shows a non-cancelable alert for a push message code, using fixed English text. Codes 2 to 5
 * each get a dialog whose message contains the code and a short description. "Open App" starts the
 * main activity with the code in the "code" extra, and "Cancel" finishes this activity. Any other
 * code shows nothing.
 */
package com.talteto.passenger.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

public class TestPushNotifications extends BaseActivity{
	
	public Dialog pushMessageDialog;
	/**
	 * These values are both matched against the incoming code and forwarded unchanged to the main
	 * activity.
	 */
	private static final int ORDER_ACCEPTED         = 2;
	private static final int ORDER_CANCELED_BY_DRIVER        = 3;
	private static final int CONFIRM_ORDER        = 4;
	private static final int ORDER_IGNORED_BY_DRIVER        = 5;
 
	/**
	 * The checks are separate if statements, but the constants are distinct, so at most one dialog
	 * appears. Example: code 3 shows "Push Message : message code - 3,Order canceled".
	 */
	public void responseToPushCode (int pushCode) { // Push Message - Alert
		// if the client clicks on open the app - do the following:
		
		if (pushCode == ORDER_ACCEPTED) {
			AlertDialog.Builder builder = new AlertDialog.Builder(TestPushNotifications.this);
			// setCancelable(false) stops the back key from dismissing the dialog, so the user must
			// press one of the two buttons.
			builder.setMessage("Push Message : message code - "+pushCode+","+"Order accepted")
			       .setCancelable(false)
			       .setPositiveButton("Open App", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {			            
			                Intent intent = new Intent (TestPushNotifications.this, app.getMainActivity());
			   				// pushCode is read inside the listener, so the parameter must stay
			   				// effectively final.
			   				intent.putExtra("code", pushCode);// send push code to the main activity
			   				startActivity(intent);
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                // Finishing the activity also closes the dialog along with it.
			                TestPushNotifications.this.finish();
			           }
			       });
			builder.show();
		}

		// Asks whether the passenger is still waiting; the buttons behave as in the accepted case.
		if (pushCode == CONFIRM_ORDER) { // Confirm Order - still waiting?
			AlertDialog.Builder builder = new AlertDialog.Builder(TestPushNotifications.this);
			builder.setMessage("Push Message : message code - "+pushCode+","+"Are you still waiting for a taxi ?")
			       .setCancelable(false)
			       .setPositiveButton("Open App", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {			            
			                Intent intent = new Intent (TestPushNotifications.this, app.getMainActivity());
			   				intent.putExtra("code", pushCode);// send push code to the main activity
			   				startActivity(intent);

			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                 // close the push message  
			        	   	TestPushNotifications.this.finish();
			           }
			       });
			builder.show();
		}

		// Same dialog flow, for an order the driver canceled.
		if (pushCode == ORDER_CANCELED_BY_DRIVER) { //Order canceled 
			AlertDialog.Builder builder = new AlertDialog.Builder(TestPushNotifications.this);
			builder.setMessage("Push Message : message code - "+pushCode+","+"Order canceled")
			       .setCancelable(false)
			       .setPositiveButton("Open App", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {			            
			                Intent intent = new Intent (TestPushNotifications.this, app.getMainActivity());
			   				intent.putExtra("code", pushCode);// send push code to the main activity
			   				startActivity(intent);
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        		TestPushNotifications.this.finish();
			           }
			       });
			builder.show();
		}

		// Same dialog flow, for an order the driver ignored, suggesting another taxi.
		if (pushCode == ORDER_IGNORED_BY_DRIVER) { // Order ignored by driver
			AlertDialog.Builder builder = new AlertDialog.Builder(TestPushNotifications.this);
			builder.setMessage("Push Message : message code - "+pushCode+","+"Try another Taxi")
			       .setCancelable(false)
			       .setPositiveButton("Open App", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {			            
			                Intent intent = new Intent (TestPushNotifications.this, app.getMainActivity());
			   				intent.putExtra("code", pushCode);// send push code to the main activity
			   				startActivity(intent);
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        		TestPushNotifications.this.finish();
			           }
			       });
			builder.show();
		}
	}
}
