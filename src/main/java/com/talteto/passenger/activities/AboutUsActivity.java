package com.talteto.passenger.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talteto.passenger.R;

/**
 * Shows the app version over the about text of the layout.
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		TextView version = (TextView) findViewById(R.id.version);
		version.setText(getString(R.string.version_name));
	}

	/**
	 * Called by the layout's close button.
	 */
	public void finishClicked(View v) {
		finish();
	}
}
