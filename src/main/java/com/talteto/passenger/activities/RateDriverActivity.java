/*
 * Rates the driver named by the DriverProfile in the intent, and finishes at once when that extra
 * is missing. Five star checkboxes set a 0-based rate, and a favorite checkbox adds or removes the
 * driver in a favorites list stored with FileHandler. A dial button is shown only when the profile
 * has a phone number, and the driver image loads through ImagesQue. The done handler sends the
 * rating and feedback to the server in the background and saves favorites; the finish handler only
 * saves favorites.
 */
package com.talteto.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteto.passenger.DialOnClickListener;
import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.api.RateTaxi;
import com.talteto.passenger.models.DriverProfile;
import com.talteto.passenger.models.FileHandler;
import com.talteto.passenger.models.ImagesQue;
import com.talteto.passenger.models.out.RateTaxiParams;

import java.util.ArrayList;

public class RateDriverActivity extends BaseActivity {
    final String TAG = "rate";
    ImagesQue imagesQue;

    DriverProfile driverProfile;
    /**
     * The favorites list read from FAVORITE_DRIVERS_FILE_NAME. It is null when FileHandler returns
     * nothing, and a new list is created only when the driver is marked as a favorite.
     */
    ArrayList<DriverProfile> profiles;

    Button callDriver;
    EditText feedbackBox;
    CheckBox starFavorite;
    TextView licenseNum, driverName;
    ImageView driverImage;

    CheckBox stars[] = new CheckBox[5];

    /**
     * The 0-based index of the highest checked star. The server receives rate + 1, so the default
     * 3 is sent as 4 stars.
     */
    int rate = 3;

