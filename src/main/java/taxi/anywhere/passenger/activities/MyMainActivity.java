/*
 * Customises the ordering flow of the base main screen. After a driver profile is shown it opens
 * MakeOrder. When MakeOrder returns OK, it records the pickup and any destination in the address
 * history, saves that history to a file, and sends the order on a background thread. Dialogs are
 * posted to the UI through mHandler. A failed or cancelled order restarts the taxi polling thread,
 * while a successful one stops polling, starts order-status tracking and opens the
 * waiting-approval screen.
 */
package taxi.anywhere.passenger.activities;

import android.content.Intent;
import android.os.Bundle;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.activities.MainActivity;
import com.talteto.passenger.activities.MakeOrder;
import com.talteto.passenger.activities.WaintingApprovalActivity;
import com.talteto.passenger.api.OrderTaxi;
import com.talteto.passenger.models.FileHandler;
import com.talteto.passenger.models.MyAddress;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.out.OrderTaxiParams;

public class MyMainActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void afterDriverProfileShown() {
		Intent intent = new Intent(this, MakeOrder.class);
		intent.putExtra("address", clientAddress);
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onMakeOrderRequestCode(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String addr = autoCompleteAddress.getText().toString();
			// An empty text field falls back to clientAddress for the history entry.
			if (addr.equals("")) {
				addr = clientAddress;
			}
			MyAddress pickupAddress = new MyAddress(addr, app.lat, app.lon);
			addAdress(historyAddressList, pickupAddress);
			
			final String destination = data.getStringExtra("destination");
			if (destination != null && !destination.equals("")) {
				// Only the destination text is known, so it is stored with 0,0 coordinates.
				MyAddress destinationAddress = new MyAddress(destination, 0, 0);
				addAdress(historyAddressList, destinationAddress);
			}
			
			FileHandler.createObjectFile(this, FileHandler.ADDRESSES_FILE_NAME, historyAddressList);
	
			new Thread() {
				public void run() {
					// The order sends clientAddress as pickup text, not the typed addr used for
					// history.
					OrderTaxiParams p = new OrderTaxiParams(app.getPassengerId(),
							app.currentTaxi.taxiId, app.lat, app.lon, clientAddress, destination);
					OrderTaxi orderTaxi = new OrderTaxi();
					// callServer is a blocking network call, which Android forbids on the main
					// thread, so it runs on this worker thread.
					order = (Order) orderTaxi.callServer(p);

					if (order == null) {
						mHandler.post(new Runnable() {
							public void run() {
								showDialogForErrorMessage(R.string.no_connection);
							}
						});
						// Only the dialog is posted to the UI; polling is restarted directly from
						// the worker thread.
						startGetTaxisThread("onActivityResult");
					}
					else if (order.orderId == -1) {
						mHandler.post(new Runnable() {
							public void run() {
								showDialogForErrorMessage(R.string.driver_not_available);
							}
						});					
						startGetTaxisThread("onActivityResult");
					}
					else {
						// Polling is stopped before status tracking starts and the status is set
						// before the approval screen opens.
						getTaxisThread.cancel();
						app.startOrderStatusThread(order.orderId);
						app.passengerStatus = PassengerApplication.PassengerStatus.WAITING_FOR_APPROVAL;
						Intent intent = new Intent(MyMainActivity.this, WaintingApprovalActivity.class);
						order.address = clientAddress;
						intent.putExtra(PassengerApplication.ORDER_EXTRA, order);
						startActivityForResult(intent, WAITING_APPROVAL_REQUEST_CODE);
					}
				};
			}.start();	
		}
		else {
			// A cancelled MakeOrder simply resumes taxi polling.
			startGetTaxisThread("onActivityResult");
		}
	}
	
	@Override
	public void afterDrivingToClientRequestCode() {
		startGetTaxisThread("onActivityResult");
	}
}
