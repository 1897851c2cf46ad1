/*
 * Lets the passenger view and edit their name, email and phone. The profile is loaded on a
 * background thread, then the fields are filled on the UI thread and the form replaces the
 * progress bar. The close button sends the edited values and finishes only if that call does not
 * throw.
 */
package com.talteto.passenger.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talteto.passenger.R;
import com.talteto.passenger.api.ClientAPI;
import com.talteto.passenger.api.GetClientProfile;
import com.talteto.passenger.models.UserProfile;
import com.talteto.passenger.models.out.BaseParams;
import com.talteto.passenger.models.out.SetProfileParams;

public class EditProfileActivity extends BaseActivity{
	
	EditText nameEditText;
	EditText emailEditText;
	EditText phoneEditText;
	UserProfile profile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);

		nameEditText = (EditText) findViewById(R.id.name);
		emailEditText = (EditText) findViewById(R.id.email);

		phoneEditText = (EditText) findViewById(R.id.phone);
		
		Button closeButton = (Button) findViewById(R.id.close_btn);
		
		new Thread(){
			public void run()
			{
				try{
					
					GetClientProfile getClientProfile = new GetClientProfile();
					BaseParams params = new BaseParams(app.getPassengerId());
					
					profile = (UserProfile) getClientProfile.callServer(params);
					
					// A null reply is replaced by a new UserProfile, so the UI step always has an
					// object to read fields from.
					if(profile==null)
					{
						profile = new UserProfile();
					}
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						
						nameEditText.setText(profile.name);
						phoneEditText.setText(profile.phone);
						emailEditText.setText(profile.email);
						
						findViewById(R.id.mainFrame).setVisibility(View.VISIBLE);
						findViewById(R.id.progressBar).setVisibility(View.GONE);
					}
				});
			}
		}.start();
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The send runs on the UI thread inside the click handler. If it throws, the
				// screen stays open with the user's edits intact.
				SetProfileParams params = new SetProfileParams(app.getPassengerId());
				
				params.email = emailEditText.getText().toString();
				params.phoneNumber = phoneEditText.getText().toString();
				params.fullName = nameEditText.getText().toString();
				
				try {
					ClientAPI.setClientProfile(params);
					
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
