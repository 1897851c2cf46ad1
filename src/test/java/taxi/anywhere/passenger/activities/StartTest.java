/*
 * Tests the splash screen's start-up: how it syncs the push id in the "registration_settings"
 * preferences with the server, that it stores the server's image prefix, and the unread-message
 * count it passes on. A third test checks that the main screen still opens, with its map and
 * address box, when the server is down.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.android.maps.MapView;
import com.talteto.passenger.MyAutoCompleteTextView;
import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.api.ClientAPI;
import com.talteto.passenger.models.out.SetPushIdParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import taxi.stub.Host;
import taxi.stub.StubServer;

/** The splash connects, syncs the push id and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	StubServer server;
	App app;
	SharedPreferences registration;

	@Before
	public void setUp() throws Exception {
		server = Host.device();
		app = (App) RuntimeEnvironment.getApplication();
		registration = app.getSharedPreferences("registration_settings", 0);
	}

	@Test
	public void localPushIdThatDiffersIsSentAndImagesPrefixStored() throws Exception {
		ClientAPI.setPushId(new SetPushIdParams(app.getPassengerId(), "server-id"));
		// The server holds "server-id" and the device holds "local-id"; because they differ, the
		// splash must send the local one.
		registration.edit().putString("registration id", "local-id").commit();

		MyMainActivity main = Runs.start();

		assertEquals("local-id", server.pushId(app.getPassengerId()));
		// The "already sent id" flag records that the local id reached the server.
		assertTrue(registration.getBoolean("already sent id", false));
		assertEquals(server.imagePrefix(), app.getImagesUrl());
		// The -1 default makes a missing unread-count extra fail the check.
		assertEquals(3, main.getIntent().getIntExtra(PassengerApplication.UNREAD_MESSAGES_EXTRA, -1));
	}

	@Test
	public void withoutLocalIdTheDeviceRegistersAndSendsTheNewId() throws Exception {
		Runs.start();
		// No registration id is stored at first; the test waits until the device's registration
		// saves one, which must then be the id the server received.
		Host.waitFor("the registration", () -> !registration.getString("registration id", "").isEmpty());
		assertEquals(registration.getString("registration id", ""), server.pushId(app.getPassengerId()));
		assertTrue(registration.getBoolean("already sent id", false));
	}

	@Test
	public void withoutServerTheMainScreenStillOpens() throws Exception {
		server.stop();
		try {
			MyMainActivity main = Runs.start();
			assertTrue(main.findViewById(R.id.mapView) instanceof MapView);
			assertTrue(main.findViewById(R.id.autoCompleteAddress) instanceof MyAutoCompleteTextView);
			// Without the server no image prefix is fetched, so the app's images URL stays null.
			assertEquals(null, app.getImagesUrl());
		} finally {
			Host.restartServer();
		}
	}
}
