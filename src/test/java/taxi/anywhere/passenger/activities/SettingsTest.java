/*
 * Tests the settings screen, which the main screen's button opens. Four buttons each start their
 * own screen, and two invite buttons share their text through a chooser. The profile form saves to
 * the stub server and shows the saved values when opened again. RidesTest also uses settings to
 * get its settings screen.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talteto.passenger.activities.AboutUsActivity;
import com.talteto.passenger.activities.EditProfileActivity;
import com.talteto.passenger.activities.FavoriteDriversActivity;
import com.talteto.passenger.activities.RideHistoryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import taxi.stub.Host;
import taxi.stub.StubServer;

/** The settings screen opens its screens and shares the invites; the profile form loads and saves. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.device();
	}

	static MySettingsActivity settings() throws Exception {
		// The settings screen is reached the way a user reaches it, from a main screen that
		// already shows its address and taxis.
		MyMainActivity main = Runs.mainScreen(32.0835, 34.7705);
		main.findViewById(R.id.settingsButton).performClick();
		return Runs.next(main, MySettingsActivity.class);
	}

	@Test
	public void buttonsOpenTheirScreensAndInvitesShareTheirTexts() throws Exception {
		MySettingsActivity settings = settings();
		settings.findViewById(R.id.btn_about_us).performClick();
		// Runs.next fails if the click started some other screen; the built screen itself is not
		// needed here.
		Runs.next(settings, AboutUsActivity.class);
		settings.findViewById(R.id.btn_my_profile).performClick();
		Runs.next(settings, EditProfileActivity.class);
		settings.findViewById(R.id.btn_favorite).performClick();
		Runs.next(settings, FavoriteDriversActivity.class);
		settings.findViewById(R.id.btn_ride_history).performClick();
		Runs.next(settings, RideHistoryActivity.class);

		int[] buttons = {R.id.btn_invite_taxi, R.id.btn_invite_friends};
		int[] texts = {R.string.invite_driver_message, R.string.invite_friends_message};
		// buttons[i] is paired with texts[i]: the driver invite shares invite_driver_message and
		// the friends invite shares invite_friends_message.
		for (int i = 0; i < 2; i++) {
			View button = settings.findViewById(buttons[i]);
			assertEquals(View.VISIBLE, button.getVisibility());
			button.performClick();
			Intent chooser = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser carries the actual ACTION_SEND intent in its EXTRA_INTENT extra.
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals(settings.getString(texts[i]), share.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void profileIsSavedToTheServerAndLoadedAgain() throws Exception {
		MySettingsActivity settings = settings();
		settings.findViewById(R.id.btn_my_profile).performClick();
		EditProfileActivity edit = Runs.next(settings, EditProfileActivity.class);
		// The form only becomes visible once the profile has loaded, so the test waits for it
		// before typing.
		Host.waitFor("the form", () -> edit.findViewById(R.id.mainFrame).getVisibility() == View.VISIBLE);
		((EditText) edit.findViewById(R.id.name)).setText("Ruth Levi");
		((EditText) edit.findViewById(R.id.phone)).setText("050-1234567");
		((EditText) edit.findViewById(R.id.email)).setText("ruth@example.org");
		// The close button saves the profile and finishes the screen.
		edit.findViewById(R.id.close_btn).performClick();

		assertTrue(edit.isFinishing());
		// The server keeps the profile as JSON with "Name" and "Phone" keys; the email is checked
		// only after the profile is loaded again.
		JSONObject saved = new JSONObject(server.clientProfile(((App) edit.getApplication()).getPassengerId()));
		assertEquals("Ruth Levi", saved.getString("Name"));
		assertEquals("050-1234567", saved.getString("Phone"));

		settings.findViewById(R.id.btn_my_profile).performClick();
		EditProfileActivity again = Runs.next(settings, EditProfileActivity.class);
		// Opening the form a second time loads the profile from the server, so the typed values
		// must come back.
		Host.waitFor("the saved profile", () -> again.findViewById(R.id.mainFrame).getVisibility() == View.VISIBLE);
		assertEquals("Ruth Levi", ((EditText) again.findViewById(R.id.name)).getText().toString());
		assertEquals("050-1234567", ((EditText) again.findViewById(R.id.phone)).getText().toString());
		assertEquals("ruth@example.org", ((EditText) again.findViewById(R.id.email)).getText().toString());
	}
}
