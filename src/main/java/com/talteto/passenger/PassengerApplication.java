/*
 * Holds process-wide passenger state and is reached through a static instance set in onCreate. It
 * keeps the device-derived passenger id, the current status, the passenger's coordinates and the
 * current taxi. It owns one shared MediaPlayer through which single tones and base64-encoded voice
 * messages play, one after another. One named preferences store backs the images URL and generic
 * string, boolean and float values. Subclasses supply the activity classes, map and logo resource
 * ids and version string, while activities flip isOnBackground as they pause and resume.
 */
package com.talteto.passenger;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.util.Log;

import com.talteto.passenger.activities.EditProfileActivity;
import com.talteto.passenger.external.DeviceUuidFactory;
import com.talteto.passenger.models.OrderStatus;
import com.talteto.passenger.models.Taxi;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class PassengerApplication extends Application {
    public static final String TAG = "PassengerApplication";
    public static final String TAXI_ORDER_INTENT = "taxi.anywhere.driver.activities.TAXI_ORDER";
    public static final String ORDER_STATUS_INTENT = "taxi.anywhere.driver.activities.ORDER_STATUS";
    public static final String NEW_PUSH_INTENT = "taxi.anywhere.driver.activities.NEW_PUSH";
    public static final String MAIN_INTENT = "taxi.anywhere.driver.activities.MAIN";
    public static final String DRIVING_INTENT =  "taxi.anywhere.driver.activities.DRIVING";
    /**
     * Intent extra keys that senders and receivers must share; they are non-final, so a
     * reassignment changes the key for every later caller.
     */
    public static String DRIVER_PROFILE_EXTRA = "driver_profile";
    public static String DRIVING_MINIMIZED_EXTRA = "driving_minimized";
    public static String DRIVER_ID_EXTRA = "driver_id";
    public static String ORDER_EXTRA = "order";
    public static String ORDER_STATUS_EXTRA = "order_status";
    public static String DRIVER_NAME_EXTRA = "driver_name";
    public static String DRIVER_IMAGE_EXTRA = "driver_image";
    public static String UNREAD_MESSAGES_EXTRA = "unread_mesages";
    public static String ERROR_MESSAGES_EXTRA = "errorMessage";
    public static String TAXI_EXTRA = "taxi";

    /**
     * Name of the single SharedPreferences store that every prefs helper below opens in mode 0
     * (private).
     */
    public static String PREFS_NAME = "main_prefs";
    public static String PREFS_IMAGES_URL = "images_url";

    public static String PREFS_DRIVER_CITY = "driver_city";
    public static String PREFS_DRIVER_COUNTRY = "driver_country";

    public static String PREFS_LAT = "lat";
    public static String PREFS_LON = "lon";
    public static String PREFS_ADDRESS = "address";

    public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Assigned in onCreate; getInstance returns null until the Application object has been
     * created.
     */
    private static PassengerApplication mInstance;

    /**
     * One player shared by tones and voice messages; the sound methods release and replace it, and
     * a new tone is skipped while it still reports isPlaying.
     */
    private MediaPlayer mediaPlayer;
    private String passengerId;

    /**
     * Passenger coordinates in degrees read by getDistance; they stay 0 until something assigns
     * them.
     */
    public double lat;
    public double lon;

    public enum PassengerStatus {
        SEARCHING, WAITING_FOR_APPROVAL, WAITING_FOR_TAXI, START_UP
    }
    public PassengerStatus passengerStatus;

    private String imagesUrl;
    public OrderStatusThread orderStatusThread;

    public boolean fromPush;
    public boolean isOnBackground;

    long IGNORE_SOUND_AFTER_PUSH_TIME = 15000;
    public int pushSoundResource = 0;
    public long pushTime = 0;
    /**
     * Last message given to playVoiceMessage, kept so repeatVoiceMessage can replay it; a null
     * call clears it.
     */
    String mMsgBase64;
    public Taxi currentTaxi;

    /**
     * If the previous thread is still alive it is only interrupted and no new thread starts, so
     * orderId is not used on that call; otherwise a fresh OrderStatusThread for orderId replaces
     * the field and starts.
     */
    public void startOrderStatusThread(int orderId) {
        if (orderStatusThread != null && orderStatusThread.isAlive()) {
            if (orderStatusThread != null) Log.d(TAG, "orderStatusThread != null");
            if (orderStatusThread.isAlive()) Log.d(TAG, "orderStatusThread.isAlive()=true");
            orderStatusThread.interrupt();
        } else {
            Log.d(TAG, "starting orderStatusThread thread");
            orderStatusThread = new OrderStatusThread(orderId);
            orderStatusThread.start();
        }
    }

    /**
     * Cancels and drops the reference, so the next startOrderStatusThread creates a new thread;
     * with no thread this does nothing.
     */
    public void stopOrderStatusThread() {
        if (orderStatusThread != null) {
            orderStatusThread.cancel();
            orderStatusThread = null;
        }
    }

    public static PassengerApplication getInstance() {
        return mInstance;
    }

    public abstract Class getSettingsActivity();

    public abstract int getTaxiOnMapRedResourceId();

    public abstract int getTaxiOnMapGreenResourceId();

    public abstract int getTaxiOnMapNormalResourceId();

    public abstract int getTaxiOnMapRedBubbleResourceId();

    public abstract int getTaxiOnMapGreenBubbleResourceId();

    public abstract int getTaxiOnMapNormalBubbleResourceId();

    public abstract int getLogoResourceId();

    public abstract int getIconResourceId();

    public abstract Class getMainActivity();

    public abstract String getWlVersion();

    /**
     * Unlike the abstract getters, this one has a default that subclasses may override.
     */
    public Class getProfileActivity() {
        return EditProfileActivity.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Published first so getInstance works for anything that runs after this point.
        mInstance = this;
        DeviceUuidFactory deviceUid = new DeviceUuidFactory(this);
        // The passenger id is the device UUID as a string, computed here and cached in the field.
        passengerId = deviceUid.getDeviceUuid().toString();
        passengerStatus = PassengerStatus.START_UP;
        // Starts as background; the base activities set it false in onResume.
        isOnBackground = true;
        Log.d("life", "application onCreate()");
    }

    /**
     * Recomputes and caches the id only while the field is still null.
     */
    public String getPassengerId() {
        if (passengerId == null) {
            DeviceUuidFactory deviceUid = new DeviceUuidFactory(this);
            passengerId = deviceUid.getDeviceUuid().toString();
        }
        return passengerId;
    }

    /**
     * Frees the player and nulls the field so the next play creates a fresh one; a second call
     * finds null and does nothing.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void playSound(int resourceId) {
        playSoundWithListener(resourceId, null);
    }

    /**
     * The branches only log the requested sound, except order_canceled_by_user, which returns
     * without playing. A sound starts only when no player exists or the current one is not
     * playing; otherwise the request is dropped and afterPlay never runs. afterPlay runs from the
     * completion listener, after the sound ends.
     */
    public void playSoundWithListener(int resourceId, final Runnable afterPlay) {
        Log.d("test444", "playing sound: " + resourceId + "  afterPlay=" + afterPlay);
        if (resourceId == R.raw.ptt_call) {
            Log.d("test444", "playing sound: ptt_call");

        } else if (resourceId == R.raw.ptt_call_end) {
            Log.d("test444", "playing sound: ptt_call_end");
        } else if (resourceId == R.raw.are_you_free) {
            Log.d("test444", "playing sound: are_you_free");
        } else if (resourceId == R.raw.beepbeep) {
            Log.d("test444", "playing sound: beepbeep");
        } else if (resourceId == R.raw.new_order) {
            Log.d("test444", "playing sound: new_order");
        } else if (resourceId == R.raw.order_accepted) {
            Log.d("test444", "playing sound: order_accepted");
        } else if (resourceId == R.raw.order_canceled_by_user) {
            Log.d("test444", "playing sound: order_canceled_by_user");
            return;
        } else if (resourceId == R.raw.order_ignored_by_driver) {
            Log.d("test444", "playing sound: order_ignored_by_driver");
        } else if (resourceId == R.raw.passenger_is_waiting) {
            Log.d("test444", "playing sound: passenger_is_waiting");
        }
        // The finished or stopped player is released before a new one is created for this
        // resource.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            releaseMediaPlayer();
            mediaPlayer = MediaPlayer.create(this, resourceId);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (afterPlay != null) afterPlay.run();
                }
            });
            mediaPlayer.start();
        }
    }

    public void repeatVoiceMessage() {
        if(mMsgBase64 != null)
            playVoiceMessage(mMsgBase64);
    }

    /**
     * Stores the message for repeat, stops any playing sound and writes the decoded bytes to a
     * temp file in the cache dir. The call tone plays first; its completion swaps in a new player
     * fed from the file, and the message's own completion plays the end tone. A null message only
     * clears the stored one.
     */
    public void playVoiceMessage(String messageBase64) {
        Log.d("test444", "messageBase64=" + messageBase64);
        mMsgBase64 = messageBase64;
        if (messageBase64 != null) {
            // Stopping leaves isPlaying false, so playSoundWithListener below releases this player
            // and starts the tone instead of skipping it.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            try {
                final File tempFile = File.createTempFile("voiceMessage", "wav", getCacheDir());
                // Removal at JVM exit in case the runnable below never reaches its delete.
                tempFile.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(tempFile);
                // The whole message is decoded in memory before writing; an IOException anywhere
                // in this block is only printed and nothing plays.
                fos.write(Base64.decode(messageBase64.getBytes()));
                fos.close();
                // Opened now and kept open until the runnable runs, so its descriptor is still
                // valid when setDataSource is called after the tone.
                final FileInputStream fis = new FileInputStream(tempFile);
                if (fis != null) {
                    // play the call tone first, then the voice message itself
                    playSoundWithListener(R.raw.ptt_call, new Runnable() {
                        public void run() {
                            // Releases the tone's player and replaces it in the shared field. When
                            // the message ends, the end tone plays.
                            releaseMediaPlayer();
                            mediaPlayer = new MediaPlayer();

                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    // Runs after this player has finished, so isPlaying is false
                                    // and the end tone is not skipped.
                                    playSound(R.raw.ptt_call_end);
                                }
                            });

                            try {
                                // setDataSource must come before prepare; prepare is synchronous,
                                // so start can follow at once.
                                mediaPlayer.setDataSource(fis.getFD());
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            // The player keeps its own copy of the descriptor.
                            try {
                                fis.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            // Removing the name does not stop playback that reads through the
                            // descriptor already handed to the player.
                            tempFile.delete();
                        }
                    });
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Caches the URL in memory and commits it synchronously, so getImagesUrl still finds it after
     * a restart.
     */
    public void setImagesUrl(String url) {
        Log.d("server", "app set url=" + url);
        this.imagesUrl = url;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_IMAGES_URL, url);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Reads prefs only while the cached field is null; returns null if nothing was ever saved.
     */
    public String getImagesUrl() {
        if (imagesUrl != null) {
            return imagesUrl;
        } else {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            imagesUrl = settings.getString(PREFS_IMAGES_URL, null);
            return imagesUrl;
        }
    }

    /**
     * Missing keys come back as an empty string.
     */
    public String getPrefsVal(String key) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        return settings.getString(key, "");
    }

    public boolean getPrefsBool(String key) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(key, false);
    }

    /**
     * Values are stored as float by setPrefsVal(String, double), so the result has float
     * precision: digits beyond about seven significant ones are lost. A missing key gives 0.
     */
    public double getPrefsDouble(String key) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        return settings.getFloat(key, 0);
    }

    /**
     * saves to settings double values (lat, lon)
     */
    public void setPrefsVal(String key, double val) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Narrowing cast; read the key back with getPrefsDouble, since reading it as a string
        // throws ClassCastException.
        editor.putFloat(key, (float) val);
        // Commit the edits!
        editor.commit();
    }

    /**
     * commit writes synchronously; these overloads differ only in the stored value type.
     */
    public void setPrefsVal(String key, String val) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        // Commit the edits!
        editor.commit();
    }

    public void setPrefsVal(String key, boolean val) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, val);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Builds the passenger's location from lat/lon and the driver's from the order status, then
     * returns distanceTo in metres truncated to int, e.g. 1234.9 m gives 1234. The provider string
     * only labels the objects. With lat and lon still 0 the distance is measured from 0,0.
     */
    public int getDistance(OrderStatus orderStatus) {
        Location myLocation = new Location("network");
        myLocation.setLatitude(lat);
        myLocation.setLongitude(lon);


        Location driverLocation = new Location("network");
        driverLocation.setLatitude(orderStatus.lat);
        driverLocation.setLongitude(orderStatus.lon);

        float distance = driverLocation.distanceTo(myLocation);
        return (int) distance;
    }

    /**
     * Hands the activity to the running thread; with no thread it is dropped, so call this after
     * startOrderStatusThread.
     */
    public void setOrderStatusThreadActivity(HandleOrderStatus activity) {
        if (orderStatusThread != null) orderStatusThread.setActivity(activity);
    }
}
