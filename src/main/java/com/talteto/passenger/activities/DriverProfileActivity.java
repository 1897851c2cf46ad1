/*
 * Loads one driver's profile on a background thread and fills the profile screen from it on the UI
 * thread. The screen closes at once if no driver id was passed. After loading, click handlers use
 * the shared driverProfile and driverImageBmp fields to return the profile to the caller, phone
 * the driver, open the driver's ratings, or show the photo full width. The worker thread writes
 * those two fields, so the handlers see null until the load has finished.
 */
package com.talteto.passenger.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.api.ClientAPI;
import com.talteto.passenger.api.GetDriverProfile;
import com.talteto.passenger.models.DriverProfile;
import com.talteto.passenger.models.out.DriverParams;

public class DriverProfileActivity extends BaseActivity {
	
	/**
	 * Stays null until the server returns a profile and stays null if the request fails, so
	 * callDriver and feedbackClicked do nothing until then.
	 */
	DriverProfile driverProfile;
	
	TextView driverName, iSpeak, driverPhoneNumber, numberOfBags, musicType, isSmoking, languages, licenseNumber, carType;
	
	ImageView driverPic, carIcon, driverBigPic;
	
	/**
	 * Null when the download failed or has not finished, and viewImage then falls back to a fixed
	 * 4:3 size.
	 */
	Bitmap driverImageBmp;
	
	String driverId;
	
	Button feedbackButton;
	
	View blackScreen;
	
