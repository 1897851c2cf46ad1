/*
 * Makes the invite-friends and invite-taxi buttons of the base settings screen visible once the
 * base onCreate has run.
 */
package taxi.anywhere.passenger.activities;

import android.os.Bundle;
import android.view.View;

import com.talteto.passenger.activities.SettingsActivity;

public class MySettingsActivity extends SettingsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.btn_invite_friends).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_invite_taxi).setVisibility(View.VISIBLE);
	}
}
