/*
 * Shows a driver photo passed as a Bitmap extra, stretched to screen width with its height scaled
 * to keep the aspect ratio and centred, below a header holding the subclass's logo; finishActivity
 * closes the screen.
 */
package com.talteto.passenger.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;

public class DriverImage extends BaseActivity{

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_image);  
		ImageView header = (ImageView) findViewById(R.id.header);
		header.setImageResource(app.getLogoResourceId());
        Intent i = getIntent();
        // The screen needs this extra with a non-zero width, since the height calculation divides
        // by it.
        Bitmap bmp = i.getParcelableExtra(PassengerApplication.DRIVER_IMAGE_EXTRA);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);	
		// scale the image to the screen width, keeping its aspect ratio
		int height = dm.widthPixels * bmp.getHeight() / bmp.getWidth();
		ImageView image = (ImageView) findViewById(R.id.driverImage);
		image.setImageBitmap(bmp);
        // Uses the height from the line above, e.g. a 400x300 bitmap on a 1080-pixel-wide screen
        // gives 1080*300/400 = 810; the product is formed in int before dividing.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);

        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(lp);

    }
	/**
	 * Its public signature with a View parameter matches what an android:onClick layout attribute
	 * needs.
	 */
	public void finishActivity(View view) {
		finish();
	}
}
