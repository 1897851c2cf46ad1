/*
 * Shows a taxi order while the driver is on the way to the passenger. The portrait layout holds
 * the order number, address, distance and a mm:ss countdown; the landscape layout flashes between
 * two images and text colours. Status updates come in through handleOrderStatus, which either
 * finishes the activity with a result or refreshes the distance, and onTimeTick feeds the
 * countdown through MyHandler. Holding the talk button plays a cue sound, then records 8 kHz mono
 * 16-bit audio to a file while GetAmplitudeThread resizes a wave image. Releasing the button stops
 * recording and, if recording had really begun, sends the file as Base64 on a background thread.
 * recordingStatus is shared by the touch listener and the sound callback, so a release before the
 * cue ends cancels the recording.
 */
package com.talteto.passenger.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.api.DoneOrder;
import com.talteto.passenger.api.NotifyWaving;
import com.talteto.passenger.api.SendVoiceMessage;
import com.talteto.passenger.audio.AudioRecorder;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.OrderStatus;
import com.talteto.passenger.models.out.OrderParams;
import com.talteto.passenger.models.out.SendVoiceMsgParams;

import it.sauronsoftware.base64.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DrivingToClientActivity extends OrderStatusActivity{
	
	public static final int GET_ORDER_STATUS_SLEEP_TIME = 10000; // = 10 seconds
	public static final int ORDER_STATUS_COMPLETED = -1;
	public static final int ORDER_STATUS_INVALID = 0;
	public static final int ORDER_STATUS_SLEEP_TIME = 10000;
	public static final int ORDER_STATUS_VALID = 1;
	String TAG = "DrivingToClient";
	
	public static final int TRAVEL_TIME_DELTA = 1*60*1000; // = 1 minute
	public long lastTravelTimeCall = 0;
	
	/**
	 * Created during construction on the main thread, so runnables posted here update views on the
	 * UI thread.
	 */
	Handler mHandler = new Handler();
	MyHandler myHandler = new MyHandler();
	
	TextView orderNum;
	TextView distance;
	TextView kilometer;
	TextView ridingTime;
	TextView distanceMinimized;
	TextView kilometerMinimized;
	TextView ridingTimeMinimized;
	TextView address;
	int prevOrientation;
	
	OrderStatus orderStatus;
	String destination;
	View portriatContentView;
	View landscapeContentView;
	ImageView blinkImage;
	TextView blinkText;
	
	View blackScreen, lowerButtonsFrame;
	View repeatButton, holdOn;
	Button talkIcon;
	AudioRecorder audioRecorder;
	/**
	 * Moves from INITIAL to PREPARING on press and to RECORDING when the cue sound ends. A release
	 * then gives STOPPED, which is sent and reset to INITIAL, or CANCELLED if the release came
	 * while still PREPARING.
	 */
	int recordingStatus = RECORDING_STATUS_INITIAL;
	public static int RECORDING_STATUS_INITIAL=0, RECORDING_STATUS_PREPARING = 1, RECORDING_STATUS_RECORDING = 2, RECORDING_STATUS_STOPPED = 3, RECORDING_STATUS_CANCELLED = 4;
	public static String VOICE_FILE_NAME = "voiceMessage.wav";
	GetAmplitudeThread getAmplitudeThread;
	BlinkingImageThread blinkingImageThread;
	public static int MIN_WAVE_HEIGHT = 5;
	/**
	 * Captured once from the wave image's first measured height and used as the full-scale height
	 * for amplitude 35000.
	 */
	int waveOriginalHeight = 0;
	Animation waveAnim;
	ImageView waveAnimImage;
	LinearLayout minimized;
	LinearLayout fullSize;
	
	CheckBox destinationCheckBox;
	String taxiId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "TaxiDrivingToClientActivity");
		
		// The order comes from the launching intent first and from saved state second; without
		// either the screen cannot be built.
		order = getIntent().getParcelableExtra(PassengerApplication.ORDER_EXTRA);
		
		if(order == null)
		{
			if(savedInstanceState!=null)
			{
				order = savedInstanceState.getParcelable(PassengerApplication.ORDER_EXTRA);
				
				Log.d("test44", "2 order="+order);
			}
			else
			{	
				Log.d("test44", "savedInstanceState==null");
			}
		}
		
		if(order == null)
		{
			Log.d("test44", "order==null, finishing");
			finish();
			// The return is needed because nothing below can run without an order, and no views
			// have been inflated yet.
			return;
		}
		
		taxiId = getIntent().getStringExtra(PassengerApplication.DRIVER_ID_EXTRA);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// Both layouts are inflated once and kept, so orientation switches reuse the same view
		// objects and their current text.
		portriatContentView = inflater.inflate(R.layout.driving_to_client, null);
		landscapeContentView = inflater.inflate(R.layout.blink_screen, null);
		blinkImage = (ImageView) landscapeContentView.findViewById(R.id.blinkImage);
		blinkText = (TextView) landscapeContentView.findViewById(R.id.blinkText);
		
		blinkText.setText(getString(R.string.order_num)+" "+order.orderId);
		
		orderNum = (TextView) portriatContentView.findViewById(R.id.orderNum);
		distance = (TextView) portriatContentView.findViewById(R.id.distance);
		kilometer = (TextView) portriatContentView.findViewById(R.id.kilometer);
		ridingTime = (TextView) portriatContentView.findViewById(R.id.ridingTime);
		
		distanceMinimized = (TextView) portriatContentView.findViewById(R.id.distanceMinimized);
		kilometerMinimized = (TextView) portriatContentView.findViewById(R.id.kilometerMinimized);
		ridingTimeMinimized = (TextView) portriatContentView.findViewById(R.id.ridingTimeMinimized);
		
		blackScreen = portriatContentView.findViewById(R.id.blackScreen);
		lowerButtonsFrame = portriatContentView.findViewById(R.id.lowerButtonsFrame);
		repeatButton = portriatContentView.findViewById(R.id.repeatButton);
		holdOn = portriatContentView.findViewById(R.id.holdOn);
		talkIcon = (Button) portriatContentView.findViewById(R.id.talk_icon);
		minimized = (LinearLayout) portriatContentView.findViewById(R.id.minimized);
		fullSize = (LinearLayout) portriatContentView.findViewById(R.id.fullSize);
		waveAnimImage = (ImageView) portriatContentView.findViewById(R.id.waveAnim);
		
		orderNum.setText(""+order.orderId);
		address = (TextView) portriatContentView.findViewById(R.id.address);
		address.setText(order.address);
		
		talkIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				if(me.getAction()==MotionEvent.ACTION_DOWN)
				{
					// t0 is used only to log how long the cue sound took before recording started.
					final long t0 = System.currentTimeMillis();
					recordingStatus = RECORDING_STATUS_PREPARING;
					app.playSoundWithListener(R.raw.ptt_call, new Runnable() {
						
						@Override
						public void run() {
							Log.d("test44", "starting to record after "+(System.currentTimeMillis() - t0));
							// A release during the cue sets CANCELLED, so this check stops a late
							// callback from starting a recording after the finger is already up.
							if(recordingStatus == RECORDING_STATUS_PREPARING)
							{
								recordingStatus = RECORDING_STATUS_RECORDING;
								
								getAmplitudeThread = new GetAmplitudeThread();
								getAmplitudeThread.start();
								
								// Read here, before any amplitude update replaces the layout
								// params; a later read would return the already scaled height.
								if(waveOriginalHeight == 0)
									waveOriginalHeight = waveAnimImage.getHeight();
								
								startRecording();
								if(waveAnim == null)
								{
									waveAnim = AnimationUtils.loadAnimation(DrivingToClientActivity.this, R.anim.wave_anim);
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
				}
				else if(me.getAction()==MotionEvent.ACTION_UP || me.getAction()==MotionEvent.ACTION_CANCEL)
				{
					stopRecording();
					
					if(getAmplitudeThread!=null && getAmplitudeThread.isAlive())
						getAmplitudeThread.cancel();
					
					// Only a press that reached RECORDING counts as a message; a release during
					// PREPARING becomes CANCELLED and nothing is sent.
					if(recordingStatus == RECORDING_STATUS_RECORDING)
						recordingStatus = RECORDING_STATUS_STOPPED;
					else
						recordingStatus = RECORDING_STATUS_CANCELLED;
						
					waveAnimImage.setVisibility(View.INVISIBLE);
					holdOn.setVisibility(View.GONE);
					waveAnimImage.clearAnimation();					
					repeatButton.setVisibility(View.VISIBLE);
					blackScreen.setBackgroundColor(getResources().getColor(R.color.transparent));
					app.playSound(R.raw.ptt_call_end);
					
					if(recordingStatus == RECORDING_STATUS_STOPPED)
					{
						new Thread(){
							public void run()
							{
								SendVoiceMessage svm = new SendVoiceMessage();
								SendVoiceMsgParams params = new SendVoiceMsgParams(app.getPassengerId(), taxiId, getAudioBase64());
								// getAudioBase64 returns an empty string when the file cannot be
								// read, so no request is made in that case.
								if (!params.mVoiceMessage.equals(""))
									svm.callServer(params);
							}
						}.start();
						
						// Reset right after the send thread starts; CANCELLED is left as is until
						// the next press sets PREPARING.
						recordingStatus = RECORDING_STATUS_INITIAL;
					}
				}
				
				// Returning false does not consume the event, so the button's own touch handling
				// still runs.
				return false;
			}
		});				
		
		// Fills the countdown at once from the running status thread instead of waiting for its
		// next tick.
		if(app.orderStatusThread!=null)
			onTimeTick(app.orderStatusThread.getTimeRemaining());
		
		// Tapping the flashing image locks the screen to portrait and stops the blinking.
		blinkImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setContentView(portriatContentView);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				stopBlinkingThread();
			}
		});
	}

	@Override
	public void onTimeTick(int time) {
		// Ticks may arrive off the UI thread, so the text update is posted through MyHandler.
		myHandler.posttimeCounter(time);
	}	
	
	/**
	 * Sends the done request in the background and finishes with RESULT_OK at once, without
	 * waiting for the server reply.
	 */
	public void orderDone(View v)
	{
		new Thread(){
			public void run()
			{
				DoneOrder doneOrder = new DoneOrder();
				OrderParams params = new OrderParams(app.getPassengerId(),order.orderId);
				doneOrder.callServer(params);
			}
		}.start();		
		
		Intent intent = new Intent();
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void handleOrderStatus(final OrderStatus orderStatus)
	{
		// Updates that arrive after finish() has been called are ignored.
		if(!isFinishing())
		{
			// A null status is treated as a lost connection and ends the screen with
			// RESULT_CANCELED and the no-connection message.
			if(orderStatus==null)
			{
				Intent intent = new Intent();
				
				intent.putExtra(PassengerApplication.ERROR_MESSAGES_EXTRA, R.string.no_connection);
				
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			else
			{
				// When the status carries a voice message id other than -1, the full-size panel is
				// shown, unless the user is recording at that moment.
				if(orderStatus.vMsgId != -1 && recordingStatus!=RECORDING_STATUS_RECORDING)
				{
					changeToFullSize(null);
				}
				if(orderStatus.status == OrderStatus.ORDER_STATUS_CANCELED)
				// the order canceled
				{
					Intent intent = new Intent();

					intent.putExtra(PassengerApplication.ERROR_MESSAGES_EXTRA, R.string.order_was_canceled);					
					app.playSound(R.raw.order_canceled_by_user);
					
					setResult(RESULT_CANCELED, intent);
					finish();
				}
				else if(orderStatus.status == OrderStatus.ORDER_STATUS_REJECTED)
				// The order was ignored by driver
				{
					Intent intent = new Intent();
					
					intent.putExtra(PassengerApplication.ERROR_MESSAGES_EXTRA, R.string.order_was_rejected);
					app.playSound(R.raw.order_ignored_by_driver);
					setResult(RESULT_CANCELED, intent);
					finish();
				}				
				else if(orderStatus.status == OrderStatus.ORDER_STATUS_COMPLETED)
				{
					if(app.isOnBackground)
						NotificationsHandler.createNotification(this, getString(R.string.order_completed), 0);
					
					Intent intent = new Intent();
					
					intent.putExtra("message", R.string.order_completed);
					
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					// Any other status only refreshes the distance, and this is done on the UI
					// thread.
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							
							int d = app.getDistance(orderStatus);
							
							// Above 1000 m, distance is shown in whole kilometres by integer
							// division: 2500 gives "2" km. At exactly 1000 it stays "1000" m.
							if(d>1000)
							{
								distance.setText(""+(d/1000));
								kilometer.setText(R.string.km);
								
								distanceMinimized.setText(""+(d/1000));
								kilometerMinimized.setText(R.string.km);
							}
							else
							{
								distance.setText(""+d);
								kilometer.setText(R.string.m);
								
								distanceMinimized.setText(""+d);
								kilometerMinimized.setText(R.string.m);
							}
						}
					});
				}
			}
		}
	}	
	
	@Override
	public void onBackPressed()
	{
		// Back does not leave the screen; it asks the user to confirm cancelling the order.
		showConfirmCancelDialog();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	
		// Stops blinking, releases the recorder and halts amplitude polling, so none of them keep
		// running while paused.
		stopBlinkingThread();
		stopRecording();
		if(getAmplitudeThread!=null)
			getAmplitudeThread.cancel();
	}
	
	@Override
	public void onResume()	
	{
		super.onResume();

		NotificationsHandler.cancelNotification(this);
		
		boolean fromPush = getIntent().getBooleanExtra("fromPush", false);
		
    	// The layout is chosen from the current orientation on every resume. Landscape also starts
    	// blinking, which reports waving to the server.
    	Configuration config = getResources().getConfiguration();
    	 
		 if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		 {
			setContentView(landscapeContentView);
			startBlinkingThread();
		 }
		 else
		 {
		   	setContentView(portriatContentView);
		 }
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	void startRecording() {
		  // 8000 Hz mono 16-bit PCM. Each new recorder writes to the same fixed file, so only the
		  // latest message is kept.
		  audioRecorder = new AudioRecorder(true, MediaRecorder.AudioSource.DEFAULT, 8000,
			      AudioFormat.CHANNEL_CONFIGURATION_MONO,
			      AudioFormat.ENCODING_PCM_16BIT);
		  // This is the same path that getAudioBase64 reads back.
		  audioRecorder.setOutputFile(getFilesDir() + "/" + VOICE_FILE_NAME);
		  audioRecorder.prepare();
		  audioRecorder.start(); // Recording is now started
	}

	void stopRecording() {
		// The null check covers a release or pause before any recording was ever started.
		if(audioRecorder!=null)
			audioRecorder.release();
	}
	
	String getAudioBase64()
	{  
	    byte[] buffer;
	      
	    File f = new File(getFilesDir(), VOICE_FILE_NAME);
	    // The whole file is read into memory; its length is cast to int to size the buffer.
	    int audioFileLen = (int) f.length();
	    buffer = new byte[audioFileLen];
	    try{
	      FileInputStream fis = new FileInputStream(f);
	      new DataInputStream(fis).readFully(buffer);
	      fis.close();
	    }
	    catch(IOException e)
	    {
	    	e.printStackTrace();
	    	// A read error yields an empty string, and the caller sends nothing.
	    	return "";
	    }
	    
	    Log.d("audio", "buffer="+buffer+" buffer.length="+buffer.length);
	    // Encodes the full buffer into one Base64 string for the request body.
	    return new String(Base64.encode(buffer, buffer.length));
	}
	
	public void onRepeatClicked(View v)
	{
		app.repeatVoiceMessage();
	}
	
	/**
	 * v may be null when called from handleOrderStatus. It hides the minimized strip and shows the
	 * full panel, buttons and dim overlay.
	 */
	public void changeToFullSize(View v)
	{
		minimized.setVisibility(View.GONE);
		fullSize.setVisibility(View.VISIBLE);
		lowerButtonsFrame.setVisibility(View.VISIBLE);
		blackScreen.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Minimizing finishes this screen with RESULT_OK and the minimized flag, leaving the caller to
	 * show the compact view.
	 */
	public void changeToMinimized(View v)
	{
		Intent intent = new Intent();
		
		intent.putExtra(PassengerApplication.DRIVING_MINIMIZED_EXTRA, true);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "newConfig.orientation="+newConfig.orientation);
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			setContentView(landscapeContentView);
			startBlinkingThread();
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			setContentView(portriatContentView);
			stopBlinkingThread();
		}

		prevOrientation = newConfig.orientation;
	}	
	
	/**
	 * Any previous thread is stopped first, so only one thread flips the image at a time.
	 */
	public void startBlinkingThread()
	{
		stopBlinkingThread();
		
		blinkingImageThread = new BlinkingImageThread();
		blinkingImageThread.start();
	}
	
	/**
	 * The flag ends the loop, and interrupt wakes the thread from its 500 ms sleep so it stops
	 * sooner.
	 */
	public void stopBlinkingThread()
	{
		if(blinkingImageThread != null)
		{
			blinkingImageThread.cancel();
			blinkingImageThread.interrupt();
		}
	}
	
	class BlinkingImageThread extends Thread
	{
		boolean isRunning = true;
		int prevImageRes = 0;
		int newResId = 0;
		int colorId = 0;
		
		/**
		 * The waving report is sent from the constructor, on the thread that creates it, so every
		 * start of blinking sends one report.
		 */
		public BlinkingImageThread()
		{
			// notify Taxi Center about order Waiving
			
			NotifyWaving method = new NotifyWaving();
			OrderParams params = new OrderParams(app.getPassengerId(), order.orderId);
			method.callServer(params);			
		}
		
		public void cancel()
		{
			isRunning = false;
		}
		
		@Override
		public void run()
		{
			while(isRunning)
			{
				// Alternates on each pass: the first pass shows blink1 with yellow text, the next
				// blink2 with black, changing every 500 ms.
				if(prevImageRes == R.drawable.blink1)
				{
					newResId = R.drawable.blink2;
					colorId = R.color.black;
				}
				else
				{
					newResId = R.drawable.blink1;
					colorId = R.color.yellow;
				}
				prevImageRes = newResId;
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						blinkImage.setImageResource(newResId);
						blinkText.setTextColor(getResources().getColor(colorId));
					}
				});
				try{
					// An interrupt is swallowed here; the loop then re-checks isRunning and exits
					// if it was cancelled.
					sleep(500);
				}catch(Exception e){}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
	    super.onSaveInstanceState(outState);
	    Log.d("test44", "onSaveInstanceState");
	    // Saves the order so onCreate can restore it when the intent no longer carries one.
	    if(order!=null)
	    	outState.putParcelable(PassengerApplication.ORDER_EXTRA, order);
	}
	
	class GetAmplitudeThread extends Thread
	{
		int amp;
		boolean isRunning = true;
		
		public void cancel()
		{
			isRunning = false;
		}
		@Override
		public void run()
		{
			while(isRunning)
			{
				// While there is no recorder, amp keeps its last value and the wave stays at that
				// height.
				if(audioRecorder!=null)
				{
					try{
						amp = audioRecorder.getMaxAmplitude();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						amp = 0;
					}
				}
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// Scales linearly with the 35000 full-scale value: an original height of
						// 200 and amp 17500 give 100. Amp 0 is raised to the 5 px minimum.
						int height = waveOriginalHeight*amp/35000;
						if(height<MIN_WAVE_HEIGHT)
							height = MIN_WAVE_HEIGHT;
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(waveAnimImage.getWidth(), height);
						waveAnimImage.setLayoutParams(lp);
						
						Log.d("amp", "amp="+amp+"  height="+height);
					}
				});
				
	            try {
	                // Polls the amplitude about ten times a second.
	                sleep(100);
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
			}
		}	
	}
	
	class MyHandler extends Handler
	{
		/**
		 * Formats seconds as mm:ss. For example, 125 becomes "02:05", zero or a negative value
		 * gives "00:00", and 6000 gives "100:00" because padding only applies to one digit.
		 */
		public void posttimeCounter(final int time)
		{
			this.post(new Runnable(){

				@Override
				public void run() {
					
					String sec = "0";
					String min = "0";
					
					if(time > 0)
					{
						sec = ""+time%60;
						min = ""+time/60;
					}
					
					if(sec.length()==1)
						sec = "0"+sec;
					if(min.length()==1)
						min = "0"+min;
						
					String timeStr = min+":"+sec;
					Log.d("test99", "UpdateTimeTask:  timeCounter="+time+"  time="+timeStr);
					
					ridingTime.setText(timeStr);
					
					ridingTimeMinimized.setText(timeStr);
				}
			});
		}
	}
}
