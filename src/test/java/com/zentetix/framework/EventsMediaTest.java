/*
 * Tests the events area: the category filter, the map pins, the photo gallery, comments and
 * sharing, plus the ad request made at launch. Most tests launch the app with AppDriver and
 * navigate by visible text. The endpoint objects in EventsMediaEndpoints record comments, reports,
 * shares and ad requests, and the tests check these against what the app shows. freshSession
 * clears the active Facebook session before each test, and close shuts the driver after it.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.facebook.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import stubs.backend.AppDriver;
import stubs.backend.AppTestRunner;
import stubs.backend.server.Backend;
import stubs.backend.server.EventsMediaEndpoints;

/** Events and category filter, map, gallery, comments, share. */
@RunWith(AppTestRunner.class)
public class EventsMediaTest {

	/**
	 * Driver of the running test, closed after each test when set.
	 */
	private AppDriver app;

	@Before
	public void freshSession() throws Exception {
		// Drops any session an earlier test left active, so each test starts without one.
		Session.setActiveSession(null);
	}

	@After
	public void close() {
		if (app != null)
			app.close();
	}

	private void openEvents() throws Exception {
		app = AppDriver.launch();
		// Answers the startup question only when a dialog is shown.
		if (app.dialog() != null)
			app.tap("No");
		app.tap("Events");
		assertTrue(app.current() instanceof EventsViewPagerActivity);
	}

