/*
 * Tests ordering a taxi from the main screen, through the driver's profile and the order form, to
 * the waiting screen. That wait can end in three ways: the passenger cancels, the server rejects
 * the order once its approval time runs out, or the driver accepts. The helpers chain together:
 * order fills and sends the form, waiting also opens the waiting screen, dialog checks the message
 * of the dialog that follows, and leave stops status polling and cancels the order. Each test
 * calls leave in finally so the taxi is free again for the tests after it.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.activities.DrivingToClientActivity;
import com.talteto.passenger.activities.MakeOrder;
import com.talteto.passenger.activities.WaintingApprovalActivity;
import com.talteto.passenger.api.CancelOrder;
import com.talteto.passenger.api.ClientAPI;
import com.talteto.passenger.api.OrderTaxi;
import com.talteto.passenger.models.FileHandler;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.out.OrderParams;
import com.talteto.passenger.models.out.OrderTaxiParams;
import com.talteto.passenger.models.out.SendVoiceMsgParams;

import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import taxi.stub.Host;
import taxi.stub.StubServer;

/** Ordering the chosen taxi and waiting for the driver's answer. */
@RunWith(RobolectricTestRunner.class)
public class OrderTaxiTest {
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.device();
	}

	/** Orders the taxi from its profile with a destination, back to the main screen. */
	static void order(MyMainActivity main, String taxiId, String destination) throws Exception {
		// Opens taxiId's profile from the main screen and then the order form from that profile.
		MakeOrder form = DriverProfileTest.orderForm(main, DriverProfileTest.profile(main, taxiId));
		((TextView) form.findViewById(R.id.client_order_destination_address)).setText(destination);
		form.findViewById(R.id.client_order_button).performClick();
		// The form's result has to be handed back to the main screen by hand; that result is what
		// moves the main screen on to its next step.
		Runs.back(form, main);
	}

	/**
	 * Waits until any dialog exists, checks that its message equals the given string resource, and
	 * returns it so the caller can press its button.
	 */
	static AlertDialog dialog(int message) throws Exception {
		Host.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	static WaintingApprovalActivity waiting(MyMainActivity main, String taxiId) throws Exception {
		// An empty destination is enough for an order that only has to reach the waiting screen.
		order(main, taxiId, "");
		return Runs.next(main, WaintingApprovalActivity.class);
	}

	@Test
	public void waitingCountsDownAndEndsCancelledRejectedOrAccepted() throws Exception {
		// the device's media decoder, noting each sound it is given
		List<DataSource> sounds = new CopyOnWriteArrayList<DataSource>();
		// Every data source the player is given is recorded. Each one is reported as lasting
		// SOUND_MS, so the sounds can play to their end; add on this list always returns true, so
		// null is never returned.
		ShadowMediaPlayer.setMediaInfoProvider(source -> sounds.add(source) ? new MediaInfo(Host.SOUND_MS, 0) : null);
		MyMainActivity main = Runs.mainScreen(32.0835, 34.7705);
		String me = main.app.getPassengerId();
		try {
			WaintingApprovalActivity waiting = waiting(main, "1");
			// The first marker object is kept so that an identity check later proves the overlay
			// was refilled by a new poll.
			Object shown = main.taxisOverlay.getItem(0);
			TextView counter = (TextView) waiting.findViewById(R.id.client_waiting_for_taxi_time_counter);
			// The counter starts at 59 or more, so a value below 59 means the countdown has ticked
			// at least once.
			Host.waitFor("the countdown", () -> Integer.parseInt(counter.getText().toString()) < 59);
			ViewGroup screen = (ViewGroup) counter.getParent();
			// The cancel control is taken as the last child of the counter's parent view; the
			// dialog's positive button confirms the cancel.
			screen.getChildAt(screen.getChildCount() - 1).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Runs.back(waiting, main);
			// The cancel is checked on the server's side, through the order status the stub keeps.
			Host.waitFor("the order cancelled", () -> server.orderStatus(main.order.orderId) == StubServer.CANCELED);
			Host.waitFor("the taxis polled again", () -> main.taxisOverlay.getItem(0) != shown);

			// With a one-second approval time an unanswered order is rejected almost at once;
			// finally restores 60 so the next order waits normally.
			server.setApprovalSeconds(1);
			try {
				WaintingApprovalActivity unanswered = waiting(main, "3");
				Host.waitFor("the rejection", () -> unanswered.isFinishing());
				Runs.back(unanswered, main);
				dialog(R.string.order_was_rejected).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			} finally {
				server.setApprovalSeconds(60);
			}

			WaintingApprovalActivity accepted = waiting(main, "4");
			// The voice message is sent before the acceptance, so it is already waiting when the
			// driving screen starts.
			ClientAPI.sendVoiceMessage(new SendVoiceMsgParams("4", me, Base64.getEncoder().encodeToString("voice".getBytes())));
			// Adding "" turns the numeric order id into the String that acceptOrder takes.
			ClientAPI.acceptOrder(main.order.orderId + "");
			Host.waitFor("the acceptance", () -> accepted.isFinishing());
			Runs.back(accepted, main);
			Intent driving = shadowOf(main).getNextStartedActivity();
			assertEquals(DrivingToClientActivity.class.getName(), driving.getComponent().getClassName());
			assertEquals("4", driving.getStringExtra(PassengerApplication.DRIVER_ID_EXTRA));
			// the message plays once, between the call tone and the end tone
			for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SOUND_MS));
			assertEquals(1, Collections.frequency(sounds, sound(main, R.raw.ptt_call)));
			assertEquals(1, Collections.frequency(sounds, sound(main, R.raw.ptt_call_end)));
		} finally {
			leave(main);
		}
	}

	/** Stops the order's polling and frees the taxi. */
	static void leave(MyMainActivity main) {
		main.app.stopOrderStatusThread();
		new CancelOrder().callServer(new OrderParams(main.app.getPassengerId(), main.order.orderId));
	}

	static DataSource sound(Context context, int raw) {
		// Builds the android.resource URI for a raw resource from its numeric id, matching the
		// data source the media player is given.
		return DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + raw);
	}

	@Test
	public void orderingSavesTheAddressesAndWaitsOrSaysTheTaxiIsBusy() throws Exception {
		MyMainActivity main = Runs.mainScreen(32.0835, 34.7705);
		// Another passenger books taxi 2 first, so the order below finds it busy; that booking is
		// cancelled in finally.
		Order other = (Order) new OrderTaxi().callServer(new OrderTaxiParams("another passenger", "2", 32.08, 34.77, "", ""));
		try {
			order(main, "2", "Dizengoff St 50");
			dialog(R.string.driver_not_available).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Once the busy taxi is dropped, the main screen shows 4 markers instead of 5.
			Host.waitFor("the taxis without the busy one", () -> main.taxisOverlay.size() == 4);
		} finally {
			new CancelOrder().callServer(new OrderParams("another passenger", other.orderId));
		}

		order(main, "1", "Dizengoff St 50");
		WaintingApprovalActivity waiting = Runs.next(main, WaintingApprovalActivity.class);
		try {
			assertEquals("Order no. " + main.order.orderId, ((TextView) waiting.findViewById(R.id.order_num)).getText().toString());
			// The cast makes assertEquals compare two ints.
			assertEquals(StubServer.MADE, (int) server.orderStatus(main.order.orderId));
			List<?> history = (List<?>) FileHandler.getObjectFromFile(main, "address");
			// The saved address history holds the destination first and then the pickup address.
			assertEquals("[Dizengoff St 50, Ben Yehuda St 14, Tel Aviv]", history.toString());
		} finally {
			leave(main);
		}
	}
}
