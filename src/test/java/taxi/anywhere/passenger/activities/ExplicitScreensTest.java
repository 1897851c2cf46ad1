/*
 * Robolectric tests that build three screens straight from an explicit intent instead of reaching
 * them from the main screen: the driver invite, the driver picture and the push-code test screen.
 * Each test builds its activity with Robolectric, drives it with clicks and reads the results back
 * from Robolectric's shadows of the dialog, the SMS manager and the started intents. None of the
 * tests needs the stub server.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.activities.DriverImage;
import com.talteto.passenger.activities.InviteDriverActivity;
import com.talteto.passenger.activities.TestPushNotifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Screens Android starts by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class ExplicitScreensTest {

	@Test
	public void inviteSendsTheSmsToTheTypedNumberAndThanks() {
		InviteDriverActivity invite = Robolectric.buildActivity(InviteDriverActivity.class).setup().get();
		// RidesTest.tap finds the button by its label text, so this works without knowing the
		// button's view id.
		RidesTest.tap(invite, R.string.send);
		// With the number box still empty, Send shows the invalid-number dialog instead of sending
		// anything.
		assertEquals(invite.getString(R.string.invalid_num), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		((EditText) invite.findViewById(R.id.smsNumberBox)).setText("0501234567");
		RidesTest.tap(invite, R.string.send);
		// Robolectric's shadow of the default SmsManager records the last text message, so
		// destination and body can be read back without a device.
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0501234567", sms.getDestinationAddress());
		assertEquals(invite.getString(R.string.invite_driver_sms), sms.getText());
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(invite.getString(R.string.invite_thanks_title), shadowOf(thanks).getTitle());
		thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's handler may post work, so the main looper is run until idle before
		// checking that the screen finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(invite.isFinishing());
	}

	@Test
	public void driverImageShowsTheBitmapAtScreenWidth() {
		// A 300x400 bitmap makes the aspect ratio easy to check: on a 480-pixel-wide display the
		// expected height is 480 * 400 / 300 = 640, with the multiplication done first so integer
		// division loses nothing.
		Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriverImage.class).putExtra(PassengerApplication.DRIVER_IMAGE_EXTRA, picture);
		DriverImage screen = Robolectric.buildActivity(DriverImage.class, intent).setup().get();
		ImageView image = (ImageView) screen.findViewById(R.id.driverImage);
		int width = screen.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width * 400 / 300, image.getLayoutParams().height);
		// Only the view's height is scaled to the screen; the bitmap it shows keeps its own
		// 300-pixel width.
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void pushCodesTwoToFiveShowADialogAndOpenAppStartsTheMainScreenWithTheCode() {
		TestPushNotifications push = Robolectric.buildActivity(TestPushNotifications.class).setup().get();
		push.responseToPushCode(1);
		// Code 1 is the case that shows no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		for (int code = 2; code <= 5; code++) {
			push.responseToPushCode(code);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// The dialog's message names the code it was shown for, which tells each pass of the
			// loop apart.
			assertTrue(shadowOf(dialog).getMessage().toString().contains("message code - " + code));
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Confirming the dialog starts the main screen; the -1 default makes a missing "code"
			// extra fail the check.
			Intent main = shadowOf(push).getNextStartedActivity();
			assertEquals(MyMainActivity.class.getName(), main.getComponent().getClassName());
			assertEquals(code, main.getIntExtra("code", -1));
		}
	}
}
