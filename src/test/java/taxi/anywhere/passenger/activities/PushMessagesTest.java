/*
 * Tests push messages by sending them as a GCM broadcast and running the push service that the
 * broadcast starts. Each test then checks which notification, if any, the message left; that
 * depends on the message code and on whether the main screen is absent, showing or paused. push
 * clears all notifications before each message, so a null result means that message posted none.
 * Every message also sends a NEW_PUSH_INTENT broadcast, and the test counts those broadcasts at
 * the end.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talteto.passenger.GcmIntentService;
import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.activities.DrivingToClientActivity;
import com.talteto.passenger.activities.NewsActivity;
import com.talteto.passenger.activities.NotificationsHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import taxi.stub.Host;

/** Push messages wake the order screens and notify as the code and the passenger's state say. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

	@Before
	public void setUp() throws Exception {
		Host.device();
	}

	@Test
	public void notifiesAsTheCodeAndTheStateSayAndOpensTheScreenForEach() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no screen open yet, code 3 leaves no notification, while code 2 leaves one that
		// opens the main screen.
		assertNull(push("3", ""));
		assertNotification(push("2", ""), app.getString(R.string.push_message2), MyMainActivity.class);

		// The main screen is built from the splash and kept as a controller so that it can be
		// paused later.
		ActivityController<MyMainActivity> screen = DrivingToClientTest.screen(
				Robolectric.buildActivity(MySplashActivity.class).setup().get(), MyMainActivity.class);
		assertNotification(push("7", "New cars in town"), "New cars in town", NewsActivity.class);
		// While the main screen is resumed, code 2 leaves no notification, whereas code 7 still
		// does and opens the news screen.
		assertNull(push("2", "Your order was accepted"));

		// Pausing the main screen gives the state in which codes 6 and 4 notify.
		screen.pause();
		assertNull(push("3", ""));
		assertNotification(push("6", ""), app.getString(R.string.push_message6), DrivingToClientActivity.class);
		Notification waiting = push("4", "Still waiting?");
		assertNotification(waiting, "Still waiting?", MyMainActivity.class);
		// its sound is one of the app's own
		assertEquals(R.raw.beepbeep, app.getResources().getIdentifier(waiting.sound.getLastPathSegment(), "raw", waiting.sound.getAuthority()));
		assertNull(push("9", ""));
		int woken = 0;
		for (Intent sent : shadowOf((Application) app).getBroadcastIntents())
			if (PassengerApplication.NEW_PUSH_INTENT.equals(sent.getAction())) woken++;
		// Eight push calls were made above, and each one must have sent exactly one
		// NEW_PUSH_INTENT broadcast.
		assertEquals(8, woken);
	}

	static void assertNotification(Notification notification, String text, Class<?> opens) {
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(opens.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** The push service delivers a message as GCM does; returns the notification it left, or null. */
	static Notification push(String code, String message) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first means getNotification below can only return a notification left by this
		// message.
		notifications.cancelAll();
		// The receiver only starts the service; Robolectric records the start, so the test builds
		// and runs that service itself.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("MessageCode", code).putExtra("Msg", message));
		Intent[] service = new Intent[1];
		Host.waitFor("the push service", () -> (service[0] = shadowOf(app).getNextStartedService()) != null);
		// Start flags 0 and start id 1 deliver the recorded intent once, as one start command.
		Robolectric.buildService(GcmIntentService.class, service[0]).create().startCommand(0, 1);
		// The test treats the release of the latest wake lock as the sign that the service has
		// finished the message.
		Host.waitFor("the push handled", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		return shadowOf(notifications).getNotification(NotificationsHandler.NOTIFICATION_ID);
	}
}
