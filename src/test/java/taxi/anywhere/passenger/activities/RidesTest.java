/*
 * Tests ride history, rating a driver and favorite drivers, all opened from the settings screen.
 * setUp reaches the settings screen through the main screen while the stub server runs, and keeps
 * the server, the app and the settings screen for the tests. ride creates a completed ride
 * straight through the API, so the history has something to list. open, rateFromHistory and tap
 * then drive the screens, and favorites reads the file the favorite star writes.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.activities.DriverRatingActivity;
import com.talteto.passenger.activities.FavoriteDriversActivity;
import com.talteto.passenger.activities.RateDriverActivity;
import com.talteto.passenger.activities.RideHistoryActivity;
import com.talteto.passenger.api.ClientAPI;
import com.talteto.passenger.api.DoneOrder;
import com.talteto.passenger.api.OrderTaxi;
import com.talteto.passenger.models.DriverProfile;
import com.talteto.passenger.models.FileHandler;
import com.talteto.passenger.models.ImagesQue;
import com.talteto.passenger.models.ModelsTest;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.out.DriverParams;
import com.talteto.passenger.models.out.OrderParams;
import com.talteto.passenger.models.out.OrderTaxiParams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import taxi.stub.Host;
import taxi.stub.StubServer;

/** Ride history, rating a driver and favorite drivers, reached from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RidesTest {
	StubServer server;
	/**
	 * The application is cast to the test App type, which gives access to the passenger id.
	 */
	App app;
	MySettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		server = Host.device();
		settings = SettingsTest.settings();
		app = (App) settings.getApplication();
	}

	/** A ride the passenger made and completed with this taxi. */
	void ride(String taxiId) {
		// The ride is booked and then marked done straight through the API, with the addresses
		// that the history row is later checked against.
		Order order = (Order) new OrderTaxi().callServer(new OrderTaxiParams(app.getPassengerId(), taxiId, 32.0835, 34.7705, "Ben Yehuda St 14, Tel Aviv", "Allenby St 99"));
		new DoneOrder().callServer(new OrderParams(app.getPassengerId(), order.orderId));
	}

	<T extends Activity> T open(int button, Class<T> screen) throws Exception {
		settings.findViewById(button).performClick();
		// Runs.next fails unless the click started exactly this screen class, and returns the
		// built screen.
		return Runs.next(settings, screen);
	}

	/** The rate screen that a tap on the newest ride in the history opens. */
	RateDriverActivity rateFromHistory() throws Exception {
		RideHistoryActivity history = open(R.id.btn_ride_history, RideHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.historyList);
		Host.waitFor("the rides", () -> list.getChildCount() > 0);
		// Row 0 is the newest ride, because the history lists the newest first.
		shadowOf(list).performItemClick(0);
		return Runs.next(history, RateDriverActivity.class);
	}

	/** Taps the button labelled with this text. */
	static void tap(Activity screen, int text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, and
		// the first match is clicked. If no view matches, get(0) throws.
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@SuppressWarnings("unchecked")
	ArrayList<DriverProfile> favorites() {
		// Reads back the list that the favorite star saves under the file name "favorites".
		return (ArrayList<DriverProfile>) FileHandler.getObjectFromFile(app, "favorites");
	}

	@Test
	public void historyListsTheRidesAndATapOpensTheRateScreenForThatDriver() throws Exception {
		RideHistoryActivity none = open(R.id.btn_ride_history, RideHistoryActivity.class);
		// With no rides yet the history shows the empty view; this screen shares its id with the
		// favorites screen.
		Host.waitFor("the empty view", () -> none.findViewById(R.id.noFavoriteDrivers).getVisibility() == View.VISIBLE);

		ride("2");
		RideHistoryActivity history = open(R.id.btn_ride_history, RideHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.historyList);
		Host.waitFor("the rides", () -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("Moshe Levi", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Ben Yehuda St 14, Tel Aviv", ((TextView) row.findViewById(R.id.origin)).getText().toString());
		assertEquals("Allenby St 99", ((TextView) row.findViewById(R.id.dest)).getText().toString());
		// The ride was made just now, so its row carries today's date in "MMMM dd, yyyy" form.
		assertEquals(DateFormat.format("MMMM dd, yyyy", new Date()).toString(), ((TextView) row.findViewById(R.id.date)).getText().toString());

		shadowOf(list).performItemClick(0);
		RateDriverActivity rate = Runs.next(history, RateDriverActivity.class);
		assertEquals("Moshe Levi", ((TextView) rate.findViewById(R.id.driverName)).getText().toString());
		assertEquals("2", ((DriverProfile) rate.getIntent().getSerializableExtra(PassengerApplication.DRIVER_PROFILE_EXTRA)).taxiId);
	}

	@Test
	public void starsAndFeedbackRateTheDriverAndTheFavoriteStarKeepsTheFile() throws Exception {
		ride("5");
		try {
			RateDriverActivity rate = rateFromHistory();
			int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
			for (int i = 0; i < stars.length; i++)
				assertEquals("star " + (i + 1), i < 4, ((CheckBox) rate.findViewById(stars[i])).isChecked());
			((EditText) rate.findViewById(R.id.feedbackBox)).setText("Great ride");
			rate.findViewById(R.id.starFavorite).performClick();
			rate.findViewById(R.id.phone_number).performClick();
			// Tapping the phone number starts an activity whose data is the driver's tel: URI.
			assertEquals("tel:+972-50-1110005", shadowOf(rate).getNextStartedActivity().getDataString());
			tap(rate, R.string.ratings);
			// The ratings button must start the DriverRatingActivity screen; Runs.next asserts
			// that.
			Runs.next(rate, DriverRatingActivity.class);
			tap(rate, R.string.done);
			Host.waitFor("the rating", () -> server.taxiRating("5") > 0);
			// Done sends the four checked stars, so the server's rating for taxi 5 becomes 4.0.
			assertEquals(4.0, server.taxiRating("5"), 0);
			assertTrue(ClientAPI.getDriverRating(new DriverParams(app.getPassengerId(), "5")).contains("Great ride"));
			assertEquals("5", favorites().get(0).taxiId);

			RateDriverActivity again = rateFromHistory();
			CheckBox star = (CheckBox) again.findViewById(R.id.starFavorite);
			assertTrue(star.isChecked());
			// Tapping the first star leaves a one-star rating. The server then averages 4 and 1 to
			// 2.5, and tapping the favorite star again takes the driver off the favorites list.
			again.findViewById(R.id.star1).performClick();
			star.performClick();
			tap(again, R.string.done);
			Host.waitFor("the one-star rating", () -> server.taxiRating("5") == 2.5);
			assertTrue(favorites().isEmpty());
		} finally {
			server.stop();
			Host.restartServer();
		}
	}

	@Test
	public void starredDriversAreListedWithTheirPicturesAndALongPressDeletesThem() throws Exception {
		FavoriteDriversActivity none = open(R.id.btn_favorite, FavoriteDriversActivity.class);
		// Unlike the history, the empty favorites view is visible at once, with no wait.
		assertEquals(View.VISIBLE, none.findViewById(R.id.noFavoriteDrivers).getVisibility());

		ride("3");
		RateDriverActivity rate = rateFromHistory();
		rate.findViewById(R.id.starFavorite).performClick();
		tap(rate, R.string.close);

		// The driver's picture URL is the server's image prefix followed by the file name.
		String picture = server.imagePrefix() + "taxi3.png";
		FavoriteDriversActivity favorite = open(R.id.btn_favorite, FavoriteDriversActivity.class);
		ListView list = (ListView) favorite.findViewById(R.id.favoriteList);
		Host.waitFor("the row", () -> list.getChildCount() > 0);
		ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.driver_pic);
		// The test waits until the picture is both shown in the row and saved to the file cache.
		Host.waitFor("the picture", () -> ModelsTest.shown(image) && ImagesQue.loadFromFile(app, picture) != null);
		assertEquals("Sara Mizrahi", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

		favorite = open(R.id.btn_favorite, FavoriteDriversActivity.class);
		ListView cached = (ListView) favorite.findViewById(R.id.favoriteList);
		shadowOf(Looper.getMainLooper()).idle();
		// When the screen opens a second time, one idle is enough to show the bitmap, because it
		// now comes from the cached file.
		assertTrue(((ImageView) cached.getChildAt(0).findViewById(R.id.driver_pic)).getDrawable() instanceof BitmapDrawable);

		shadowOf(cached).performItemClick(0);
		assertEquals("3", ((DriverProfile) Runs.next(favorite, RateDriverActivity.class).getIntent()
				.getSerializableExtra(PassengerApplication.DRIVER_PROFILE_EXTRA)).taxiId);
		// A long press as the finger gives it: down, held past the long-press time, up. It opens no screen.
		View row = cached.getChildAt(0);
		// The touch point is the middle of the first row, given in the list's own coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		cached.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the tap timeout plus the long-press timeout lets the long press fire before
		// the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
		cached.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// A long press must not be handled as a tap, so no rate screen is started.
		assertNull(shadowOf(favorite).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the delete empties both the list on screen and the favorites file.
		assertEquals(0, cached.getAdapter().getCount());
		assertTrue(favorites().isEmpty());
	}
}
