/*
 * Same background tracking as BaseActivity for fragment-based screens, without logging or session
 * start: app is cached in onCreate, and isOnBackground is set true on pause and false on resume.
 */
package com.talteto.passenger.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talteto.passenger.PassengerApplication;

public class BaseFragmentActivity extends FragmentActivity {
	public PassengerApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    app = (PassengerApplication) getApplication();
	}

	@Override
	public void onPause() {
	    super.onPause();
		app.isOnBackground = true;
	}

	@Override
	public void onResume() {
	    super.onResume();
		app.isOnBackground = false;
	}
}
