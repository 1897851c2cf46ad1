/*
 * Replaces the background of the base splash screen's frame with this build's splash drawable once
 * the base onCreate has run.
 */
package taxi.anywhere.passenger.activities;

import android.os.Bundle;

import com.talteto.passenger.activities.SplashActivity;

public class MySplashActivity extends SplashActivity  {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.splashFrame).setBackgroundResource(R.drawable.splash);
	}

}
