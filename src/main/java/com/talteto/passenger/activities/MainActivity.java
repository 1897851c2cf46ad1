/*
 * Locates the passenger, looks up the address and polls for nearby taxis on a background thread.
 * The poll's replies reach the map only through mHandler, on the main thread. The point lives in
 * app.lat and app.lon: savePosition writes it and every poll round reads it, so each move is
 * followed by a poll restart. On creation a second thread asks the server for an open order and
 * reopens its screen. onActivityResult routes each returned screen to a subclass hook, the driving
 * screen or endOrder.
 */
package com.talteto.passenger.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.talteto.passenger.Dialogs;
import com.talteto.passenger.MyAutoCompleteTextView;
import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.api.GetActiveOrder;
import com.talteto.passenger.api.GetTaxis;
import com.talteto.passenger.models.FileHandler;
import com.talteto.passenger.models.MyAddress;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.Taxi;
import com.talteto.passenger.models.out.GetTaxisParams;
import com.talteto.passenger.overlays.MyOverlayItem;
import com.talteto.passenger.overlays.TaxisOverlay;

import java.util.ArrayList;

/**
 * The map screen: the passenger's position and address, the nearby taxis polled every 10 s, and
 * the results of the order screens. Subclasses supply the three hooks of the ordering flow; the
 * order form comes back under request code 1 and the waiting screen under 2.
 */
public abstract class MainActivity extends MapActivity {
	public static final String TAG = "MainActivity";
	/**
	 * Pause after each poll, in milliseconds, whether or not the reply had taxis; cancel()
	 * interrupts it, so a replaced poll ends at once.
	 */
	public static final int GET_TAXIS_SLEEP_TIME = 10000;
	/**
	 * Results are routed by the first matching branch of onActivityResult, so these codes must
	 * stay distinct from each other and from the order form's literal 1.
	 */
	public static final int WAITING_APPROVAL_REQUEST_CODE = 2;
	public static final int DRIVER_PROFILE_REQUEST_CODE = 3;
	public static final int DRIVING_REQUEST_CODE = 4;

	public PassengerApplication app;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * poll and order threads run there.
	 */
	public Handler mHandler = new Handler();
	public String clientAddress;
	public MyAutoCompleteTextView autoCompleteAddress;
	/**
	 * The list object itself is given to the autocomplete adapter as its data.
	 */
	public ArrayList<MyAddress> historyAddressList;
	public Order order;
	public GetTaxisThread getTaxisThread;

	MapView mapView;
	public TaxisOverlay taxisOverlay;
	LocationManager locationManager;
	/**
	 * True while the driving screen is minimized: the map then shows only the ordered taxi.
	 */
	boolean drivingMinimized;

	public abstract void afterDriverProfileShown();

	/**
	 * Receives every result of request code 1, whatever its result code, with data as returned,
	 * possibly null.
	 */
	public abstract void onMakeOrderRequestCode(int resultCode, Intent data);

	public abstract void afterDrivingToClientRequestCode();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app = (PassengerApplication) getApplication();
		app.passengerStatus = PassengerApplication.PassengerStatus.SEARCHING;

		mapView = (MapView) findViewById(R.id.mapView);
		taxisOverlay = new TaxisOverlay(getResources(), app.getTaxiOnMapNormalResourceId());
		mapView.getOverlays().add(taxisOverlay);

		// Null when the file does not exist yet, and then replaced by an empty list below.
		historyAddressList = (ArrayList<MyAddress>) FileHandler.getObjectFromFile(this, FileHandler.ADDRESSES_FILE_NAME);
		if (historyAddressList == null) {
			historyAddressList = new ArrayList<MyAddress>();
		}
		autoCompleteAddress = (MyAutoCompleteTextView) findViewById(R.id.autoCompleteAddress);
		autoCompleteAddress.setAdapter(new ArrayAdapter<MyAddress>(this, R.layout.autocomlete_list_item, historyAddressList));
		autoCompleteAddress.setAddressProgressBar(findViewById(R.id.addressProgressBar));
		autoCompleteAddress.setAddressCheck(findViewById(R.id.addressCheck));
		// A looked-up address only updates the text to send; the position is not moved.
		autoCompleteAddress.setRetrieveAddressListener(new MyAutoCompleteTextView.RetrieveAddressListener() {
			public void onAddressFound(String address) {
				clientAddress = address;
			}
		});
		// A picked or typed address moves the passenger there.
		autoCompleteAddress.setOnAdressSelected(new MyAutoCompleteTextView.OnAddressSelected() {
			public void onAddressSelected(MyAddress myAddress) {
				clientAddress = myAddress.mAddress;
				savePosition(myAddress.mLat, myAddress.mLon);
				// The restart sends the next request right away from the chosen point instead of
				// after the current pause.
				startGetTaxisThread("onAddressSelected");
			}
		});

