/*
 * Tests the reply parsers against hand-built JSON replies. Most replies are wrapped by `reply` in
 * a `succeeded`/`errorMessage`/`result` envelope, and each test feeds one or more parsers and
 * checks the model fields or a null result. It covers dates in the `/Date(ms)/` form, fields that
 * fall back to defaults when absent, and the capitalised envelope of the cancel and done replies.
 * It also checks that failed, null and malformed replies give null, or `Boolean.FALSE` for
 * `SuccessParser`, and that geocoding results are split into address parts.
 */
package com.talteto.passenger.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talteto.passenger.models.DriverProfile;
import com.talteto.passenger.models.HistoricalRide;
import com.talteto.passenger.models.Message;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.OrderStatus;
import com.talteto.passenger.models.ReverseGeoAddress;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply parsers: dates, optional fields, capitalised keys, failed and malformed replies. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Builds the standard reply envelope. `result` is inserted unquoted, so it can be an array, an
	 * object, a JSON string or the literal null. A failed reply carries "No" as its error message
	 * and a successful one an empty string, e.g. reply(false, "[]") gives
	 * {"succeeded":false,"errorMessage":"No","result":[]}.
	 */
	static String reply(boolean ok, String result) {
		return "{\"succeeded\":" + ok + ",\"errorMessage\":\"" + (ok ? "" : "No") + "\",\"result\":" + result + "}";
	}

	@Test
	public void datesAreReadFromTheMillisecondsFormAndAnyOtherFormFailsTheList() {
		String rating = "{\"Comment\":\"Fine\",\"Score\":4,\"Date\":\"/Date(1334102400000)/\"}";
		// The value inside `/Date(...)/` is read as epoch milliseconds, straight into the
		// calendar's time.
		assertEquals(1334102400000L, new DriverRatingParser().parse(reply(true, "[" + rating + "]")).get(0).date.getTimeInMillis());
		// Adding an offset suffix inside the date makes the parser return null for the whole list,
		// not just drop the one rating.
		assertNull(new DriverRatingParser().parse(reply(true, "[" + rating.replace(")/", "+0200)/") + "]")));

		// Format arguments are the Id, the number in the content, and the date in milliseconds.
		String news = "{\"Id\":%d,\"From\":\"S\",\"Content\":\"N%d\",\"Date\":\"/Date(%d)/\"}";
		ArrayList<Message> messages = new MessagesParser().parse(reply(true, "[" + String.format(news, 1, 1, 1000L) + "," + String.format(news, 2, 2, 2000L) + "]"));
		// The message with Id 2 and the later date is returned first, so the list does not keep
		// the input order.
		assertEquals("N2", messages.get(0).content);
		assertEquals(1000L, messages.get(1).date.getTimeInMillis());
		// A parsed message starts unread.
		assertFalse(messages.get(1).isRead);
		// A date not in the `/Date(ms)/` form fails the whole list.
		assertNull(new MessagesParser().parse(reply(true, "[" + String.format(news, 1, 1, 1000L).replace("/Date(1000)/", "2024-01-01") + "]")));

		// `TaxiProfile` is a JSON string that holds an escaped JSON object, so the driver's name,
		// phone and image are read in a second parse of that string.
		String ride = "{\"OrderId\":7,\"TaxiId\":\"2\",\"Address\":\"A\",\"Destination\":\"B\",\"Status\":-1,\"Created\":\"/Date(5000)/\","
				+ "\"TaxiProfile\":\"{\\\"Name\\\":\\\"Moshe\\\",\\\"Phone\\\":\\\"050\\\",\\\"imageUrl\\\":\\\"t.png\\\"}\"}";
		HistoricalRide r = new HistoryParser().parse(reply(true, "[" + ride + "]")).get(0);
		assertEquals(5000L, r.date.getTimeInMillis());
		assertEquals("Moshe", r.driverName);
		assertEquals("t.png", r.driverImgUrl);
		// The nested profile has no rating, so `driverRating` stays 0.
		assertEquals(0, r.driverRating, 0);
		// Without `Phone` in the nested profile, the whole history parse gives null.
		assertNull(new HistoryParser().parse(reply(true, "[" + ride.replace("\\\"Phone\\\":\\\"050\\\",", "") + "]")));
		assertNull(new HistoryParser().parse(reply(false, "[]")));
		assertNull(new MessagesParser().parse(reply(false, "[]")));
		assertNull(new DriverRatingParser().parse(reply(false, "[]")));
	}

	@Test
	public void optionalFieldsKeepTheirDefaults() {
		// Only `Status` is present, so every other field shows its default: `vMsgId` -1, `eta` 0,
		// `taxiId` null.
		OrderStatus bare = new ClientGetOrderStatusParser().parse(reply(true, "{\"Status\":0}"));
		assertEquals(0, bare.status);
		assertEquals(-1, bare.vMsgId);
		assertEquals(0, bare.eta);
		assertNull(bare.taxiId);
		OrderStatus full = new ClientGetOrderStatusParser().parse(reply(true,
				"{\"Status\":1,\"TimeRemaining\":40,\"ETA\":90,\"VMsgId\":3,\"OrderAge\":5,\"TaxiId\":\"4\",\"Lat\":32.1,\"Lon\":34.7}"));
		assertEquals(40, full.timeRemaining);
		assertEquals(90, full.eta);
		assertEquals(3, full.vMsgId);
		assertEquals("4", full.taxiId);
		assertEquals(32.1, full.lat, 0);
		// A failed reply whose result is null gives null rather than an empty status.
		assertNull(new ClientGetOrderStatusParser().parse(reply(false, "null")));

		// The profile result is itself a quoted JSON string. The comma-separated `language` value
		// becomes a list, so "en,he" gives two entries. `noOfBags` is absent and takes its default
		// of 4.
		DriverProfile driver = new TaxiGetProfileParser().parse(reply(true, "\"{\\\"Name\\\":\\\"Avi\\\",\\\"language\\\":\\\"en,he\\\",\\\"NoOfSeats\\\":7}\""));
		assertEquals("Avi", driver.name);
		assertEquals(7, driver.noOfSeats);
		assertEquals(4, driver.noOfBags);
		assertEquals("he", driver.languages.get(1));
		// A rating with no `Name` key leaves `name` null.
		assertNull(new DriverRatingParser().parse(reply(true, "[{\"Comment\":\"c\",\"Score\":2,\"Date\":\"/Date(1)/\"}]")).get(0).name);
		assertEquals("Ruth", new ClientProfileParser().parse(reply(true, "\"{\\\"Name\\\":\\\"Ruth\\\"}\"")).name);
		assertNull(new ClientProfileParser().parse(reply(true, "\"{\\\"Name\\\":\\\"Ruth\\\"}\"")).email);
	}

	@Test
	public void cancelAndDoneRepliesUseCapitalisedKeysAndOtherRepliesTheirOwnFailures() {
		// Cancel and done replies are read from top-level `Succeeded` and `ErrorMessage` keys,
		// with no `result` wrapper.
		assertTrue(new ClientCancelOrderParser().parse("{\"Succeeded\":true,\"ErrorMessage\":\"\"}").succeeded);
		assertEquals("Order is not active", new ClientDoneOrderParser().parse("{\"Succeeded\":false,\"ErrorMessage\":\"Order is not active\"}").errorMessage);
		// Given the lowercase envelope instead, these two parsers find none of their keys and
		// return null.
		assertNull(new ClientCancelOrderParser().parse(reply(true, "null")));
		assertNull(new ClientDoneOrderParser().parse(reply(true, "null")));

		// A failed reply that still carries a result object yields an `Order` marked as failed.
		// Only a null result gives null, as the next assertion shows.
		Order refused = new ClientOrderTaxiParser().parse(reply(false, "{\"OrderId\":-1}"));
		assertEquals(-1, refused.orderId);
		assertFalse(refused.succeeded);
		assertNull(new ClientOrderTaxiParser().parse(reply(false, "null")));
		assertNull(new ActiveOrderParser().parse(reply(false, "null")));
		assertEquals(12, new ActiveOrderParser().parse(reply(true, "{\"OrderId\":12}")).orderId);
		// `SuccessParser` reports a failed reply as `Boolean.FALSE`, not null.
		assertEquals(Boolean.FALSE, new SuccessParser().parse(reply(false, "null")));
		assertNull(new RateTaxiParser().parse(reply(false, "null")));
		assertNull(new NotifyWavingParser().parse(reply(false, "null")));
		// A travel-time reply with this status and no routes gives null.
		assertNull(new TravelTimeParser().parse("{\"status\":\"INVALID_REQUEST\",\"routes\":[]}"));
		// Each of these parsers must return null, and not throw, for a null reply, an empty one or
		// a non-JSON page.
		for (String malformed : new String[] {null, "", "<html>error</html>"}) {
			assertNull(new SuccessParser().parse(malformed));
			assertNull(new ClientConnectionParser().parse(malformed));
			assertNull(new GetVoiceMessageParser().parse(malformed));
			assertNull(new SendVoiceMessageParser().parse(malformed));
		}
	}

	@Test
	public void reverseGeocodingKeepsStreetAndCityAndReadsTheComponents() throws Exception {
		// Each address component has a `long_name` and two types, the first of which decides which
		// field it fills.
		String comp = "{\"long_name\":\"%s\",\"types\":[\"%s\",\"political\"]}";
		ReverseGeoAddress a = new ReverseGeoParser().parse("{\"results\":[{\"formatted_address\":\"Ben Yehuda St 10-16, Tel Aviv, Israel\",\"address_components\":["
				+ String.format(comp, "10-16", "street_number") + "," + String.format(comp, "Ben Yehuda St", "route") + ","
				+ String.format(comp, "Tel Aviv", "locality") + "," + String.format(comp, "Israel", "country") + "]}]}");
		// The address keeps the formatted address up to the city and drops its last, country part.
		assertEquals("Ben Yehuda St 10-16, Tel Aviv", a.address);
		assertEquals("10-16", a.houseNum);
		assertEquals("Ben Yehuda St", a.StreetName);
		assertEquals("Tel Aviv", a.city);
		assertEquals("Israel", a.country);
	}
}
