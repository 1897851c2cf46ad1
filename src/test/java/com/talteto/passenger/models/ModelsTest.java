/*
 * Each Parcelable goes through the parcel helper and its CREATOR, so a field passes only if both
 * writeToParcel and the reading constructor handle it. The file test writes twice and reads once
 * to show that the second write replaces the first. The picture test fills the cache while the
 * stub server runs, then stops the server so only the file can supply the last picture.
 */
package com.talteto.passenger.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import taxi.stub.Host;
import taxi.stub.StubServer;

/** Orders and statuses through a Parcel, the object files, and the picture cache. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	static Parcel parcel(android.os.Parcelable p) {
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// Rewinds to the start, so createFromParcel reads from the first field written.
		parcel.setDataPosition(0);
		return parcel;
	}

	@Test
	public void orderAndStatusComeBackFromAParcelFieldByField() {
		Order order = new Order();
		order.orderId = 9;
		order.succeeded = true;
		order.address = "Ben Yehuda St 14";
		order.lat = 32.08;
		order.lon = 34.77;
		Order o = Order.CREATOR.createFromParcel(parcel(order));
		assertEquals(9, o.orderId);
		assertTrue(o.succeeded);
		// A null errorMessage comes back as null, not as an empty string.
		assertNull(o.errorMessage);
		assertEquals("Ben Yehuda St 14", o.address);
		assertEquals(34.77, o.lon, 0);

		OrderStatus status = new OrderStatus();
		status.status = OrderStatus.ORDER_STATUS_ACCEPTED;
		status.succeeded = true;
		status.eta = 120;
		status.lat = 32.1;
		status.lon = 34.8;
		status.orderAge = 30;
		status.vMsgId = 4;
		status.timeRemaining = 15;
		status.taxiId = "3";
		OrderStatus s = OrderStatus.CREATOR.createFromParcel(parcel(status));
		assertEquals(1, s.status);
		assertEquals(120, s.eta);
		assertEquals(32.1, s.lat, 0);
		assertEquals(34.8, s.lon, 0);
		assertEquals(30, s.orderAge);
		assertEquals(4, s.vMsgId);
		assertEquals(15, s.timeRemaining);
		assertEquals("3", s.taxiId);
		// Set to true above but expected false, so succeeded is not carried through the parcel.
		assertFalse(s.succeeded);
	}

	@Test
	public void objectFilesAreReplacedWholeAndAMissingFileReadsNull() {
		Activity context = Robolectric.buildActivity(Activity.class).get();
		// A file never written reads as null.
		assertNull(FileHandler.getObjectFromFile(context, FileHandler.FAVORITE_DRIVERS_FILE_NAME));
		ArrayList<DriverProfile> list = new ArrayList<>();
		for (String id : new String[] {"1", "2"}) {
			DriverProfile p = new DriverProfile();
			p.taxiId = id;
			p.languages.add("he");
			list.add(p);
		}
		FileHandler.createObjectFile(context, FileHandler.FAVORITE_DRIVERS_FILE_NAME, list);
		list.remove(0);
		// The second write holds only driver 2, and the read shows nothing of the first list
		// remains.
		FileHandler.createObjectFile(context, FileHandler.FAVORITE_DRIVERS_FILE_NAME, list);
		@SuppressWarnings("unchecked")
		ArrayList<DriverProfile> read = (ArrayList<DriverProfile>) FileHandler.getObjectFromFile(context, FileHandler.FAVORITE_DRIVERS_FILE_NAME);
		assertEquals(1, read.size());
		assertEquals("2", read.get(0).taxiId);
		// The nested languages list is serialized with each profile.
		assertEquals("he", read.get(0).languages.get(0));
	}

	@Test
	public void picturesAreDownloadedOnceAndThenServedFromTheirFile() throws Exception {
		StubServer server = Host.device();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView first = new ImageView(screen), missing = new ImageView(screen), again = new ImageView(screen);
		android.widget.LinearLayout root = new android.widget.LinearLayout(screen);
		root.addView(first);
		root.addView(missing);
		root.addView(again);
		screen.setContentView(root);
		String url = server.imagePrefix() + "taxi4.png";
		// No file exists before the queue has downloaded the picture.
		assertNull(ImagesQue.loadFromFile(screen, url));

		ImagesQue que = new ImagesQue(screen);
		que.addImage(url, first);
		que.addImage(server.imagePrefix() + "nobody.png", missing);
		Host.waitFor("the picture", () -> shown(first));
		assertNotNull(ImagesQue.loadFromFile(screen, url));
		// A picture the server lacks leaves no file behind.
		assertNull(ImagesQue.loadFromFile(screen, server.imagePrefix() + "nobody.png"));

		// With the server stopped, the third view can only be filled from the file the first
		// download wrote.
		server.stop();
		try {
			que.addFirstImage(url, again);
			Host.waitFor("the cached picture", () -> shown(again));
		} finally {
			// Stops the queue's thread and restarts the server even when the wait fails, so later
			// tests find the server running.
			que.stopThread();
			Host.restartServer();
		}
	}

	/** Runs the main looper past the queue's 200 ms delay; true once the view shows a bitmap. */
	public static boolean shown(ImageView view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return view.getDrawable() instanceof BitmapDrawable;
	}
}
