/*
 * Runs a whole ride after the driver accepts. The order is placed through the map, the profile and
 * the order form. After acceptance the waiting screen closes and the driving screen shows the
 * distance and a falling ETA. The test records and sends a voice message, plays the taxi's reply
 * twice and rotates to wave. It then minimizes back to the map and ends the ride. `setUp` fakes
 * the media decoder and the microphone. `freeTheTaxi` cancels any order left open. The static
 * helpers (`screen`, `tap`, `playUntil`, `seconds`) are shared with `ActiveOrderTest`.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.activities.DriverProfileActivity;
import com.talteto.passenger.activities.DrivingToClientActivity;
import com.talteto.passenger.activities.MakeOrder;
import com.talteto.passenger.activities.WaintingApprovalActivity;
import com.talteto.passenger.api.CancelOrder;
import com.talteto.passenger.api.ClientAPI;
import com.talteto.passenger.api.GetActiveOrder;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.out.OrderParams;
import com.talteto.passenger.models.out.SendVoiceMsgParams;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.util.DataSource;

import taxi.stub.Host;
import taxi.stub.StubServer;

/** The taxi accepts; the passenger follows it, talks with it, waves, minimizes and ends the ride. */
@RunWith(RobolectricTestRunner.class)
public class DrivingToClientTest {
	/** Voice messages the device's decoder opened: sounds open by resource, voice messages from a file. */
	static int voicePlays;

