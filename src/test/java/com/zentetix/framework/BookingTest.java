/*
 * Exercises booking against the Backend: the planner list and class states, booking a place,
 * joining a full class's queue, booked users, refusal of a second booking checked directly on the
 * booking endpoint, course detail with booking by phone, and change of club. Each test starts a
 * fresh app and answers No to any dialog shown at launch. Helpers find the planner ListView by
 * walking the view tree, scroll a class into view and tap it, log in with a fixed account, and
 * step back to a screen.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.backend.AppDriver;
import stubs.backend.AppTestRunner;

/** Planner, booking and queue, booked users, booking history, courses, change of club. */
@RunWith(AppTestRunner.class)
public class BookingTest {

	private AppDriver app;

	@Before
	public void freshSession() throws Exception {
		app = AppDriver.launch();
		// A startup dialog, if shown, is dismissed with No so taps reach the dashboard.
		if (app.dialog() != null) app.tap("No");
	}

	@After
	public void close() {
		if (app != null) app.close();
	}

	/** The planner list of the page on screen (the first one shown holding the adapter). */
	private SectionedListAdapter planner() {
		// Lists with header views wrap their adapter in HeaderViewListAdapter, so the
		// SectionedListAdapter is unwrapped; plannerList must find a list or this throws.
		Object a = plannerList().getAdapter();
		return (SectionedListAdapter) (a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	private ListView plannerList() {
		// Collects the whole view tree depth first, parent before children, then returns the first
		// shown ListView whose adapter is or wraps a SectionedListAdapter; null when none is
		// shown.
		List<View> all = new ArrayList<View>();
		views(app.current().getWindow().getDecorView(), all);
		for (View v : all)
			if (v.isShown() && v instanceof ListView && ((ListView) v).getAdapter() != null) {
				Object a = ((ListView) v).getAdapter();
				if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
				if (a instanceof SectionedListAdapter) return (ListView) v;
			}
		return null;
	}

	private static void views(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
	}

	private void openClass(String day, String name) throws Exception {
		app.tap("Planner");
		app.tap(day);
		ListView list = plannerList();
		// Disabled rows are hour headers and are skipped; if several classes share the name the
		// last match wins. setSelection counts header views, so a class at adapter position 3
		// under one header view is selected at 4.
		for (int i = 0; i < planner().getCount(); i++)
			if (planner().isEnabled(i) && name.equals(((SectionListItem) planner().getItem(i)).map.get("name")))
				list.setSelection(i + list.getHeaderViewsCount());
		// Lets the list lay out at the new selection before the name is tapped.
		app.settle();
		app.tap(name);
		assertTrue(app.current() instanceof BookingDetailActivity);
	}

	private void logIn() throws Exception {
		assertTrue(app.current() instanceof LoginViewActivity);
		((EditText) app.current().findViewById(R.id.etAccount)).setText("mario.rossi@example.com");
		((EditText) app.current().findViewById(R.id.etPwd)).setText("Secret123");
		app.tap("Login");
	}

	private void backTo(Class<? extends Activity> screen) throws Exception {
		// Presses back at most six times, stopping once the wanted screen is on top; no failure if
		// it is never reached.
		for (int i = 0; i < 6 && !screen.isInstance(app.current()); i++) app.tap("<back>");
	}

	@Test
	public void plannerShowsTheClubsClassesByHourWithTheirState() throws Exception {
		app.tap("Planner");
		assertNotNull(app.find("Centro Club"));
		// Every label from DateUtil.getDayList must appear as a day tab.
		for (String day : DateUtil.getDayList(app.app)) assertNotNull(day, app.find(day));
		app.tap("Today");
		SectionedListAdapter rows = planner();
		List<String> shown = new ArrayList<String>();
		int item = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			// Disabled rows are hour headers, shown in brackets; enabled rows show the class name
			// and the status text of the view built by getView.
			if (!rows.isEnabled(i)) {
				shown.add("[" + rows.getItem(i) + "]");
				continue;
			}
			Map<String, String> row = ((SectionListItem) rows.getItem(i)).map;
			View v = rows.getView(i, null, new ListView(app.current()));
			shown.add(row.get("name") + ": " + ((TextView) v.findViewById(R.id.status)).getText());
			// Item ids count only class rows: the first class has id 0 though it sits at position
			// 1 after its hour header.
			assertEquals(item++, rows.getItemId(i));
		}
		// Expected order: hours ascending, classes under their hour, and each class's state text.
		assertEquals("[[07:00], Open swim: Free, [09:00], Yoga: places available, [11:00], Yoga for beginners: Free, [18:00], Spinning: in queue, Pilates: Closed, [20:00], Indoor cycling: Free]",
				shown.toString());
	}

	@Test
	public void bookingAClassTakesAPlaceAndShowsInMyBookings() throws Exception {
		openClass("Today", "Yoga");
		assertNotNull(app.find("8 places available"));
		app.tap("Book");
		// Book without a session opens login; after login the detail screen is back on top and
		// Book must be tapped again.
		logIn();
		assertTrue(app.current() instanceof BookingDetailActivity);
		app.tap("Book");
		assertTrue(app.current() instanceof BookNowActivityNew);
		Calendar today = Calendar.getInstance();
		// The booking screen shows today's day of month in two digits and the short month
		// upper-cased, for example 05 and MAR.
		assertEquals(String.format(Locale.US, "%02d", today.get(Calendar.DAY_OF_MONTH)), ((TextView) app.current().findViewById(R.id.tvDayOfMonth)).getText().toString());
		assertEquals(String.format(Locale.US, "%tb", today).toUpperCase(Locale.US), ((TextView) app.current().findViewById(R.id.tvMonth)).getText().toString());
		app.tap("Confirm booking");
		assertNotNull(app.dialog());
		assertNotNull(app.find("Your booking is confirmed."));
		app.tap("OK");
		app.tap("<back>");
		assertTrue(app.current() instanceof BookingDetailActivity);
		assertNotNull(app.find("You are booked"));
		backTo(DashBoardActivity.class);
		app.tap("My bookings");
		assertNotNull(app.find("Yoga"));
	}

	@Test
	public void aFullClassPutsTheUserInTheQueue() throws Exception {
		openClass("Today", "Spinning");
		// A full class with an empty queue offers Join the queue instead of Book.
		assertNotNull(app.find("Full, 0 in queue"));
		app.tap("Join the queue");
		logIn();
		app.tap("Join the queue");
		app.tap("Confirm to enqueue");
		assertNotNull(app.find("You have been added to the queue."));
		app.tap("OK");
		app.tap("<back>");
		assertNotNull(app.find("You are in queue"));
	}

	@Test
	public void bookedUsersListTheBooker() throws Exception {
		openClass("Tomorrow", "Yoga");
		app.tap("Book");
		logIn();
		app.tap("Book");
		app.tap("Confirm booking");
		app.tap("OK");
		app.tap("<back>");
		app.tap("Booked users");
		assertTrue(app.current() instanceof BookedUsersListActivity);
		assertNotNull(app.find("Luca Neri"));
		assertNotNull(app.find("Mario Rossi"));
	}

	@Test
	public void aSecondBookingOfTheSameClassIsRefused() throws Exception {
		// Calls the booking endpoint directly with the app's user id, bypassing the UI.
		String url = "https://api.mobilesuite.example/v2/bookingprovider.php?userid=" + MainApplication.getResourceDescriptor().getUser_id();
		String body = "task=bookitem&booking_id=zumba-3&token=none";
		// Without a valid token the endpoint answers code 110.
		assertTrue(post(url, body).contains("\"code\":\"110\""));
		openClass("Today", "Yoga");
		app.tap("Book");
		logIn();
		String token = SessionProvider.getSessionToken(app.app);
		// With the session token the first booking succeeds and reports 11 available units; the
		// same request again answers code 100, and an enqueue request answers code 110.
		assertTrue(post(url, "task=bookitem&booking_id=zumba-3&token=" + token).contains("\"available_units\":\"11\""));
		assertTrue(post(url, "task=bookitem&booking_id=zumba-3&token=" + token).contains("\"code\":\"100\""));
		assertTrue(post(url, "task=enqueueitem&booking_id=zumba-4&token=" + token).contains("\"code\":\"110\""));
	}

	private static String post(String url, String body) throws Exception {
		// Form-encoded POST whose response body is read as UTF-8; HttpURLConnection.getInputStream
		// throws on an error status.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return org.apache.commons.io.IOUtils.toString(c.getInputStream(), "UTF-8");
	}

	@Test
	public void courseDetailShowsItsTrainersAndBookingByPhone() throws Exception {
		app.tap("Courses");
		assertNotNull(app.find("Yoga For Beginners"));
		app.tap("Yoga For Beginners");
		assertTrue(app.current() instanceof CourseDetailActivity);
		assertNotNull(app.find("Anna Verdi"));
		app.tap("Book now");
		assertTrue(app.current() instanceof BookNowActivityOld);
		app.tap("CALL");
		// The call intent leaves the app and is recorded in outsideIntents; the last entry comes
		// from the CALL tap.
		android.content.Intent call = app.outsideIntents.get(app.outsideIntents.size() - 1);
		assertEquals(android.content.Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+390200000011", call.getDataString());
	}

	@Test
	public void changingTheClubReloadsThePlanner() throws Exception {
		app.tap("Planner");
		app.tap("Choose");
		// The club picker is a PopupWindow; populateItems lays out its rows so getChildAt(1)
		// exists, and clicking position 1 picks the second club.
		PopupWindow popup = shadowOf(app.app).getLatestPopupWindow();
		ListView clubs = (ListView) popup.getContentView();
		shadowOf(clubs).populateItems();
		clubs.performItemClick(clubs.getChildAt(1), 1, 1);
		app.settle();
		// The choice is stored as default_location_id and the planner reloads with that club's
		// classes.
		assertEquals("L2", AppPreference.getInstance(app.app).getString("default_location_id"));
		assertNotNull(app.find("Lago Club"));
		app.tap("Today");
		assertNotNull(app.find("Zumba"));
	}
}
