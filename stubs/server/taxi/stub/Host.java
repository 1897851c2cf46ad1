/*
 * TEST / RUN STAND-IN: the host's part when the app runs under Robolectric. One stub server for
 * the JVM with the app's addresses pointed at it, the device's media decoder (every sound is known)
 * and its GPS (a fix at a given point). The device's geocoding service is DeviceGeocoder.
 */
package taxi.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Host {
	public static final int SOUND_MS = 200;
	private static StubServer server;

	/** Starts the JVM's one stub server on first use; ClientAPI reads its addresses once. */
	public static synchronized StubServer server() throws IOException {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("passenger.api.url", server.apiBase());
			System.setProperty("passenger.maps.url", server.mapsBase());
		}
		return server;
	}

	/** Starts a fresh server on the same port, after a run that stopped it. */
	public static synchronized StubServer restartServer() throws IOException {
		server = StubServer.start(server.port());
		return server;
	}

	/** Sets up the device for one run: the media decoder, and the server. */
	public static StubServer device() throws IOException {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
		return server();
	}

	/** Runs the main looper, as the device does, until the app's threads have brought cond about. */
	public static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The GPS's last fix. */
	public static void locate(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}
}
