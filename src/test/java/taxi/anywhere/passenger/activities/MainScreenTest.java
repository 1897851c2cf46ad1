/*
 * Checks that the main screen, reached from the splash with the device placed in Tel Aviv, fills
 * its address box from reverse geocoding, shows five taxi markers and stores the latitude in the
 * app.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import taxi.stub.Host;

/** The main screen shows the passenger's address and the taxis around. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		Host.device();
	}

	@Test
	public void showsReverseGeocodedAddressAndOneMarkerPerNearbyTaxi() throws Exception {
		MyMainActivity main = Runs.mainScreen(32.0835, 34.7705);
		assertEquals("Ben Yehuda St 14, Tel Aviv", main.autoCompleteAddress.getText().toString());
		assertEquals(5, main.taxisOverlay.size());
		assertEquals(32.0835, main.app.lat, 1e-9);
	}
}