	/**
	 * Clicks the first item whose string form equals text. It fails with an AssertionError naming
	 * the text when there is none.
	 */
	private void pick(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	@Test
	public void eventsListedAndFilteredByCategory() throws Exception {
		openEvents();
		EventsViewPagerActivity events = (EventsViewPagerActivity) app.current();
		assertNotNull(app.find("Open day"));
		assertNotNull(app.find("Spinning marathon"));
		events.spinner.performClick();
		assertTrue(events.window.isShowing());
		pick((ListView) events.window.getContentView(), "Sport");
		app.settle();
		// Open day is not in Sport, so the filter hides it while Spinning marathon stays.
		assertNull(app.find("Open day"));
		assertNotNull(app.find("Spinning marathon"));
		events.spinner.performClick();
		pick((ListView) events.window.getContentView(), "All Categories");
		app.settle();
		assertNotNull(app.find("Open day"));
	}

	@Test
	public void mapShowsEventPinsAndOpensTheEvent() throws Exception {
		openEvents();
		app.tap("\uf041"); // the map glyph of the bar
		GoogleMap map = ((LocationsOnMapActivity) app.current()).googleMap;
		assertEquals(5, map.getMarkers().size()); // the user and four events
		// Clicks the fourth marker. Its info window opens the Lake run event.
		map.clickMarker(map.getMarkers().get(3));
		app.settle();
		map.clickInfoWindow();
		app.settle();
		assertTrue(app.current() instanceof EventDetailActivity);
		assertNotNull(app.find("Lake run"));
	}

	@Test
	public void galleryOpensFullScreenAtTheTappedPhoto() throws Exception {
		openEvents();
		app.tap("Open day");
		assertTrue(app.current() instanceof EventDetailActivity);
		app.tap("Photos");
		GridView grid = ((PullToRefreshGridView) app.current().findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// The event has four photos.
		assertEquals(4, grid.getCount());
		// Position 2 is the third photo.
		grid.performItemClick(null, 2, 2);
		app.settle();
		assertTrue(app.current() instanceof PhotoGalleryViewPagerActivity);
		HackyViewPager pager = (HackyViewPager) app.current().findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		// the page on screen, not its neighbours that the pager keeps alive
		android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 2);
		// The counter is one-based, so position 2 reads "3 of 4".
		assertEquals("3 of 4", ((android.widget.TextView) page.getView().findViewById(R.id.tvPhotoTracer)).getText().toString());
	}

	@Test
	public void postReplyDeleteAndReportComments() throws Exception {
		app = AppDriver.launch();
		if (app.dialog() != null)
			app.tap("No");
		app.tap("Log in");
		((EditText) app.current().findViewById(R.id.etAccount)).setText("mario.rossi@example.com");
		((EditText) app.current().findViewById(R.id.etPwd)).setText("Secret123");
		app.tap("Login");
		// Presses back until the dashboard is on top again after the login flow.
		while (!(app.current() instanceof DashBoardActivity))
			app.tap("<back>");
		app.tap("Events");
		app.tap("Open day");
		app.tap("Comment");
		assertTrue(app.current() instanceof UserCommentsActivity);
		assertNotNull(app.find("See you there!"));

		send("Great day, thanks");
		assertNotNull(app.find("Great day, thanks"));

		app.tap("See you there!");
		app.tap("Reply");
		send("Me too");
		// Reads the newest comment the endpoint stored.
		JsonObject reply = last();
		// A reply takes the tapped comment c1 both as its thread and as its replyto.
		assertEquals("c1", reply.get("thread_id").getAsString());
		assertEquals("c1", reply.get("replyto").getAsString());
		assertNotNull(app.find("Me too"));
		send("A new thread");
		assertEquals(last().get("uniqueid").getAsString(), last().get("thread_id").getAsString()); // reply mode ended

		app.tap("Great day, thanks");
		// The first Delete is the comment's option and the second confirms it.
		app.tap("Delete");
		app.tap("Delete");
		assertNull(app.find("Great day, thanks"));

		app.tap("See you there!");
		app.tap("Report abuse");
		((EditText) app.dialog().findViewById(R.id.message)).setText("spam");
		app.tap("Send report");
		assertEquals(1, EventsMediaEndpoints.get().reports.size());
		// The report names the reported comment c1 in replyto.
		assertEquals("c1", EventsMediaEndpoints.get().reports.get(0).get("replyto").getAsString());
		assertNotNull(app.find("Your report has been sent."));
	}

	/**
	 * Types the text into the comment field, presses send and waits for the app to settle.
	 */
	private void send(String text) throws Exception {
		((EditText) app.current().findViewById(R.id.message)).setText(text);
		app.current().findViewById(R.id.send_comment).performClick();
		app.settle();
	}

	private JsonObject last() throws Exception {
		// The endpoint's comments array is private, so it is read by reflection.
		Field f = EventsMediaEndpoints.class.getDeclaredField("comments");
		f.setAccessible(true);
		com.google.gson.JsonArray all = (com.google.gson.JsonArray) f.get(EventsMediaEndpoints.get());
		return all.get(all.size() - 1).getAsJsonObject();
	}

	@Test
	public void shareBuildsTheChooserAndIsLogged() throws Exception {
		openEvents();
		app.tap("Open day");
		app.tap("Share");
		Intent chooser = app.outsideIntents.get(app.outsideIntents.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The shared text starts with the event title on its own line and includes a "shared by"
		// note.
		assertTrue(text, text.startsWith("Open day\n") && text.contains("shared by"));
		JsonObject share = EventsMediaEndpoints.get().shares.get(EventsMediaEndpoints.get().shares.size() - 1);
		// The share is logged with channel email for content e1 of type events.
		assertEquals("email", share.get("channel").getAsString());
		assertEquals("e1", share.get("contentid").getAsString());
		assertEquals("events", share.get("content_type").getAsString());
	}

	/** A club with an ad publisher gets the pre-roll over the root at the start; the video list (not in the build) opens it with "videolist". */
	@Test
	public void smartClipPrerollRequestedThenVideoOpens() throws Exception {
		JsonObject data = Backend.start().data, publisher = null;
		for (JsonElement e : data.getAsJsonArray("settings"))
			if ("app_std_smart_clip_adv_publisher_id".equals(Backend.str(e.getAsJsonObject(), "key")))
				publisher = e.getAsJsonObject();
		java.util.List<java.util.Map<String, String>> ads = EventsMediaEndpoints.get().adRequests;
		int before = ads.size();
		// The setting is changed while holding data's lock, so the change does not interleave with
		// other code that synchronizes on the same object.
		synchronized (data) {
			publisher.addProperty("value", "club1001");
		}
		try {
			app = AppDriver.launch();
		} finally {
			synchronized (data) {
				publisher.addProperty("value", "");
			}
		}
		// Launch makes exactly one ad request, carrying the publisher id and the category sport.
		assertEquals(before + 1, ads.size());
		assertEquals("club1001", ads.get(before).get("pl"));
		assertEquals("sport", ads.get(before).get("cat"));
		assertTrue(app.current() instanceof DashBoardActivity);
		// Opens the clip screen directly with parent videolist. This makes a second ad request and
		// then goes on to the video detail with the same uniqueid.
		app.open(new Intent(app.app, SmartClipActivity.class).putExtra("parent", "videolist").putExtra("uniqueid", "v1").putExtra("Gid", ""));
		app.settle();
		assertEquals(before + 2, ads.size());
		assertTrue(app.current() instanceof VideoDetailActivity);
		assertEquals("v1", app.current().getIntent().getStringExtra("uniqueid"));
	}

	@Test
	public void addedCommentGoesAfterTheOthers() {
		UserCommentWrapper w = new com.google.gson.Gson().fromJson("{\"data\":[{\"uniqueid\":\"a\"},{\"uniqueid\":\"b\"}]}", UserCommentWrapper.class);
		// addComment appends the new comment after the existing ones, keeping their order.
		w.addComment(new com.google.gson.Gson().fromJson("{\"data\":[{\"uniqueid\":\"c\"}]}", UserCommentWrapper.class).getData()[0]);
		assertEquals("a", w.getData()[0].getUniqueid());
		assertEquals("b", w.getData()[1].getUniqueid());
		assertEquals("c", w.getData()[2].getUniqueid());
	}
}