	View mainFrame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_profile);
		
		driverId = getIntent().getStringExtra(PassengerApplication.DRIVER_ID_EXTRA);
		// With no driver id the screen closes, and the else branch keeps the views and the request
		// from being set up.
		if (driverId == null) {
			finish();
		}
		else {
			driverName = (TextView)findViewById(R.id.driver_name);
			driverPhoneNumber = (TextView)findViewById(R.id.phone_number);
			numberOfBags = (TextView)findViewById(R.id.bags_textview);
			musicType = (TextView)findViewById(R.id.music_textview);
			carType = (TextView)findViewById(R.id.carType);
			carIcon = (ImageView)findViewById(R.id.carIcon);
			isSmoking = (TextView)findViewById(R.id.is_smoking_textview);
			languages = (TextView)findViewById(R.id.languages);
			licenseNumber = (TextView)findViewById(R.id.license_number);
			feedbackButton = (Button)findViewById(R.id.feedbackButton);
			iSpeak = (TextView)findViewById(R.id.iSpeak);
			
			driverPic = (ImageView)findViewById(R.id.driver_pic);
			driverBigPic = (ImageView)findViewById(R.id.driverBigPic);
			
			mainFrame = findViewById(R.id.mainFrame);

			
			// The server call and the image download run off the UI thread, and every view change
			// is posted back through runOnUiThread.
			new Thread() {

				@Override
				public void run() {
					DriverParams params = new DriverParams(app.getPassengerId(), driverId);
					
					GetDriverProfile getDriverProfile = new GetDriverProfile();
					driverProfile = (DriverProfile)getDriverProfile.callServer(params);
					
					// A null profile is reported as no connection, unless the screen was left. The
					// main frame and the progress bar are left as they are.
					if (driverProfile == null) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (!isFinishing())
									showDialogForErrorMessage(R.string.no_connection);
							}
						});
					}
					else {
						// Stores the requested id on the profile so that feedbackClicked can pass
						// it to the ratings screen.
						driverProfile.taxiId = driverId;
						// A failed photo download is only logged: the bitmap stays null, driverPic
						// keeps its layout image, and the other fields are still shown.
						try {
							driverImageBmp = ClientAPI.getWebImage(app.getImagesUrl()+driverProfile.imageUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (driverImageBmp != null) {
									driverPic.setImageBitmap(driverImageBmp);			
								}
								
								if (driverProfile.name != null) {
									driverName.setText(driverProfile.name);
								}
								driverPhoneNumber.setText(driverProfile.phone);
								numberOfBags.setText(Integer.toString(driverProfile.noOfBags) + " " + getString(R.string.bags));
								if (!TextUtils.isEmpty(driverProfile.musicType)) {
									// Capitalises only the first letter, so "jazz" becomes "Jazz".
									String s = driverProfile.musicType.substring(0, 1).toUpperCase() + driverProfile.musicType.substring(1);
									musicType.setText(s);	
								}

								String s = null;
								// A null value, an empty value or the literal text "null" shows
								// the standard label, and anything else is capitalised, so "van"
								// shows as "Van".
								if (driverProfile.carType == null || driverProfile.carType.equals("null") || driverProfile.carType.equals("")) {
									s = getString(R.string.standard);
								}
								else {
									s = driverProfile.carType.substring(0, 1).toUpperCase() + driverProfile.carType.substring(1);
								}
								
								// A nonzero seat count goes on a second line, for example "Van\n4
								// seats".
								if (driverProfile.noOfSeats != 0) {
									s += "\n" + driverProfile.noOfSeats + " " + getString(R.string.seats);
								}
								carType.setText(s);
								
								// The icon is matched against the raw type ignoring case, and any
								// other value, null included, leaves the layout's icon in place.
								if ("van".equalsIgnoreCase(driverProfile.carType)) {
									carIcon.setImageResource(R.drawable.car_icon_van);
								}
								else if ("standard".equalsIgnoreCase(driverProfile.carType)) {
									carIcon.setImageResource(R.drawable.car_icon_normal);
								}
								else if ("luxury".equalsIgnoreCase(driverProfile.carType)) {
									carIcon.setImageResource(R.drawable.car_icon_luxury);
								}
								else if ("limo".equalsIgnoreCase(driverProfile.carType)) {
									carIcon.setImageResource(R.drawable.car_icon_limo);
								}
								
								licenseNumber.setText(getString(R.string.license_no)+" "+driverProfile.licenseNo);
								
								if (driverProfile.isSmoking) isSmoking.setText(R.string.smoker);
								else isSmoking.setText(R.string.non_smoker);
								
								if (driverProfile.languages == null || driverProfile.languages.size() == 0) {
									iSpeak.setVisibility(View.GONE);
								}
								else {
									// Known codes are turned into names and unknown codes are
									// skipped: ["en","xx","ru"] builds "English, Russian, " and
									// the trim below leaves "English, Russian". If no code is
									// known, langs stays empty and the label is hidden.
									String langs = "";
									for (String lan : driverProfile.languages) {
										if (lan.equals("en")) {
											langs += getString(R.string.english) + ", ";
										}
										else if (lan.equals("he")) {
											langs += getString(R.string.hebrew) + ", ";
										}
										else if (lan.equals("ge")) {
											langs += getString(R.string.german) + ", ";
										}
										else if (lan.equals("sp")) {
											langs += getString(R.string.spanish) + ", ";
										}
										else if (lan.equals("ru")) {
											langs += getString(R.string.russian) + ", ";
										}
									}
									if (langs.length() > 2) {
										languages.setText(langs.substring(0,langs.length()-2));
									}
									else {
										iSpeak.setVisibility(View.GONE);
									}
								}
								
								// Stars fill up to the rating, so a rating of 3 turns star1 to
								// star3 green and the rest keep their layout image.
								if (driverProfile.rating >= 1) {
									((ImageView)DriverProfileActivity.this.findViewById(R.id.star1)).setImageResource(R.drawable.client_driver_profile_green_star);
								}
														
								if (driverProfile.rating >= 2) {
									((ImageView)DriverProfileActivity.this.findViewById(R.id.star2)).setImageResource(R.drawable.client_driver_profile_green_star);
								}
														
								if (driverProfile.rating >= 3) {
									((ImageView)DriverProfileActivity.this.findViewById(R.id.star3)).setImageResource(R.drawable.client_driver_profile_green_star);
								}
														
								if (driverProfile.rating >= 4) {
									((ImageView)DriverProfileActivity.this.findViewById(R.id.star4)).setImageResource(R.drawable.client_driver_profile_green_star);
								}
														
								if (driverProfile.rating >= 5) {
									((ImageView)DriverProfileActivity.this.findViewById(R.id.star5)).setImageResource(R.drawable.client_driver_profile_green_star);
								}
								
								// The content only appears once every field has been filled.
								mainFrame.setVisibility(View.VISIBLE);
								findViewById(R.id.progressBar).setVisibility(View.GONE);		
							}
						});
					}
				}
			}.start();
		}
	}
	
	/**
	 * The dialog cannot be cancelled with back or by touching outside it. OK has an empty
	 * listener, so pressing it only closes the dialog and the activity stays open.
	 */
	public void showDialogForErrorMessage(int errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(errorMessage)
    	       .setCancelable(false)
    	       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {

    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();	
	}
	
	/**
	 * Returns the profile to the activity that started this screen as a RESULT_OK result, then
	 * closes.
	 */
	public void orderTaxi(View v) {
		Intent intent = new Intent();
		intent.putExtra(PassengerApplication.DRIVER_PROFILE_EXTRA, driverProfile);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	public void callDriver(View v) {
		// A profile not loaded or an empty number skips the call. ACTION_CALL places the call
		// directly rather than opening the dialer.
		if (driverProfile != null && !driverProfile.phone.equals("")) {
			Uri number = Uri.parse("tel:"+driverProfile.phone);
	    	Intent dial = new Intent(Intent.ACTION_CALL, number);
	    	startActivity(dial);								
		}
	}
	
	/**
	 * Opens the ratings screen with the id that was stored on the profile when it loaded.
	 */
	public void feedbackClicked(View v) {
		if (driverProfile != null) {
			Intent intent = new Intent(this, DriverRatingActivity.class);
			intent.putExtra(PassengerApplication.DRIVER_ID_EXTRA, driverProfile.taxiId);
			startActivity(intent);
		}
	}
	
	public void viewImage(View v) {
		int height = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (driverImageBmp != null) {
			// Fills the screen width and scales the height to the bitmap's aspect ratio: a
			// 1080-pixel-wide screen and a 400x300 bitmap give 1080*300/400 = 810. The
			// multiplication is done before the integer division.
			height = metrics.widthPixels*driverImageBmp.getHeight()/driverImageBmp.getWidth();
			driverBigPic.setImageBitmap(driverImageBmp);
		}
		else {
			// Without a bitmap the height uses a 4:3 ratio, 1080*360/480 = 810, and the big view
			// keeps whatever image it already had.
			height = metrics.widthPixels*360/480;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		driverBigPic.setLayoutParams(lp);
		driverBigPic.setVisibility(View.VISIBLE);
		// The main content is hidden while the enlarged photo is shown, and hideImage swaps the
		// two back.
		mainFrame.setVisibility(View.GONE);
	}
	
	public void hideImage(View v) {
		driverBigPic.setVisibility(View.GONE);
		mainFrame.setVisibility(View.VISIBLE);
	}
}
