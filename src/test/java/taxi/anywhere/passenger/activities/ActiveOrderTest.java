/*
 * Runs the case where the passenger's order is already open on the server when the main screen
 * starts. The order is made through the API before the screen exists, and the app must open
 * `OrderActivity` by itself. The test then follows the order through the approval countdown, the
 * driver's acceptance, rotation to the blinking screen, a voice message and the end of the ride. A
 * second open order is cancelled from the same screen. Setup and cleanup are borrowed from
 * `DrivingToClientTest`, so the device, the microphone source, the play counter and the freeing of
 * the taxi are the same for both classes.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.activities.OrderActivity;
import com.talteto.passenger.api.ClientAPI;
import com.talteto.passenger.api.OrderTaxi;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.out.OrderTaxiParams;
import com.talteto.passenger.models.out.SendVoiceMsgParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import taxi.stub.Host;
import taxi.stub.StubServer;

/** A passenger whose order is still open on the server comes back to it when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class ActiveOrderTest {

	@Before
	public void setUp() throws Exception {
		// `setUp` keeps its state in statics (`voicePlays`) and device shadows, so a fresh
		// instance gives this test the same device.
		new DrivingToClientTest().setUp();
	}

	@After
	public void tearDown() {
		// Cancels any order this test left open, so taxi 5 is free for the next test.
		new DrivingToClientTest().freeTheTaxi();
	}

	@Test
	public void startsOnTheOpenOrderFollowsItAndEndsIt() throws Exception {
		StubServer stub = Host.server();
		String me = ((PassengerApplication) RuntimeEnvironment.getApplication()).getPassengerId();
		// The order exists before the main screen starts, so the app has to find it on the server
		// at start-up.
		int order = openOrder(me);
		MyMainActivity main = Runs.mainScreen(32.0835, 34.7705);
		// No tap leads here: the main screen itself starts `OrderActivity` for the open order.
		ActivityController<OrderActivity> screen = DrivingToClientTest.screen(main, OrderActivity.class);
		OrderActivity active = screen.get();
		TextView left = active.findViewById(R.id.client_waiting_for_taxi_time_counter);
		Host.waitFor("the approval countdown", () -> left != null && !left.getText().toString().isEmpty());
		int first = Integer.parseInt(left.getText().toString());
		// A smaller number than the first one seen proves the countdown is ticking, not just set
		// once.
		Host.waitFor("the countdown", () -> Integer.parseInt(left.getText().toString()) < first);

		ClientAPI.acceptOrder("" + order);
		assertNull(PushMessagesTest.push("2", ""));
		Host.waitFor("the ride screen", () -> active.findViewById(R.id.distance) != null
				&& ((TextView) active.findViewById(R.id.distance)).length() > 0);
		// The number and the unit are separate views, joined here for a single comparison.
		assertEquals("2 km", ((TextView) active.findViewById(R.id.distance)).getText() + " "
				+ ((TextView) active.findViewById(R.id.kilometer)).getText());
		TextView eta = active.findViewById(R.id.ridingTime);
		// `seconds` reads the "m:ss" text, so more than 240 means an ETA above four minutes.
		Host.waitFor("the ETA", () -> DrivingToClientTest.seconds(eta) > 240);

		// Turning to landscape shows the blinking screen on the same activity.
		RuntimeEnvironment.setQualifiers("+land");
		screen.configurationChange();
		Host.waitFor("the blinking screen", () -> active.findViewById(R.id.blinkImage) != null);
		// the next poll keeps it
		Fragment blinking = active.getSupportFragmentManager().findFragmentById(R.id.fragmentFrame);
		// The count is taken before the broadcast so the wait below sees a poll that this push
		// caused.
		int polls = polls();
		// The push broadcast makes the order screen poll, and each poll sends a `TAXI_ORDER`
		// broadcast that `polls()` counts.
		active.sendBroadcast(new Intent(PassengerApplication.NEW_PUSH_INTENT));
		Host.waitFor("the next poll", () -> polls() > polls);
		// The sleep and then draining the main looper let the poll's result be handled before the
		// fragment is checked.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// The same fragment instance must still be shown: the poll did not replace the blinking
		// screen.
		assertSame(blinking, active.getSupportFragmentManager().findFragmentById(R.id.fragmentFrame));
		assertNotNull(active.findViewById(R.id.blinkImage));
		RuntimeEnvironment.setQualifiers("+port");
		screen.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
		// The ride fragment is captured after the return to portrait so it can be compared after
		// the voice message.
		Fragment ride = active.getSupportFragmentManager().findFragmentById(R.id.fragmentFrame);

		// A voice message from taxi 5 to this passenger. The play counter in `DrivingToClientTest`
		// rises once per play.
		ClientAPI.sendVoiceMessage(new SendVoiceMsgParams("5", me, "UklGRg=="));
		assertNull(PushMessagesTest.push("6", ""));
		DrivingToClientTest.playUntil("the taxi's message", () -> DrivingToClientTest.voicePlays == 1);
		DrivingToClientTest.tap(active, R.string.repeat);
		DrivingToClientTest.playUntil("the message again", () -> DrivingToClientTest.voicePlays == 2);
		// the poll that brought the message kept the ride screen
		assertSame(ride, active.getSupportFragmentManager().findFragmentById(R.id.fragmentFrame));

		// Ending the ride returns to the main screen, which again shows all five free taxis, and
		// the stub records the order as completed.
		DrivingToClientTest.tap(active, R.string.done);
		Runs.back(active, main);
		Host.waitFor("the free taxis again", () -> main.taxisOverlay.size() == 5);
		assertEquals(StubServer.COMPLETED, (int) stub.orderStatus(order));

		// A second open order exercises cancelling: the cancel button asks for confirmation, and
		// the positive button is pressed.
		int second = openOrder(me);
		MyMainActivity again = Runs.mainScreen(32.0835, 34.7705);
		OrderActivity waiting = Runs.next(again, OrderActivity.class);
		DrivingToClientTest.tap(waiting, R.string.cancel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Runs.back(waiting, again);
		Host.waitFor("the free taxis again", () -> again.taxisOverlay.size() == 5);
		assertEquals(StubServer.CANCELED, (int) stub.orderStatus(second));
	}

	/** How many times the order screen's polling has given the accepted taxi's position. */
	static int polls() {
		// The shadow keeps every broadcast sent since the test began, so this count can only grow
		// during a test.
		int polls = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("taxi.anywhere.driver.activities.TAXI_ORDER".equals(sent.getAction())) polls++;
		return polls;
	}

	/** An order of taxi 5 the passenger made before, still waiting for the driver. */
	static int openOrder(String passenger) {
		// The order is placed through the API, bypassing the screens. The assertion fails if the
		// stub refused it.
		Order order = (Order) new OrderTaxi().callServer(new OrderTaxiParams(passenger, "5", 32.0835, 34.7705, "Ben Yehuda St 14, Tel Aviv", ""));
		assertNotNull(order);
		return order.orderId;
	}
}