    @Override
    public void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);

        setContentView(R.layout.rate_driver);

        driverProfile = (DriverProfile) getIntent().getSerializableExtra(PassengerApplication.DRIVER_PROFILE_EXTRA);

        if (driverProfile != null) {
            Log.d("test44", "rate driver   driverProfile=" + driverProfile.taxiId);
            callDriver = (Button) findViewById(R.id.phone_number);
            feedbackBox = (EditText) findViewById(R.id.feedbackBox);
            starFavorite = (CheckBox) findViewById(R.id.starFavorite);
            licenseNum = (TextView) findViewById(R.id.licenseNum);
            driverName = (TextView) findViewById(R.id.driverName);
            driverImage = (ImageView) findViewById(R.id.driverImage);

            licenseNum.setText(driverProfile.licenseNo);
            driverName.setText(driverProfile.name);

            stars[0] = (CheckBox) findViewById(R.id.star1);
            stars[1] = (CheckBox) findViewById(R.id.star2);
            stars[2] = (CheckBox) findViewById(R.id.star3);
            stars[3] = (CheckBox) findViewById(R.id.star4);
            stars[4] = (CheckBox) findViewById(R.id.star5);

            // Each star gets its own listener. All five share the rate field through
            // findCheckboxIndex.
            for (int i = 0; i < stars.length; i++) {
                stars[i].setOnCheckedChangeListener(new MyOnCheckedChangeListener());
            }

            profiles = (ArrayList<DriverProfile>) FileHandler.getObjectFromFile(this, FileHandler.FAVORITE_DRIVERS_FILE_NAME);
            if (profiles != null) {
                for (DriverProfile dp : profiles) {
                    // Matches on taxiId; favorites whose taxiId is null are never matched.
                    if (dp.taxiId != null && dp.taxiId.equals(driverProfile.taxiId)) {
                        starFavorite.setChecked(true);
                        break;
                    }
                }
            }

            // A null or empty phone hides the button, so no dial listener is attached.
            if (driverProfile.phone != null && !driverProfile.phone.equals("")) {
                callDriver.setText(getString(R.string.dial) + " " + driverProfile.phone);
                callDriver.setOnClickListener(new DialOnClickListener(this, driverProfile.phone));
                callDriver.setVisibility(View.VISIBLE);
            }
            else {
                callDriver.setVisibility(View.GONE);
            }

            imagesQue = new ImagesQue(this);
            // The profile's imageUrl is appended to the app's base images URL.
            imagesQue.addImage(app.getImagesUrl() + driverProfile.imageUrl, driverImage);

        } else {
            finish();
        }

    }

    /**
     * When checked, the favorites list is rebuilt without the current driver, also dropping
     * entries with a null taxiId. The driver is then appended with the current rate and the list
     * is written. Example: favorites [A, B] with B being rated gives [A, B], where B now holds the
     * new rating. When unchecked, the first match is removed and the file is rewritten; with no
     * match nothing is written.
     */
    public void handlefavoriteDriver() {
        if (starFavorite.isChecked()) {

            if (profiles == null) {
                profiles = new ArrayList<DriverProfile>();
            }

            for (DriverProfile dp : profiles) {
                Log.d("rate", "id=" + dp.taxiId);
            }

            // keep every other favorite, the current driver is appended again below
            ArrayList<DriverProfile> tmpProfiles = new ArrayList<DriverProfile>();
            for (DriverProfile dp : profiles) {
                if (dp.taxiId != null && !dp.taxiId.equals(driverProfile.taxiId)) {
                    tmpProfiles.add(dp);
                    Log.d("www", dp.taxiId);
                }
            }

            driverProfile.rating = rate;

            // profiles and tmpProfiles now name the same list, so the driver appended next is
            // included in the file written below.
            profiles = tmpProfiles;
            profiles.add(driverProfile);
            FileHandler.createObjectFile(this, FileHandler.FAVORITE_DRIVERS_FILE_NAME, tmpProfiles);
        }
        else {
            if (profiles != null) {
                for (DriverProfile dp : profiles) {
                    if (dp.taxiId != null && dp.taxiId.equals(driverProfile.taxiId)) {
                        // The break right after the removal is needed: continuing the for-each
                        // loop over a list modified this way would throw
                        // ConcurrentModificationException.
                        profiles.remove(dp);
                        FileHandler.createObjectFile(this, FileHandler.FAVORITE_DRIVERS_FILE_NAME, profiles);
                        break;
                    }
                }
            }
        }
    }

    public void doneClicked(View v) {
        final String feedback = feedbackBox.getText().toString();
        // Nothing is sent when the feedback is empty and no star is set. Favorites are saved
        // either way.
        if (feedback.equals("") && rate < 0)
            ;
        else {
            // The rating is sent off the UI thread and its reply is ignored; the activity finishes
            // without waiting.
            new Thread() {
                public void run() {
                    RateTaxi method = new RateTaxi();
                    // rate + 1 maps the star index 0 to 4 onto a score of 1 to 5.
                    RateTaxiParams params = new RateTaxiParams(app.getPassengerId(), driverProfile.taxiId, rate + 1, feedback);
                    method.callServer(params);
                };
            }.start();
        }

        handlefavoriteDriver();

        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Saves the favorite choice but sends no rating or feedback.
     */
    public void finishClicked(View v) {
        handlefavoriteDriver();

        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Returns the star's position by comparing view ids, or -1 for a view that is not one of the
     * five stars.
     */
    public int findCheckboxIndex(View v) {
        for (int i = 0; i < stars.length; i++) {
            if (v.getId() == stars[i].getId())
                return i;
        }
        return -1;
    }

    public void feedbackClicked(View v) {
        startActivity(new Intent(this, DriverRatingActivity.class).putExtra(PassengerApplication.DRIVER_ID_EXTRA, driverProfile.taxiId));
    }

    /**
     * Tapping star k checks stars 0 to k, clears the rest and sets rate to k, whether the tap
     * checked or unchecked it. Example: tapping the third star gives rate 2, later sent as 3.
     * Listeners are detached during the setChecked calls so these calls do not re-enter this
     * listener, and each is reattached afterwards.
     */
    class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int index = findCheckboxIndex(buttonView);

            rate = index;
            for (int i = 0; i < stars.length; i++) {
                stars[i].setOnCheckedChangeListener(null);
                if (i <= index) {
                    stars[i].setChecked(true);
                }

                else {
                    stars[i].setChecked(false);
                }
                stars[i].setOnCheckedChangeListener(new MyOnCheckedChangeListener());
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // imagesQue stays null when the activity finished for lack of a profile, hence the check.
        if (imagesQue != null)
            imagesQue.stopThread();
    }
}
