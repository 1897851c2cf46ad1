/*
 * Shows the ride screen for the current order: order number and address, a riding-time display
 * refreshed once a second, and the distance between the passenger's and the driver's positions.
 * Holding the talk button plays a start sound, then records mono 16-bit 8 kHz audio to a file in
 * app storage while a background thread polls the recorder's amplitude every 100 ms to resize a
 * wave image. Releasing the button stops recording and, if recording had really begun, sends the
 * file Base64-encoded with the passenger and taxi ids on a new thread. recordingStatus is the
 * state shared by the touch handler, the delayed sound callback and the send step. onAttach must
 * run before onCreateView because the view reads the order, and onPause stops the timer, the
 * recorder and the amplitude thread.
 */
package com.talteto.passenger.fragments;

import android.app.Activity;
import android.location.Location;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteto.passenger.R;
import com.talteto.passenger.activities.OrderActivity;
import com.talteto.passenger.api.SendVoiceMessage;
import com.talteto.passenger.audio.AudioRecorder;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.OrderStatus;
import com.talteto.passenger.models.out.SendVoiceMsgParams;

import it.sauronsoftware.base64.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RideModeFragment extends Fragment {

	OrderActivity orderActivity;	
	View lowerButtonsFrame;
	View blackScreen;
	View repeatButton;
	TextView ridingTime;
	TextView ridingTimeMinimized;
	TextView kilometer;
	TextView kilometerMinimized;
	TextView distance;
	TextView distanceMinimized;
	TextView orderNum;
	TextView address;
	LinearLayout minimized;
	LinearLayout fullSize;
	Button talkIcon;	
	String destination;	
	View holdOn;
	CheckBox destinationCheckBox;
	MyHandler myHandler;
	/**
	 * True between onResume and onPause; setDistanceUI changes no views while it is false.
	 */
	boolean isActive;
	public static final int GET_ORDER_STATUS_SLEEP_TIME = 10000;
	public static final int TRAVEL_TIME_DELTA = 60000;
	Timer timer;
	/**
	 * Decremented once per second by UpdateTimeTask and never reset in onResume, so it keeps
	 * counting across pauses.
	 */
	public int timeCounter;
	AudioRecorder audioRecorder;
	GetAmplitudeThread getAmplitudeThread;
	ImageView waveAnimImage;
	static public String VOICE_FILE_NAME = "voiceMessage.wav";
	static public int RECORDING_STATUS_INITIAL = 0;
	static public int RECORDING_STATUS_PREPARING = 1;
	static public int RECORDING_STATUS_RECORDING = 2;
	static public int RECORDING_STATUS_STOPPED = 3;
	static public int RECORDING_STATUS_CANCELLED = 4;
	/**
	 * Goes INITIAL to PREPARING on press, then PREPARING to RECORDING when the start sound ends,
	 * and then to STOPPED or CANCELLED on release; STOPPED returns to INITIAL once the send thread
	 * starts.
	 */
	int recordingStatus = RECORDING_STATUS_INITIAL;
	Animation waveAnim;	
	static public int MIN_WAVE_HEIGHT = 5;	
	/**
	 * Taken once from the image's first measured height, before any layout params shrink it, so
	 * later scaling always starts from the unscaled size.
	 */
	int waveOriginalHeight = 0;
	Order order;
	
	@Override
	public void onAttach(Activity activity) {		
		super.onAttach(activity);
		// The host must be an OrderActivity, or this cast throws; its order must already be set,
		// because onCreateView reads it.
		orderActivity = (OrderActivity)activity;
		order = orderActivity.order;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.driving_to_client, container, false);		
		orderNum = (TextView)contentView.findViewById(R.id.orderNum);
		distance = (TextView)contentView.findViewById(R.id.distance);
		kilometer = (TextView)contentView.findViewById(R.id.kilometer);
		ridingTime = (TextView)contentView.findViewById(R.id.ridingTime);
		distanceMinimized = (TextView)contentView.findViewById(R.id.distanceMinimized);
		kilometerMinimized = (TextView)contentView.findViewById(R.id.kilometerMinimized);
		ridingTimeMinimized = (TextView)contentView.findViewById(R.id.ridingTimeMinimized);	
		blackScreen = contentView.findViewById(R.id.blackScreen);
		lowerButtonsFrame = contentView.findViewById(R.id.lowerButtonsFrame);
		repeatButton = contentView.findViewById(R.id.repeatButton);
		holdOn = contentView.findViewById(R.id.holdOn);	
		talkIcon = (Button)contentView.findViewById(R.id.talk_icon);			
		minimized = (LinearLayout)contentView.findViewById(R.id.minimized);
		fullSize = (LinearLayout)contentView.findViewById(R.id.fullSize);	
		waveAnimImage = (ImageView)contentView.findViewById(R.id.waveAnim);			
		// The order id is set as text; an int passed straight to setText would be taken as a
		// string resource id.
		orderNum.setText("" + order.orderId);
		address = (TextView)contentView.findViewById(R.id.address);
		address.setText(order.address);		
		// A Handler built with no looper argument binds to the thread calling onCreateView, so its
		// posted runnables update views on that thread.
		myHandler = new MyHandler();
		talkIcon.setOnTouchListener(new talkIconOnTouchListener());
		return contentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
		timer = new Timer();
		// A new Timer is made on each resume; the first tick runs at once and then every 1000 ms,
		// and onPause cancels it.
		timer.schedule(new UpdateTimeTask(), 0, 1000);
	}
	
    class UpdateTimeTask extends TimerTask {
        public void run() {         
        	// Runs on the Timer's own thread; the handler moves the view update to the handler's
        	// thread.
        	timeCounter--;                
            myHandler.posttimeCounter(timeCounter);
        }
    }
		
	class MyHandler extends Handler {		
		public void posttimeCounter(final int time) {
			post(new Runnable() {							
				public void run() {
					String seconds = "0";
					String minutes = "0";				
					// Example: 125 gives seconds "5" and minutes "2", padded to "02:05"; zero or
					// negative values show "00:00".
					if (timeCounter > 0) {
						seconds = "" + timeCounter % 60;
						minutes = "" + timeCounter / 60;
					}				
					if (seconds.length() == 1) {
						seconds = "0" + seconds;
					}
					if (minutes.length() == 1) {
						minutes = "0" + minutes;
					}
					ridingTime.setText(minutes + ":" + seconds);
					ridingTimeMinimized.setText(minutes + ":" + seconds);
				}
			});			
		}
	}
	
	public void changeToFullSize() {
		minimized.setVisibility(View.GONE);        
        fullSize.setVisibility(View.VISIBLE);
        lowerButtonsFrame.setVisibility(View.VISIBLE);
        blackScreen.setVisibility(View.VISIBLE);
	}
	
	public void changeToMinimized() {
    	fullSize.setVisibility(View.GONE);
        lowerButtonsFrame.setVisibility(View.GONE);        
        blackScreen.setVisibility(View.GONE);        
        minimized.setVisibility(View.VISIBLE);
	}
	
	class talkIconOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			if (me.getAction() == MotionEvent.ACTION_DOWN) {				
				final long t0 = System.currentTimeMillis();
				recordingStatus = RECORDING_STATUS_PREPARING;
				Log.d("test44", "action down");
				// Recording starts only in this callback, after the sound ends; if the button was
				// released first, the status is CANCELLED, the check fails and nothing is
				// recorded.
				orderActivity.app.playSoundWithListener(R.raw.ptt_call, 
						new Runnable() {						
					public void run() {
						Log.d("test44", "starting to record after " + (System.currentTimeMillis() - t0));
						if (recordingStatus == RECORDING_STATUS_PREPARING) {
							recordingStatus = RECORDING_STATUS_RECORDING;
							getAmplitudeThread = new GetAmplitudeThread();
							getAmplitudeThread.start();
							if (waveOriginalHeight == 0) {
								waveOriginalHeight = waveAnimImage.getHeight();
							}
							startRecording();							
							if (waveAnim == null) {
								waveAnim = AnimationUtils.loadAnimation(orderActivity, R.anim.wave_anim);
								waveAnim.setInterpolator(new LinearInterpolator());
							}
							waveAnimImage.startAnimation(waveAnim);
							waveAnimImage.setVisibility(View.VISIBLE);
						}					
					}
				});				
				holdOn.setVisibility(View.VISIBLE);
				repeatButton.setVisibility(View.INVISIBLE);
				blackScreen.setBackgroundColor(getResources().getColor(R.color.dimmed));
			} else if (me.getAction() == MotionEvent.ACTION_UP ||
					me.getAction() == MotionEvent.ACTION_CANCEL) {			
				// Called even when no recording began; it releases only when a recorder object
				// exists.
				stopRecording();
				if (getAmplitudeThread != null && getAmplitudeThread.isAlive()) {
					getAmplitudeThread.cancel();
				}
				if (recordingStatus == RECORDING_STATUS_RECORDING) {
					recordingStatus = RECORDING_STATUS_STOPPED;
				} else {
					// released before recording had started
					recordingStatus = RECORDING_STATUS_CANCELLED;
				}
				waveAnimImage.setVisibility(View.INVISIBLE);
				holdOn.setVisibility(View.GONE);
				waveAnimImage.clearAnimation();
				repeatButton.setVisibility(View.VISIBLE);
				blackScreen.setBackgroundColor(getResources().getColor(R.color.transparent));
				orderActivity.app.playSound(R.raw.ptt_call_end);					
				// Only a recording that actually started is sent, so a quick tap sends nothing.
				if (recordingStatus == RECORDING_STATUS_STOPPED) {
					// The server call runs on its own thread, off the UI thread; the taxi id is
					// read from the order status at send time.
					Thread t = new Thread() {
						public void run() {
							SendVoiceMessage svm = new SendVoiceMessage();
							SendVoiceMsgParams params = new SendVoiceMsgParams(
									orderActivity.app.getPassengerId(),
									orderActivity.getOrderStatus().taxiId, getAudioBase64());
							if (!params.mVoiceMessage.equals(""))
								svm.callServer(params);					
						}
					};					
			 		t.start();
			 		recordingStatus = RECORDING_STATUS_INITIAL;					
				}				
			}
			return false;
		}
	}
	
	void startRecording() {
		// Samples at 8000 Hz, mono, 16-bit PCM; every recording writes to the same file path, so
		// each one overwrites the last.
		audioRecorder = new AudioRecorder(true, MediaRecorder.AudioSource.DEFAULT, 8000, 
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);	
		audioRecorder.setOutputFile(orderActivity.getFilesDir()+ "/" + VOICE_FILE_NAME);
		audioRecorder.prepare();
		audioRecorder.start();
	}
	
	void stopRecording() {
		if (audioRecorder != null) {
			audioRecorder.release();
		}
	}
	
	String getAudioBase64() {
		File audioFile = new File(orderActivity.getFilesDir(), VOICE_FILE_NAME);
		// The whole file is read into one array whose size comes from the file length cast to int.
		int audioFileLen = (int)audioFile.length();
		byte[] audioData = new byte[audioFileLen];
		try {
			FileInputStream fis = new FileInputStream(audioFile);
			// readFully either fills the array or throws EOFException, an IOException handled
			// below.
			new DataInputStream(fis).readFully(audioData);
			fis.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// On a read error an empty string is returned, and the caller sends nothing.
			return "";
		}		
		Log.d("audio", "buffer=" + audioData + " buffer.length=" + audioData.length);
		return new String(Base64.encode(audioData, audioData.length));
	}
	
	class GetAmplitudeThread extends Thread {		
		/**
		 * Cleared by cancel from the UI thread; the loop ends after the current pass and its
		 * sleep.
		 */
		boolean isRunning = true;
		int amp;
		
		public void cancel() {
			isRunning = false;
		}
		
		public void run() {
			while (isRunning) {				
				if (audioRecorder != null) {
					try {
						amp = audioRecorder.getMaxAmplitude();
					} catch (Exception e) {
						e.printStackTrace();
						amp = 0;
					}
				}				
				orderActivity.runOnUiThread(new Runnable () {					
					public void run() {
						// scale the wave image height by the current amplitude
						int height = waveOriginalHeight * amp/ 35000;
						if (height < MIN_WAVE_HEIGHT) {
							height = MIN_WAVE_HEIGHT;
						}
						// Keeps the image's current width and changes only its height.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(waveAnimImage.getWidth(),
								height);
						waveAnimImage.setLayoutParams(lp);						
						Log.d("amp", "amp=" + amp + "  height="  + height );
					}
				});
				try {
					// Sets the polling rate to about ten amplitude reads and layout updates per
					// second.
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void setDistanceUI(final OrderStatus orderStatus) {
		if (isActive) {
			orderActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (distance != null && kilometer!= null){
						int d = getDistance(orderStatus);						
						// Above 1000 m the value is whole kilometres by integer division, so 1999
						// shows "1" km, while exactly 1000 shows "1000" m.
						if (d > 1000) {
							distance.setText("" + d/1000);
							kilometer.setText(R.string.km);
							distanceMinimized.setText("" + d/1000);
							kilometerMinimized.setText(R.string.km);
						} else {								
							distance.setText("" + d);
							kilometer.setText(R.string.m);
							distanceMinimized.setText("" + d);
							kilometerMinimized.setText(R.string.m);
						}
					}
				}
			});
		}
	}
	
	public int getDistance (OrderStatus orderStatus) {
		// The provider string is only a label; only latitude and longitude feed distanceTo.
		Location myLocation = new Location("network");
		myLocation.setLatitude(orderActivity.app.lat);
		myLocation.setLongitude(orderActivity.app.lon);
		Location driverLocation = new Location("network");		
		driverLocation.setLatitude(orderStatus.lat);
		driverLocation.setLongitude(orderStatus.lon);
		// distanceTo returns metres as a float, truncated here to an int.
		float dis =  driverLocation.distanceTo(myLocation);
		return (int)dis;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isActive = false;
		// Releases the microphone when the fragment leaves the foreground, and stops following it.
		stopRecording();
		if (getAmplitudeThread != null)
			getAmplitudeThread.cancel();
		if (timer != null) {
			timer.cancel();		
		}
	}
}
