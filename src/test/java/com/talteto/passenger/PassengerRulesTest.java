/*
 * Checks the static house-number parsing, the lifecycle of the application's order-status thread,
 * and the preference defaults and round trips. The polling test creates a real order on the stub
 * server from Host.device() and cancels it in a finally block, so no open order is left behind
 * whatever assertion fails.
 */
package com.talteto.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talteto.passenger.activities.WaintingApprovalActivity;
import com.talteto.passenger.api.CancelOrder;
import com.talteto.passenger.api.OrderTaxi;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.out.OrderParams;
import com.talteto.passenger.models.out.OrderTaxiParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import taxi.stub.Host;
import taxi.stub.StubServer;

/** House-number ranges, the order-status polling thread and its cutoff, and the preferences. */
@RunWith(RobolectricTestRunner.class)
public class PassengerRulesTest {

	@Test
	public void houseNumberRangesCollapseToOneNumberOfTheirSide() {
		// Each range gives a number of the same parity as its first number, near the middle: 10-16
		// gives 14, 11-15 gives 13 and 10-15 gives 12.
		assertEquals(14, MyAutoCompleteTextView.getHouseNum("10-16"));
		assertEquals(12, MyAutoCompleteTextView.getHouseNum("10-12"));
		assertEquals(13, MyAutoCompleteTextView.getHouseNum("11-15"));
		assertEquals(7, MyAutoCompleteTextView.getHouseNum("3-9"));
		assertEquals(12, MyAutoCompleteTextView.getHouseNum("10-15"));
		// Anything other than two plain numbers joined by one hyphen, and null, gives -1.
		assertEquals(-1, MyAutoCompleteTextView.getHouseNum("14"));
		assertEquals(-1, MyAutoCompleteTextView.getHouseNum("10a-12"));
		assertEquals(-1, MyAutoCompleteTextView.getHouseNum("1-2-3"));
		assertEquals(-1, MyAutoCompleteTextView.getHouseNum(null));
	}

	@Test
	public void pollingStartsOncePerOrderAndStopsOnRequestOrAfterNullReplies() throws Exception {
		StubServer server = Host.device();
		PassengerApplication app = PassengerApplication.getInstance();
		Order order = (Order) new OrderTaxi().callServer(new OrderTaxiParams(app.getPassengerId(), "4", 32.08, 34.78, "Allenby St 99", ""));
		try {
			app.startOrderStatusThread(order.orderId);
			OrderStatusThread polling = app.orderStatusThread;
			// A second start for the same order keeps the running thread rather than starting
			// another.
			app.startOrderStatusThread(order.orderId);
			assertSame(polling, app.orderStatusThread);
			assertTrue(polling.isAlive());
			app.stopOrderStatusThread();
			assertNull(app.orderStatusThread);
			// stop clears the field at once; the thread itself is given up to 5 s to finish.
			polling.join(5000);
			assertFalse(polling.isAlive());

			// a screen that detaches after a status was posted to it, before the post runs
			Intent intent = new Intent(app, WaintingApprovalActivity.class).putExtra(PassengerApplication.ORDER_EXTRA, order);
			polling = new OrderStatusThread(order.orderId);
			polling.setActivity(Robolectric.buildActivity(WaintingApprovalActivity.class, intent).setup().get());
			polling.start();
			// Waits up to 500 × 20 ms, 10 s in all, until the thread holds a status and is
			// sleeping, so that status has already gone to the screen.
			for (int i = 0; i < 500 && (polling.mOrderStatus == null || polling.getState() != Thread.State.TIMED_WAITING); i++) Thread.sleep(20);
			assertEquals(Thread.State.TIMED_WAITING, polling.getState());
			polling.setActivity(null);
			// Running the main looper now delivers the posted status with no screen attached; the
			// test passes if that throws nothing.
			shadowOf(Looper.getMainLooper()).idle();
			polling.cancel();
		} finally {
			new CancelOrder().callServer(new OrderParams(app.getPassengerId(), order.orderId));
		}
		// Checked after the finally block, so the cancel request must have reached the server.
		assertEquals(StubServer.CANCELED, (int) server.orderStatus(order.orderId));

		// An id the server does not know yields no status, and the thread stops on its own within
		// 5 s.
		OrderStatusThread unknown = new OrderStatusThread(-7);
		unknown.start();
		unknown.join(5000);
		assertFalse(unknown.isAlive());
	}

	@Test
	public void preferencesKeepPositionsAsFloatsAndDefaultWhenMissing() {
		PassengerApplication app = PassengerApplication.getInstance();
		// Missing keys read as "", 0, false and null.
		assertEquals("", app.getPrefsVal(PassengerApplication.PREFS_DRIVER_CITY));
		assertEquals(0, app.getPrefsDouble(PassengerApplication.PREFS_LAT), 0);
		assertFalse(app.getPrefsBool("sound"));
		assertNull(app.getImagesUrl());

		app.setPrefsVal(PassengerApplication.PREFS_LAT, 32.0835);
		app.setPrefsVal(PassengerApplication.PREFS_DRIVER_CITY, "Tel Aviv");
		app.setPrefsVal("sound", true);
		app.setImagesUrl("http://images/");
		// The 4e-6 tolerance allows for the latitude being kept as a float, which near 32 is off
		// by a few millionths.
		assertEquals(32.0835, app.getPrefsDouble(PassengerApplication.PREFS_LAT), 4e-6);
		assertEquals("Tel Aviv", app.getPrefsVal(PassengerApplication.PREFS_DRIVER_CITY));
		assertTrue(app.getPrefsBool("sound"));
		// Read straight from the preferences file to show where setImagesUrl stores the value.
		assertEquals("http://images/", app.getSharedPreferences(PassengerApplication.PREFS_NAME, 0).getString(PassengerApplication.PREFS_IMAGES_URL, null));
	}
}
