/*
 * Startup screen that connects to the server, keeps the push registration id the server holds in
 * step with the one saved on the device, and then opens the app's main activity. onCreate starts a
 * worker thread that sends the passenger id, saved city and country, and version strings. With no
 * connection, the main activity opens at once. Otherwise the saved id is resent if it differs from
 * the server's, or a fresh registration is requested if either side lacks one. The image URL
 * prefix is then stored and the main activity is started with the unread count.
 */
package com.talteto.passenger.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talteto.passenger.GcmIntentService;
import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.api.Connect;
import com.talteto.passenger.api.SetPushId;
import com.talteto.passenger.external.DeviceUuidFactory;
import com.talteto.passenger.models.Connection;
import com.talteto.passenger.models.out.ConnectParams;
import com.talteto.passenger.models.out.SetPushIdParams;

import java.io.IOException;

public abstract class SplashActivity extends BaseActivity {

    public PassengerApplication application;
    final String TAG = "SplashActivity";

    @Override
    public void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);
        setContentView(R.layout.splash);

        application = (PassengerApplication) getApplication();
        handlePushNotificationsRegistration();
    }

    /**
     * Created while the activity is constructed on the main thread, so posts through it run on the
     * main thread; registerInBackground is reached that way because an AsyncTask must be started
     * from the UI thread.
     */
    Handler handler = new Handler();

    public void handlePushNotificationsRegistration() {
        final SharedPreferences sharedPreferences = getSharedPreferences(GcmIntentService.REGISTRAION_PREFS_FILE, MODE_PRIVATE);
        boolean alreadySentId = sharedPreferences.getBoolean(GcmIntentService.ALREADY_SENT_ID, false);
        // An empty default means this device has never stored a registration id.
        final String registrationId = sharedPreferences.getString(GcmIntentService.REGISTRATION_ID, "");

        // Connect to the server, sync the push registration id, then open the main activity
        new Thread() {
            @Override
            public void run() {
                String city = app.getPrefsVal(PassengerApplication.PREFS_DRIVER_CITY);
                String country = app.getPrefsVal(PassengerApplication.PREFS_DRIVER_COUNTRY);
                
                ConnectParams clientConnectParams = new ConnectParams(application.getPassengerId(), country, city, getString(R.string.version_name), app.getWlVersion());
                Connect clientConnect = new Connect();
                Connection clientConnection = clientConnect.callServer(clientConnectParams);
                // On a failed connect the images URL is not set and no unread count is passed to
                // the main activity.
                if (clientConnection == null) {
                    Log.d(TAG, "cannot get connection,   registrationId=" + registrationId);
                    Intent intent = new Intent(SplashActivity.this, app.getMainActivity());
                    startActivity(intent);
                } else {

                    // Compares ids only when both sides have one; a server value of null or the
                    // text "null" counts as missing. Example: saved "abc" and server "xyz" resends
                    // "abc", while the same value on both sides does nothing. An empty saved id or
                    // a missing server id falls to a fresh registration.
                    if (!registrationId.equals("") && (clientConnection.pushId != null) && (!clientConnection.pushId.equals("null"))) {
                        if (!registrationId.equals(clientConnection.pushId)) {

                            SetPushIdParams setPushIdParams = new SetPushIdParams(application.getPassengerId(), registrationId);
                            SetPushId setPushId = new SetPushId();
                            // The flag is set only when the server confirms, so a failed send
                            // leaves the stored flag unchanged.
                            boolean success = (Boolean) setPushId.callServer(setPushIdParams);
                            Log.d(TAG, "server registration is not equal to mine, sending to server");
                            Log.d(TAG, "mine =" + registrationId);
                            Log.d(TAG, "server=" + clientConnection.pushId);
                            if (success) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean(GcmIntentService.ALREADY_SENT_ID, true);
                                editor.commit();
                            }

                        } else {
                            Log.d(TAG, "probably equal   registrationId=" + registrationId);
                        }
                    } else {
                        // Registration is only queued here; this thread carries on and starts the
                        // main activity without waiting for it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                registerInBackground(sharedPreferences);
                            }
                        });
                        Log.d(TAG, "getting new registration_id from server,   registrationId=" + registrationId);
                    }
                    
                    // Later screens build driver picture URLs from this prefix, as in the ride
                    // history list.
                    app.setImagesUrl(clientConnection.imagePrefix);
                    Log.d("www", "clientConnection.imagePrefix="+clientConnection.imagePrefix);
                    
                    Intent intent = new Intent(SplashActivity.this, app.getMainActivity());
                    intent.putExtra(PassengerApplication.UNREAD_MESSAGES_EXTRA, clientConnection.unreadFeedCount);
                    startActivity(intent);
                }
            }
        }.start();
    }

    /**
     * Gets a new registration id from Google Cloud Messaging and reports it to the server under
     * the device UUID. The id is saved whether or not the server accepted it, so the next launch
     * can compare it against the server's copy.
     */
    private void registerInBackground(final SharedPreferences sharedPreferences) {

        new AsyncTask<Void, Integer, String>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Clearing the flag first means an exception thrown during registration leaves it
                // false.
                editor.putBoolean(GcmIntentService.ALREADY_SENT_ID, false);
                editor.commit();
            }

            @Override
            protected String doInBackground(Void... params) {

                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
                    String regid = gcm.register(PassengerApplication.GCM_SENDER_ID);
                    Log.d(TAG, "received regid=" + regid);

                    DeviceUuidFactory deviceUid = new DeviceUuidFactory(SplashActivity.this);
                    // The passenger id sent here comes from the device UUID, not from
                    // application.getPassengerId().
                    String passengerId = deviceUid.getDeviceUuid().toString();

                    SetPushIdParams setPushIdParams = new SetPushIdParams(passengerId, regid);
                    SetPushId setPushId = new SetPushId();
                    boolean registrationSent = (Boolean) setPushId.callServer(setPushIdParams);

                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    if (registrationSent) {
                        editor.putBoolean(GcmIntentService.ALREADY_SENT_ID, true);
                    } else {
                        editor.putBoolean(GcmIntentService.ALREADY_SENT_ID, false);
                    }
                    editor.putString(GcmIntentService.REGISTRATION_ID, regid);
                    editor.commit();

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
}
