/*
 * Lets the passenger type a phone number and sends a fixed invitation SMS to it through the
 * default SmsManager, then shows a thank-you dialog whose callback closes the screen.
 */
package com.talteto.passenger.activities;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.talteto.passenger.Dialogs;
import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;

public class InviteDriverActivity extends BaseActivity {
	final String TAG = "invite";
	EditText smsNumberBox;
	public PassengerApplication application;
	
	@Override
	public void onCreate(Bundle savedInstancesState){
		super.onCreate(savedInstancesState);
		setContentView(R.layout.invite_driver);
		
		application = (PassengerApplication) getApplication();
		smsNumberBox = (EditText) findViewById(R.id.smsNumberBox);
		
	}
	
	public void finishClicked(View v){
		finish();
	}
	
	public void onSendSmsClicked(View v){
		String num = smsNumberBox.getText().toString();
		SmsManager sm = SmsManager.getDefault();
		// Any failure, such as an empty number that SmsManager rejects, is caught and shown as an
		// invalid-number dialog, and the screen stays open.
		try{
			sm.sendTextMessage(num, null, getString(R.string.invite_driver_sms), null, null);
			Dialogs.showFullDialog(this, getString(R.string.invite_thanks_title), getString(R.string.invite_thanks_message), new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			Dialogs.showFullDialog(this, getString(R.string.invalid_num), null, null);
		}
	}
}
