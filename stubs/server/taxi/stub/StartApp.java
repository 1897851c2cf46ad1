/*
 * The README's start example: starts the stub server, gives the device a GPS fix, launches the app
 * from its launcher activity under Robolectric, and prints what the main screen shows, with a
 * screenshot in target/main-screen.png. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package taxi.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talteto.passenger.overlays.MyOverlayItem;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import taxi.anywhere.passenger.activities.MySplashActivity;
import taxi.anywhere.passenger.activities.MyMainActivity;

/**
 * NATIVE graphics mode lets screen.draw below render real pixels for the screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Sets the media decoder and starts the JVM's one stub server, whose addresses ClientAPI
		// reads.
		StubServer server = Host.device();
		System.out.println("Stub server at " + server.apiBase());
		// Set before the splash is built, as Runs.mainScreen does, so the app finds a last known
		// fix when it starts.
		Host.locate(32.0835, 34.7705);

		Activity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
		// A one-element array lets the lambda hand back the intent it polled, which
		// getNextStartedActivity removes once returned.
		Intent[] next = new Intent[1];
		Host.waitFor("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// Built from the splash's own intent so the main screen gets whatever extras the splash
		// put in.
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class, next[0]).setup().get();
		// waitFor gives up after 300 rounds of 50 ms sleep, about 15 seconds, with an
		// AssertionError.
		Host.waitFor("the address and the taxis", () -> main.clientAddress != null && main.taxisOverlay.size() > 0);

		System.out.println("Main screen: " + main.getClass().getSimpleName());
		System.out.println("Address field: " + main.autoCompleteAddress.getText());
		System.out.println("Taxis on the map: " + main.taxisOverlay.size());
		for (int i = 0; i < main.taxisOverlay.size(); i++) {
			MyOverlayItem item = main.taxisOverlay.getItem(i);
			// E6 values are microdegrees, so 32083500 divided by 1e6 prints 32.0835.
			System.out.println("  taxi at " + item.getPoint().getLatitudeE6() / 1e6 + ", " + item.getPoint().getLongitudeE6() / 1e6);
		}

		View screen = main.getWindow().getDecorView();
		// Sized from the laid-out decor view; createBitmap throws if either size is zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
		// Host.restartServer can bring up a fresh server on the same port after this stop.
		server.stop();
	}
}
