/*
 * Base for the plain activities: each lifecycle step is logged under the "life" tag, onCreate
 * starts the BugSense session and caches the Application as PassengerApplication, and pause and
 * resume keep app.isOnBackground in step with whether one of these activities is in front.
 */
package com.talteto.passenger.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.talteto.passenger.PassengerApplication;

public class BaseActivity extends Activity {
	PassengerApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	    BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		Log.d("life", getClass().toString() + " onCreate()");
		// The cast needs the manifest's application class to extend PassengerApplication; app is
		// null until here, so subclasses must call super.onCreate before using it.
		app = (PassengerApplication) getApplication();
	}

	@Override
	public void onPause() {
        super.onPause();
        Log.d("life", getClass().toString() + " onPause()");
    	// The next activity's onResume sets it false again, so moving between activities ends with
    	// false.
    	app.isOnBackground = true;
    }

	@Override
    public void onResume() {
        super.onResume();
        Log.d("life", getClass().toString() + " onResume()");
    	app.isOnBackground = false;
    }

	@Override
    public void onStop() {
        super.onStop();
        Log.d("life", getClass().toString() + " onStop()");
    }
    
	@Override
    public void onDestroy() {
        super.onDestroy();       
        Log.d("life", getClass().toString() + " onDestroy()");
    }
    
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("life", getClass().toString() + " onSaveInstanceState()");
    }	
}
