/*
 * Settings menu screen that routes each button to another screen or to a share chooser;
 * settingsButtonClicked picks the target from the clicked view's id.
 */
package com.talteto.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talteto.passenger.R;

public class SettingsActivity extends BaseActivity {

    public static int RATE_DRIVER_REQUEST_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
    }

    /**
     * Unrecognised ids leave intent null, so nothing is started.
     */
    public void settingsButtonClicked(View v) {
        Intent intent = null;
     // Handles clicks on the settings buttons
        if (v.getId() == R.id.btn_about_us) {
            intent = new Intent(SettingsActivity.this, AboutUsActivity.class);
        } else if (v.getId() == R.id.btn_my_profile) {
            intent = new Intent(SettingsActivity.this, EditProfileActivity.class);
        } else if (v.getId() == R.id.btn_favorite) {
            intent = new Intent(SettingsActivity.this, FavoriteDriversActivity.class);
        } else if (v.getId() == R.id.btn_ride_history) {
            intent = new Intent(SettingsActivity.this, RideHistoryActivity.class);
        } else if (v.getId() == R.id.btn_invite_taxi) {
            // Both invite buttons build a plain-text ACTION_SEND with subject and body from string
            // resources, wrapped in a chooser so the user picks which app sends it.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_driver_message));
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_driver_subject));
            
            intent = Intent.createChooser(sharingIntent, getString(R.string.invite_driver));
        } else if (v.getId() == R.id.btn_invite_friends) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friends_message));
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_friends_subject));
            
            intent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Returns the resource id of the invite text, not the text itself.
     */
    public int getInviteFriendsString() {
        return R.string.invite_friends_message;
    }
}
