package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

import taxi.stub.Host;

/**
 * Runs the app as the user does: from the launcher to the main screen, and from screen to screen
 * through the intents the app itself starts.
 */
class Runs {

	/** The main screen that the splash opens, once it shows its address and taxis. */
	static MyMainActivity mainScreen(double lat, double lon) throws Exception {
		Host.locate(lat, lon);
		MyMainActivity main = start();
		Host.waitFor("the address and the taxis", () -> main.clientAddress != null && main.taxisOverlay.size() > 0);
		return main;
	}

	/** The main screen that the launcher's splash opens. */
	static MyMainActivity start() throws Exception {
		return next(Robolectric.buildActivity(MySplashActivity.class).setup().get(), MyMainActivity.class);
	}

	/** Waits for the screen that `from` starts next, and starts it. */
	static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		Intent[] intent = new Intent[1];
		Host.waitFor(screen.getSimpleName(), () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent[0]).setup().get();
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	static void back(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
