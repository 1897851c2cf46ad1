/*
 * Tests the news screen that the main screen's button opens. While the stub server runs, the list
 * shows three messages newest first, each with its date. With the server stopped, the screen shows
 * its empty view instead. setUp keeps the StubServer that Host.device returns so the test can stop
 * it.
 */
package taxi.anywhere.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talteto.passenger.activities.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import taxi.stub.Host;
import taxi.stub.StubServer;

/** The news button lists the server's messages, newest first. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.device();
	}

	@Test
	public void messagesAreListedNewestFirstWithTheirDates() throws Exception {
		MyMainActivity main = Runs.mainScreen(32.0835, 34.7705);
		main.findViewById(R.id.newsButton).performClick();
		NewsActivity news = Runs.next(main, NewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.listView);
		// The rows arrive after the server answers, so the test waits for all three rows instead
		// of reading the list at once.
		Host.waitFor("the messages", () -> list.getChildCount() == 3);
		assertEquals("Voice messages to your driver are now available.", text(list.getChildAt(0), R.id.title));
		// The pattern accepts either of two adjacent dates, so the check does not depend on which
		// of the two the date formatting gives.
		assertTrue(text(list.getChildAt(0), R.id.date).matches("(June 01|May 31), 2024"));
		assertEquals("Welcome! Order a taxi with one tap.", text(list.getChildAt(2), R.id.title));
		assertTrue(text(list.getChildAt(2), R.id.date).matches("(January 01|December 31), 202[34]"));

		// From here the news request fails, which is the case that should leave the empty view
		// visible.
		server.stop();
		try {
			main.findViewById(R.id.newsButton).performClick();
			NewsActivity none = Runs.next(main, NewsActivity.class);
			Host.waitFor("the empty view", () -> none.findViewById(R.id.noMessages).getVisibility() == View.VISIBLE);
		} finally {
			// The server is restarted in finally so that later tests find it running even when an
			// assertion above fails.
			Host.restartServer();
		}
	}

	/**
	 * Reads the text of one child view of a list row, found by its id.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