	/** The device: media decoder, and a microphone that gives a steady tone at its own pace. */
	@Before
	public void setUp() throws Exception {
		Host.device();
		voicePlays = 0;
		// Each file-descriptor data source raises the counter, and the counter goes into the
		// returned key, so every play gets a distinct key, e.g. "1@..." then "2@...".
		DataSource.setFileDescriptorTransform((fd, offset) -> ++voicePlays + "@" + fd + offset);
		// Every microphone read sleeps 20 ms, then fills the requested bytes with one constant
		// value and reports them all read. A recording therefore grows with the time the button is
		// held.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				try { Thread.sleep(20); } catch (InterruptedException e) { }
				Arrays.fill(buffer, offset, offset + size, (byte) 0x40);
				return size;
			}
		});
	}

	/** Leaves the taxi free for the next test, however this one ended. */
	@After
	public void freeTheTaxi() {
		// The server is asked for this passenger's open order, and it is cancelled only if there
		// is one.
		String me = ((PassengerApplication) RuntimeEnvironment.getApplication()).getPassengerId();
		Order open = (Order) new GetActiveOrder().callServer(me);
		if (open != null) new CancelOrder().callServer(new OrderParams(me, open.orderId));
	}

	@Test
	public void followsTheTaxiTalksWavesMinimizesAndEnds() throws Exception {
		StubServer stub = Host.server();
		MyMainActivity main = Runs.mainScreen(32.0835, 34.7705);
		ActivityController<WaintingApprovalActivity> waitingScreen = waitingScreen(main);
		WaintingApprovalActivity waiting = waitingScreen.get();
		String taxi = main.app.currentTaxi.taxiId;
		// `sent` is the count of messages already held for this taxi, so the new recording is
		// found at that index.
		int order = main.order.orderId, sent = stub.voiceMessagesTo(taxi).size();

		ClientAPI.acceptOrder("" + order);
		// The waiting screen is paused before the push. Even so, it must finish within 5 seconds
		// of the push.
		waitingScreen.pause();
		long pushed = System.currentTimeMillis();
		assertNull(PushMessagesTest.push("2", ""));
		Host.waitFor("the accepted order", waiting::isFinishing);
		assertTrue("polled at once", System.currentTimeMillis() - pushed < 5000);
		Runs.back(waiting, main);
		ActivityController<DrivingToClientActivity> screen = screen(main, DrivingToClientActivity.class);
		DrivingToClientActivity driving = screen.get();
		TextView distance = driving.findViewById(R.id.distance), eta = driving.findViewById(R.id.ridingTime);
		Host.waitFor("the distance and the ETA", () -> distance.length() > 0 && seconds(eta) > 60);
		assertEquals("611 m", distance.getText() + " " + ((TextView) driving.findViewById(R.id.kilometer)).getText());
		int first = seconds(eta);
		// The first ETA shown is at most 73 seconds.
		assertTrue("ETA from the stub", first <= 73);
		Host.waitFor("the countdown", () -> seconds(eta) < first);

		View talk = driving.findViewById(R.id.talk_icon);
		// A short press plays the start tone. The next press is held 300 ms before release, long
		// enough for a recording that is sent to the stub.
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		// A condition that already holds makes this one round of letting a sound play to its end.
		playUntil("the start tone", () -> true);
		touch(talk, MotionEvent.ACTION_DOWN);
		playUntil("the start tone", () -> true);
		Thread.sleep(300);
		touch(talk, MotionEvent.ACTION_UP);
		Host.waitFor("the recording at the stub", () -> stub.voiceMessagesTo(taxi).size() > sent);
		assertEquals(sent + 1, stub.voiceMessagesTo(taxi).size());
		byte[] wav = Base64.getDecoder().decode(stub.voiceMessagesTo(taxi).get(sent));
		// A WAV file has "RIFF" at bytes 0-3 and "WAVE" at bytes 8-11.
		assertEquals("RIFF WAVE", new String(wav, 0, 4) + " " + new String(wav, 8, 4));
		// Bytes 40-43 hold the little-endian data size, which must equal the file length minus the
		// 44-byte header.
		assertEquals(wav.length - 44, ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		assertTrue(wav.length > 1000);

		// The passenger's own recording is sent back as the taxi's message.
		ClientAPI.sendVoiceMessage(new SendVoiceMsgParams(taxi, main.app.getPassengerId(), stub.voiceMessagesTo(taxi).get(sent)));
		assertNull(PushMessagesTest.push("6", ""));
		playUntil("the taxi's message", () -> voicePlays == 1);
		driving.findViewById(R.id.repeatButton).performClick();
		playUntil("the message again", () -> voicePlays == 2);

		// In landscape the driving screen shows the blinking image and reports one wave to the
		// stub for this order.
		RuntimeEnvironment.setQualifiers("+land");
		screen.configurationChange();
		assertNotNull(driving.findViewById(R.id.blinkImage));
		assertEquals(1, stub.wavingCount(order));
		RuntimeEnvironment.setQualifiers("+port");
		screen.configurationChange();

		// Minimizing returns to the map, where only the ordered taxi is shown. Its latitude in E6
		// units, 32089000, is 32.089 degrees.
		tap(driving, R.string.minimize);
		Runs.back(driving, main);
		Host.waitFor("the ordered taxi alone on the map", () -> main.taxisOverlay.size() == 1);
		assertEquals(32089000, main.taxisOverlay.getItem(0).getPoint().getLatitudeE6());
		// Tapping that marker opens the driving screen again, where the ride is ended.
		main.taxisOverlay.onTap(0);
		driving = screen(main, DrivingToClientActivity.class).get();
		tap(driving, R.string.done);
		Runs.back(driving, main);
		Host.waitFor("the free taxis again", () -> main.taxisOverlay.size() == 5);
		assertEquals(StubServer.COMPLETED, (int) stub.orderStatus(order));
	}

	/** The waiting screen, reached as the passenger does: tap the nearest taxi, order it from its profile. */
	static ActivityController<WaintingApprovalActivity> waitingScreen(MyMainActivity main) throws Exception {
		// Taps the first marker, orders that taxi from its profile and sends the form. Each screen
		// closes back to the main screen, which then starts the next one.
		main.taxisOverlay.onTap(0);
		DriverProfileActivity profile = Runs.next(main, DriverProfileActivity.class);
		tap(profile, R.string.order_taxi);
		Runs.back(profile, main);
		MakeOrder form = Runs.next(main, MakeOrder.class);
		form.findViewById(R.id.client_order_button).performClick();
		Runs.back(form, main);
		return screen(main, WaintingApprovalActivity.class);
	}

	/** Like Runs.next, keeping the controller for rotations. */
	static <T extends Activity> ActivityController<T> screen(Activity from, Class<T> screen) throws Exception {
		// A one-element array lets the lambda hand the started intent back to this method.
		Intent[] intent = new Intent[1];
		Host.waitFor(screen.getSimpleName(), () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), intent[0].getComponent().getClassName());
		// `setup()` takes the activity through create, start and resume, and the controller is
		// kept so the test can rotate it.
		return Robolectric.buildActivity(screen, intent[0]).setup();
	}

	/** Taps the button that shows this text, once it is shown. */
	static void tap(Activity screen, int text) throws InterruptedException {
		ArrayList<View> found = new ArrayList<View>();
		Host.waitFor(screen.getString(text), () -> {
			// Views are matched by their shown text, and the first match found is the one tapped.
			screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
		found.get(0).performClick();
	}

	/** Lets sounds play to their end, one after another, until cond holds. */
	static void playUntil(String what, BooleanSupplier cond) throws InterruptedException {
		Host.waitFor(what, () -> {
			// Each check advances the main looper by one sound's length, so a sound started
			// earlier completes before the condition is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SOUND_MS));
			return cond.getAsBoolean();
		});
	}

	static int seconds(TextView time) {
		String[] t = time.getText().toString().split(":");
		// "m:ss" text becomes seconds, e.g. "4:05" gives 4*60+5 = 245. Text with no colon, such as
		// an empty view, gives 0.
		return t.length < 2 ? 0 : Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	static void touch(View view, int action) {
		// The event has zero times, position and meta state, which is enough for the talk button's
		// press and release.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}
}