		registerReceiver(taxiOrderReceiver, new IntentFilter(PassengerApplication.TAXI_ORDER_INTENT));
		// The field posts the address from its worker thread, which is safe once it is attached.
		autoCompleteAddress.post(new Runnable() {
			public void run() {
				locatePassenger();
			}
		});
		// Runs alongside the location lookup; an open order opens its screen over this map
		// whenever the reply arrives.
		checkActiveOrder();
	}

	/**
	 * The last fix, else the position saved last time, then the first update of the GPS.
	 */
	void locatePassenger() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			setPosition(last.getLatitude(), last.getLongitude());
			return;
		}
		// Zero is what getPrefsDouble gives when nothing was saved, so a stored latitude of
		// exactly 0 counts as none.
		if (app.getPrefsDouble(PassengerApplication.PREFS_LAT) != 0) {
			setPosition(app.getPrefsDouble(PassengerApplication.PREFS_LAT), app.getPrefsDouble(PassengerApplication.PREFS_LON));
		}
		// Requested even after showing the saved position, so the first real fix replaces it; zero
		// time and zero distance take the very first update.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}

	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Unregistered on the first fix, so the passenger is moved once and later GPS changes
			// leave the chosen point alone.
			locationManager.removeUpdates(this);
			setPosition(location.getLatitude(), location.getLongitude());
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Moves the passenger to a located point: its address is looked up and the taxis around it
	 * polled.
	 */
	void setPosition(double lat, double lon) {
		savePosition(lat, lon);
		// GeoPoint takes microdegrees: 32.0835 becomes 32083500, and the cast drops any fraction
		// left.
		autoCompleteAddress.retrieveAddress(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
		startGetTaxisThread("setPosition");
	}

	void savePosition(double lat, double lon) {
		app.lat = lat;
		app.lon = lon;
		app.setPrefsVal(PassengerApplication.PREFS_LAT, lat);
		app.setPrefsVal(PassengerApplication.PREFS_LON, lon);
		mapView.getController().animateTo(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
	}

	/**
	 * An order still open on the server reopens its screen.
	 */
	void checkActiveOrder() {
		new Thread() {
			public void run() {
				// Runs off the main thread; a null reply opens nothing.
				final Order activeOrder = (Order) new GetActiveOrder().callServer(app.getPassengerId());
				if (activeOrder != null) {
					mHandler.post(new Runnable() {
						public void run() {
							order = activeOrder;
							Intent intent = new Intent(MainActivity.this, OrderActivity.class);
							intent.putExtra(PassengerApplication.ORDER_EXTRA, order);
							// Sent under DRIVING_REQUEST_CODE, so its result is handled like the
							// driving screen's.
							startActivityForResult(intent, DRIVING_REQUEST_CODE);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Safe from any thread: a running poll is cancelled before the new one starts.
	 */
	public synchronized void startGetTaxisThread(String caller) {
		Log.d(TAG, "startGetTaxisThread from " + caller);
		// cancel() only clears a flag and interrupts. A request already in flight still finishes,
		// but its posted result is dropped because the flag is checked again on the main thread.
		if (getTaxisThread != null) {
			getTaxisThread.cancel();
		}
		getTaxisThread = new GetTaxisThread();
		getTaxisThread.start();
	}

	public class GetTaxisThread extends Thread {
		/**
		 * Cleared by cancel() from another thread; read by the loop and by each posted result
		 * before it draws.
		 */
		boolean isRunning = true;

		public void cancel() {
			isRunning = false;
			interrupt();
		}

		@Override
		public void run() {
			while (isRunning) {
				// app.lat and app.lon are read afresh each round, so a newly saved position
				// applies from the next request.
				final ArrayList<Taxi> taxis = (ArrayList<Taxi>) new GetTaxis().callServer(new GetTaxisParams(app.getPassengerId(), app.lat, app.lon));
				if (taxis != null) {
					mHandler.post(new Runnable() {
						public void run() {
							if (isRunning) showTaxis(taxis);
						}
					});
				}
				try {
					sleep(GET_TAXIS_SLEEP_TIME);
				} catch (InterruptedException e) {
					// cancel() or a new position
				}
			}
		}
	}

	/**
	 * Replaces all markers, and an empty list clears the map. Each marker's tap keeps its taxi in
	 * app.currentTaxi and opens that driver's profile under DRIVER_PROFILE_REQUEST_CODE.
	 */
	void showTaxis(ArrayList<Taxi> taxis) {
		ArrayList<MyOverlayItem> items = new ArrayList<MyOverlayItem>();
		for (final Taxi taxi : taxis) {
			items.add(new MyOverlayItem(taxi, new Runnable() {
				public void run() {
					app.currentTaxi = taxi;
					Intent intent = new Intent(MainActivity.this, DriverProfileActivity.class);
					intent.putExtra(PassengerApplication.DRIVER_ID_EXTRA, taxi.taxiId);
					startActivityForResult(intent, DRIVER_PROFILE_REQUEST_CODE);
				}
			}));
		}
		taxisOverlay.setItems(items);
	}

	/**
	 * While the driving screen is minimized, the ordered taxi's position is shown in green; a tap
	 * reopens the driving screen.
	 */
	BroadcastReceiver taxiOrderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!drivingMinimized) return;
			Taxi taxi = (Taxi) intent.getSerializableExtra(PassengerApplication.TAXI_EXTRA);
			MyOverlayItem item = new MyOverlayItem(taxi, new Runnable() {
				public void run() {
					drivingMinimized = false;
					openDrivingToClient();
				}
			});
			item.mImageResId = app.getTaxiOnMapGreenResourceId();
			ArrayList<MyOverlayItem> items = new ArrayList<MyOverlayItem>();
			items.add(item);
			taxisOverlay.setItems(items);
		}
	};

	void openDrivingToClient() {
		app.passengerStatus = PassengerApplication.PassengerStatus.WAITING_FOR_TAXI;
		Intent intent = new Intent(this, DrivingToClientActivity.class);
		intent.putExtra(PassengerApplication.ORDER_EXTRA, order);
		// Reads app.currentTaxi, which a tap on a taxi marker sets.
		intent.putExtra(PassengerApplication.DRIVER_ID_EXTRA, app.currentTaxi.taxiId);
		startActivityForResult(intent, DRIVING_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DRIVER_PROFILE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) afterDriverProfileShown();
		}
		else if (requestCode == 1) {
			onMakeOrderRequestCode(resultCode, data);
		}
		else if (requestCode == WAITING_APPROVAL_REQUEST_CODE) {
			// Only RESULT_OK with the order_accepted resource id as "message" opens the driving
			// screen; any other result ends the order and restarts the taxi poll.
			if (resultCode == RESULT_OK && data.getIntExtra("message", 0) == R.string.order_accepted) {
				openDrivingToClient();
			}
			else {
				endOrder(data);
				startGetTaxisThread("onActivityResult");
			}
		}
		else if (requestCode == DRIVING_REQUEST_CODE) {
			if (resultCode == RESULT_OK && data.getBooleanExtra(PassengerApplication.DRIVING_MINIMIZED_EXTRA, false)) {
				// The order stays open, and taxiOrderReceiver now draws its taxi until that marker
				// is tapped.
				drivingMinimized = true;
			}
			else {
				endOrder(data);
				afterDrivingToClientRequestCode();
			}
		}
	}

	/**
	 * Stops the order's polling and shows the message the order screen returned, if any.
	 */
	void endOrder(Intent data) {
		app.stopOrderStatusThread();
		app.passengerStatus = PassengerApplication.PassengerStatus.SEARCHING;
		if (data != null) {
			// The value under ERROR_MESSAGES_EXTRA wins; without it "message" is used, and 0 from
			// both means no dialog. The values are string resource ids for the dialog.
			int message = data.getIntExtra(PassengerApplication.ERROR_MESSAGES_EXTRA, data.getIntExtra("message", 0));
			if (message != 0) showDialogForErrorMessage(message);
		}
	}

	public void showDialogForErrorMessage(int errorMessage) {
		Dialogs.showFullDialog(this, errorMessage, null);
	}

	/**
	 * Adds the address at the top of the history, once.
	 */
	public void addAdress(ArrayList<MyAddress> list, MyAddress address) {
		// Matches by address text and removes only the first match before inserting at the top:
		// [A, B, C] plus a new entry B' with B's text gives [B', A, C].
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).mAddress.equals(address.mAddress)) {
				list.remove(i);
				break;
			}
		}
		list.add(0, address);
	}

	public void settingsClicked(View v) {
		startActivity(new Intent(this, app.getSettingsActivity()));
	}

	public void newsClicked(View v) {
		Intent intent = new Intent(this, NewsActivity.class);
		intent.putExtra(PassengerApplication.UNREAD_MESSAGES_EXTRA, getIntent().getIntExtra(PassengerApplication.UNREAD_MESSAGES_EXTRA, 0));
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Held in the application: false while this screen is resumed, true once it pauses.
		app.isOnBackground = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		app.isOnBackground = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getTaxisThread != null) getTaxisThread.cancel();
		unregisterReceiver(taxiOrderReceiver);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
