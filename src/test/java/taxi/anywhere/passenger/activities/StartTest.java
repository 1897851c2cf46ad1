package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.maps.MapView;
import com.talteto.passenger.MyAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashWithoutServerOpensMainScreen() throws Exception {
		System.setProperty("passenger.api.url", "http://127.0.0.1:1/Client");
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MyMainActivity.class.getName(), next.getComponent().getClassName());
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.mapView) instanceof MapView);
		assertTrue(main.findViewById(R.id.autoCompleteAddress) instanceof MyAutoCompleteTextView);
	}
}
