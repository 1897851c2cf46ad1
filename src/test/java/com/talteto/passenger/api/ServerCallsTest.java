/*
 * Each test talks to the stub server returned by Host.device(), using the passenger id the
 * application reports. It checks the server's own state through the StubServer accessors, not only
 * the parsed replies.
 */
package com.talteto.passenger.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.models.Order;
import com.talteto.passenger.models.out.DriverParams;
import com.talteto.passenger.models.out.OrderAnyTaxiParams;
import com.talteto.passenger.models.out.OrderParams;
import com.talteto.passenger.models.out.SetProfileParams;
import com.talteto.passenger.models.out.TravelTimeParams;
import com.talteto.passenger.parsers.ClientProfileParser;
import com.talteto.passenger.parsers.SuccessParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import taxi.stub.Host;
import taxi.stub.StubServer;

/** The server calls that have no screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
	StubServer server;
	String me;

	@Before
	public void setUp() throws Exception {
		server = Host.device();
		me = PassengerApplication.getInstance().getPassengerId();
	}

	@Test
	public void orderAnyTaxiTakesTheNearestFreeTaxiWithinTheRadiusAndTheTaxiAccepts() throws Exception {
		// With a radius of 100 no taxi qualifies, and the reply carries orderId -1.
		Order none = (Order) new OrderAnyTaxi().callServer(new OrderAnyTaxiParams(me, 32.0835, 34.7705, "Ben Yehuda St 14", "", 100));
		assertEquals(-1, none.orderId);

		Order order = (Order) new OrderAnyTaxi().callServer(new OrderAnyTaxiParams(me, 32.0835, 34.7705, "Ben Yehuda St 14", "", 2000));
		assertTrue(order.succeeded);
		assertEquals(StubServer.MADE, (int) server.orderStatus(order.orderId));
		// Accepting as the taxi succeeds once; a second accept of the same order fails.
		assertTrue(new SuccessParser().parse(ClientAPI.acceptOrder(order.orderId + "")));
		assertEquals(StubServer.ACCEPTED, (int) server.orderStatus(order.orderId));
		assertFalse(new SuccessParser().parse(ClientAPI.acceptOrder(order.orderId + "")));
		new DoneOrder().callServer(new OrderParams(me, order.orderId));
		assertEquals(StubServer.COMPLETED, (int) server.orderStatus(order.orderId));
	}

	/**
	 * 1457 m at 30 km/h, about 8.33 m/s, takes 174.8 s, so 175 within 1.
	 */
	@Test
	public void travelTimeIsTheStraightLineAtThirtyKmPerHour() {
		// 1.457 km between the two points
		assertEquals(175, (int) (Integer) new GetTravelTime().callServer(new TravelTimeParams(32.08, 34.78, 32.07, 34.77)), 1);
	}

	@Test
	public void favoritesAndProfileAreKeptPerPassenger() throws Exception {
		// Adding driver 3 makes the favorites JSON list it, and deleting it leaves the server's
		// set for this passenger empty.
		assertTrue(new AddFavorite().callServer(new DriverParams(me, "3")));
		assertTrue(ClientAPI.getFavorites(new com.talteto.passenger.models.out.BaseParams(me)).contains("\"TaxiId\":\"3\""));
		assertTrue(new DeleteFavorite().callServer(new DriverParams(me, "3")));
		assertTrue(server.favorites(me).isEmpty());

		// The profile set for this passenger comes back, checked by name, through the profile
		// parser.
		ClientAPI.setClientProfile(new SetProfileParams("Ruth", "050", "ruth@example.org", me));
		assertEquals("Ruth", new ClientProfileParser().parse(ClientAPI.getProfile(me)).name);
	}
}
