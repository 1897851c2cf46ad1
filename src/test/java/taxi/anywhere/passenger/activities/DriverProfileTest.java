/*
 * Drives a taxi's profile screen. A marker is tapped on the main map, and the test checks the
 * driver's details, car, languages, stars and picture. From the profile it opens the order form,
 * and through the feedback button the ratings list, or the empty view for a taxi with no ratings.
 * A last test stops the server and checks that a profile that fails to load shows a no-connection
 * dialog only while its screen is still open.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.activities.DriverProfileActivity;
import com.talteto.passenger.activities.DriverRatingActivity;
import com.talteto.passenger.activities.MakeOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import taxi.stub.Host;

/** A tapped taxi's profile, its ratings, and ordering it. */
@RunWith(RobolectricTestRunner.class)
public class DriverProfileTest {

	@Before
	public void setUp() throws Exception {
		Host.device();
	}

	/** Taps the markers in turn until the given taxi is tapped, and waits for its profile. */
	static DriverProfileActivity profile(MyMainActivity main, String taxiId) throws Exception {
		// Markers are tapped from index 0 upward until the app's current taxi has the wanted id,
		// e.g. for taxi "5" it goes on until that marker's tap selects it.
		int i = 0;
		do {
			// Clearing before each tap leaves only the last tap's started activity, so `Runs.next`
			// gets the wanted taxi's profile.
			shadowOf(main).clearNextStartedActivities();
			main.taxisOverlay.onTap(i++);
		} while (!main.app.currentTaxi.taxiId.equals(taxiId));
		DriverProfileActivity profile = Runs.next(main, DriverProfileActivity.class);
		// The main frame becomes visible once the profile has loaded.
		Host.waitFor("the profile", () -> profile.findViewById(R.id.mainFrame).getVisibility() == View.VISIBLE);
		return profile;
	}

	/** "Order this taxi" on the profile: the main screen opens the order form. */
	static MakeOrder orderForm(MyMainActivity main, DriverProfileActivity profile) throws Exception {
		// The order button is taken as the last child of the container that holds the feedback
		// button.
		ViewGroup buttons = (ViewGroup) profile.findViewById(R.id.feedbackButton).getParent();
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		// The profile closes, and the main screen is the one that starts the order form.
		Runs.back(profile, main);
		return Runs.next(main, MakeOrder.class);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int image(View parent, int id) {
		// Returns the resource id the image's drawable was created from, so stars and icons can be
		// compared with drawable resources.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tappedTaxiShowsItsProfileAndOrderingOpensTheOrderForm() throws Exception {
		MyMainActivity main = Runs.mainScreen(32.0835, 34.7705);
		DriverProfileActivity profile = profile(main, "1");
		View screen = profile.getWindow().getDecorView();
		assertEquals("Avi Cohen", text(screen, R.id.driver_name));
		assertEquals("+972-50-1110001", text(screen, R.id.phone_number));
		assertEquals("Standard\n4 seats", text(screen, R.id.carType));
		assertEquals(R.drawable.car_icon_normal, image(screen, R.id.carIcon));
		assertEquals("English, Hebrew", text(screen, R.id.languages));
		assertEquals(R.drawable.client_driver_profile_green_star, image(screen, R.id.star4));
		assertEquals(R.drawable.client_driver_profile_gray_star, image(screen, R.id.star5));
		// The driver's picture is a decoded bitmap 64 pixels wide.
		assertEquals(64, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.driver_pic)).getDrawable()).getBitmap().getWidth());

		MakeOrder form = orderForm(main, profile);
		assertEquals("Ben Yehuda St 14, Tel Aviv", text(form.getWindow().getDecorView(), R.id.client_order_pickup_address));
	}

	@Test
	public void feedbackListsTheDriversRatingsOrSaysThereAreNone() throws Exception {
		MyMainActivity main = Runs.mainScreen(32.0835, 34.7705);
		DriverProfileActivity profile = profile(main, "1");
		profile.findViewById(R.id.feedbackButton).performClick();
		DriverRatingActivity ratings = Runs.next(profile, DriverRatingActivity.class);
		ListView list = (ListView) ratings.findViewById(R.id.ratingList);
		// The stub has two ratings for taxi 1, one row each.
		Host.waitFor("the ratings", () -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		assertEquals("Dana", text(row, R.id.name));
		assertEquals("Friendly and quick", text(row, R.id.comment));
		assertTrue(text(row, R.id.date).startsWith("March"));
		assertEquals(R.drawable.client_driver_profile_green_star, image(row, R.id.star5));
		row = list.getChildAt(1);
		assertEquals("Anonymous", text(row, R.id.name));
		assertEquals("OK ride", text(row, R.id.comment));
		assertTrue(text(row, R.id.date).startsWith("April"));
		assertEquals(R.drawable.client_driver_profile_green_star, image(row, R.id.star4));
		assertEquals(R.drawable.client_driver_profile_gray_star, image(row, R.id.star5));

		// Taxi 5 has no ratings, so the list stays empty and the empty view is shown instead.
		DriverProfileActivity none = profile(main, "5");
		none.findViewById(R.id.feedbackButton).performClick();
		DriverRatingActivity empty = Runs.next(none, DriverRatingActivity.class);
		Host.waitFor("the empty view", () -> empty.findViewById(R.id.noRatings).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) empty.findViewById(R.id.ratingList)).getChildCount());
	}

	@Test
	public void aProfileThatCannotBeLoadedSaysSoUnlessTheScreenWasLeft() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriverProfileActivity.class).putExtra(PassengerApplication.DRIVER_ID_EXTRA, "1");
		// With the server stopped, every profile load fails.
		Host.server().stop();
		try {
			// This screen stays open, so its failed load must show the no-connection dialog.
			Robolectric.buildActivity(DriverProfileActivity.class, intent).setup();
			OrderTaxiTest.dialog(R.string.no_connection);
			// This screen is finished at once. Forty rounds of draining the looper with a 50 ms
			// sleep give its failed load about two seconds to come back, and the count shows it
			// added no dialog.
			Robolectric.buildActivity(DriverProfileActivity.class, intent).setup().get().finish();
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals(1, ShadowDialog.getShownDialogs().size());
		} finally {
			// The server is restarted even if an assertion failed, so later tests have it.
			Host.restartServer();
		}
	}
}
