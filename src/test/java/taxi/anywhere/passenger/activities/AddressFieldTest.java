/*
 * Checks the main screen's address field. It starts with the passenger's address and offers a
 * dropdown of past addresses read from a saved file. Picking an entry or pressing Enter on typed
 * text moves the passenger's point, and the nearby taxis on the map follow. Enter on an empty
 * field leaves the point where it was.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.talteto.passenger.MyAutoCompleteTextView;
import com.talteto.passenger.models.FileHandler;
import com.talteto.passenger.models.MyAddress;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import taxi.stub.Host;

/** The address field shows the passenger's address; a pick or Enter moves the passenger. */
@RunWith(RobolectricTestRunner.class)
public class AddressFieldTest {

	@Before
	public void setUp() throws Exception {
		Host.device();
	}

	/**
	 * Sends both key-down and key-up so the field sees a whole Enter press.
	 */
	static void enter(MyAutoCompleteTextView field) {
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void historyPickAndEnterMoveThePassengerAndTheTaxisFollow() throws Exception {
		// an earlier order left a far-away address in the history
		ArrayList<MyAddress> history = new ArrayList<MyAddress>();
		history.add(new MyAddress("Far St 1, Haifa", 32.8, 35.0));
		// The history is written to the "address" file before the main screen starts, so the
		// dropdown finds it.
		FileHandler.createObjectFile(RuntimeEnvironment.getApplication(), "address", history);
		MyMainActivity main = Runs.mainScreen(32.0835, 34.7705);
		MyAutoCompleteTextView field = main.autoCompleteAddress;
		// The field first shows the address found for the start point.
		assertEquals("Ben Yehuda St 14, Tel Aviv", field.getText().toString());

		field.performClick();
		// The dropdown's list is reached through the field's private `mPopup` field by reflection.
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
		// One row, for the single saved address.
		Host.waitFor("the history shown", () -> list.getChildCount() == 1);
		shadowOf(list).performItemClick(0);
		assertEquals("Far St 1, Haifa", field.getText().toString());
		// Picking the entry moves the passenger to that entry's coordinates.
		assertEquals(32.8, main.app.lat, 1e-9);
		Host.waitFor("no taxis near Haifa", () -> main.taxisOverlay.size() == 0);

		field.setText("Allenby St");
		enter(field);
		// Exact equality waits until the geocoded point for the typed text has been applied.
		Host.waitFor("the geocoded point", () -> main.app.lat == 32.068);
		assertEquals(34.77, main.app.lon, 1e-9);
		assertEquals("Allenby St", main.clientAddress);
		Host.waitFor("taxis near Allenby St", () -> main.taxisOverlay.size() == 5);

		// Enter on an empty field must not move the passenger or change the text.
		field.setText("");
		enter(field);
		Host.waitFor("idle", () -> true);
		assertEquals(32.068, main.app.lat, 1e-9);
		assertEquals("", field.getText().toString());
	}
}
