/*
 * Drives the app through its favorites flows with an AppDriver: marking items from their detail
 * screens, finding them in the per-kind lists and in both hubs, and removing them with a long
 * press. It also covers the terms screen and dialog and the tutorial pager. freshProcess gives
 * each test a newly launched app with the notifications prompt answered and the app_favorites
 * table emptied, and close shuts the driver afterwards. The helpers see, openDetail, longPress and
 * home wrap driver calls so a test reads as a user's steps; openDetail and longPress end with
 * settle so the screen has finished updating before the next check.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.webkit.WebView;
import android.widget.ListView;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.URL;

import stubs.backend.AppDriver;
import stubs.backend.AppTestRunner;

/**
 * Favorites hubs, lists and detail screens, terms and conditions, tutorial.
 */
@RunWith(AppTestRunner.class)
public class FavoritesTest {

	/**
	 * Used twice: as the extra handed to the terms screen and dialog, which their WebViews must
	 * report loading, and as an address the test reads directly, whose page must contain the
	 * cancellation text.
	 */
	static final String TERMS_URL = "https://api.appbuilder.example/v2/terms.php?userid=1001";
	private AppDriver app;

	@Before
	public void freshProcess() throws Exception {
		// A new launch per test, so no screen or dialog carries over from the previous test.
		app = AppDriver.launch();
		// The prompt appears only while unanswered; find returns null otherwise. Answering No
		// keeps it from covering the screens the test taps.
		if (app.find("Do you want to receive notifications") != null) app.tap("No");
		// A null where clause deletes every row, so each test starts with no favorites; the "No
		// favorites yet." checks and the list count of 1 depend on this.
		SQLiteHelper.getInstance(app.app).getWritableDatabase().delete("app_favorites", null, null);
	}

	private void see(String text) {
		// The failure message lists every visible text, so a miss shows what the screen held
		// instead.
		assertNotNull("no \"" + text + "\" in " + app.texts(), app.find(text));
	}

	@After
	public void close() {
		app.close();
	}

	/** Opens the detail screen of the item as its list does (from_favorite) or as a new item. */
	private void openDetail(Class<? extends Activity> cls, String uniqueId, boolean fromFavorite) throws Exception {
		// The detail screens pick their item by the uniqueid extra.
		Intent i = new Intent(app.current(), cls).putExtra("uniqueid", uniqueId);
		if (fromFavorite) i.putExtra("from_favorite", "yes");
		app.open(i);
		// Waits for the opened screen to finish loading before the caller taps on it.
		app.settle();
	}

	private void longPress(String text) throws Exception {
		// The found view is the row's text, not necessarily the row itself; the loop climbs until
		// it reaches the view whose parent is the ListView, which getPositionForView needs.
		View row = app.find(text);
		while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
		ListView list = (ListView) row.getParent();
		int pos = list.getPositionForView(row);
		// Calls the list's own long-click listener with the row's position and id, as a real long
		// press would; the listener is what asks whether to remove the item.
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		app.settle();
	}

	/**
	 * Relies on the dashboard being somewhere below in the back stack; each back tap pops one
	 * screen.
	 */
	private void home() throws Exception {
		while (!(app.current() instanceof DashBoardActivity)) app.tap("<back>");
	}

	/** A course and an event marked from their screens, as a user does, show in both hubs, open, and go with a long press. */
	@Test
	public void courseAndEventMarkedFromTheirScreensShowInBothHubs() throws Exception {
		app.tap("Planner"); // the planner's rows hold the courses' sessions
		app.tap("Today");
		home();
		app.tap("Courses");
		app.tap("Yoga For Beginners");
		// Marking from the detail screen stores the row; the button then turns into "Remove from
		// favorites", as checked for the event.
		app.tap("Add to favorites");
		home();
		app.tap("Events");
		app.tap("Open day");
		app.tap("Add to favorites");
		see("Remove from favorites");
		home();

		// The Favorites hub has a tab per kind; the course shows under "Classes", not "Courses".
		app.tap("Favorites");
		app.tap("Events");
		see("Open day");
		app.tap("Classes");
		app.tap("Yoga For Beginners");
		assertTrue(app.current() instanceof BookingDetailActivity);
		// Opening from a favorites list passes from_favorite "yes", matching what openDetail sends
		// when asked to act like the list.
		assertEquals("yes", app.current().getIntent().getStringExtra("from_favorite"));
		see("Trainers: Anna Verdi");
		app.tap("<back>");
		// Removing the only class favorite leaves that tab showing its empty text.
		longPress("Yoga For Beginners");
		see("Do you want to remove this item from your favorites?");
		app.tap("Yes");
		see("No favorites yet.");
		home();

		// The second hub lists the kinds and opens one list per kind; the event is removed from
		// there the same way.
		app.tap("Favorites by kind");
		app.tap("Events");
		app.tap("Open day");
		assertTrue(app.current() instanceof EventDetailActivity);
		app.tap("<back>");
		longPress("Open day");
		app.tap("Yes");
		see("No favorites yet.");
	}

	@Test
	public void sectionsHubOpensKindListThatCanRemove() throws Exception {
		// Opened as a new item, not from a list, so the screen starts unmarked.
		openDetail(ProductDetailActivity.class, "p1", false);
		app.tap("Add to favorites");
		app.tap("<back>");
		app.tap("Favorites by kind");
		assertTrue(app.current() instanceof FavoritesSectionsListActivity);
		app.tap("Products");
		assertTrue(app.current() instanceof FavoritesProductsListActivity);
		see("Club water bottle");
		longPress("Club water bottle");
		app.tap("Yes");
		see("No favorites yet.");
		// the detail screen reads the stored row and shows it is no favorite any more
		openDetail(ProductDetailActivity.class, "p1", true);
		see("Club water bottle");
		see("Add to favorites");
	}

	@Test
	public void eachKindListsOnlyItsFavoritesAndBothHubsShowTheSameKinds() throws Exception {
		openDetail(ProductDetailActivity.class, "p1", false);
		app.tap("Add to favorites");
		// EComProductDetailActivity's items form their own kind, separate from the plain products,
		// as the two lists below check.
		openDetail(EComProductDetailActivity.class, "p2", false);
		app.tap("Add to favorites");
		openDetail(VideoDetailActivity.class, "v2", false);
		app.tap("Add to favorites");
		// Removing and marking again must leave exactly one row for v2; the count of 1 in the
		// videos list checks that no duplicate was stored.
		app.tap("Remove from favorites");
		app.tap("Add to favorites");

		// Each per-kind list is opened directly by intent, without going through a hub.
		app.open(new Intent(app.current(), FavoritesProductsListActivity.class));
		app.settle();
		see("Club water bottle");
		assertNull(app.find("Ten-entry card"));
		app.open(new Intent(app.current(), FavoritesEComProductsListActivity.class));
		app.settle();
		see("Ten-entry card");
		assertNull(app.find("Club water bottle"));
		app.open(new Intent(app.current(), FavoritesVideosListActivity.class));
		app.settle();
		see("Stretching basics");
		assertEquals(1, ((ListView) app.current().findViewById(R.id.favorites_list_view)).getCount());

		// kinds of the settings: planner, events, news, videos, products and shop categories
		app.open(new Intent(app.current(), FavoritesListsTabActivity.class));
		app.settle();
		// Tab count of the tab hub, compared below with the row count of the sections hub.
		int tabs = ((TabHost) app.current().findViewById(R.id.tabhost)).getTabWidget().getTabCount();
		app.open(new Intent(app.current(), FavoritesSectionsListActivity.class));
		app.settle();
		ListView kinds = (ListView) app.current().findViewById(R.id.fav_list);
		// Six kinds, and both hubs must offer the same number.
		assertEquals(6, kinds.getCount());
		assertEquals(kinds.getCount(), tabs);
	}

	@Test
	public void termsPageLoadsFromStandInAndAcceptIsReported() throws Exception {
		// The screen loads the page named by the terms_url extra.
		app.open(new Intent(app.current(), TermsAndConditionActivity.class).putExtra("terms_url", TERMS_URL));
		app.settle();
		WebView web = (WebView) app.current().findViewById(R.id.web_view);
		// The WebView shadow records the last URL it was asked to load, so no real page rendering
		// is needed.
		assertEquals(TERMS_URL, shadowOf(web).getLastLoadedUrl());
		assertTrue(IOUtils.toString(new URL(TERMS_URL), "UTF-8").contains("Bookings can be cancelled"));

		// A one-element array lets the anonymous listener set a flag that the test reads
		// afterwards.
		final boolean[] accepted = { false };
		MIATermsAndConditionsDialog dialog = new MIATermsAndConditionsDialog(app.current());
		dialog.setUrl(TERMS_URL);
		dialog.setOnStateListener(new MIATermsAndConditionsDialog.OnStateListener() {
			// Left empty: the test only checks that accepting is reported.
			@Override
			public void onClose() {
			}

			@Override
			public void onAccept() {
				accepted[0] = true;
			}
		});
		dialog.show();
		// The dialog loads the same URL into its own WebView, separate from the screen's.
		assertEquals(TERMS_URL, shadowOf((WebView) dialog.findViewById(R.id.miawebview)).getLastLoadedUrl());
		// Tapping Accept must both call onAccept and dismiss the dialog.
		app.tap("Accept");
		assertTrue(accepted[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void tutorialPagesThroughAndCloses() throws Exception {
		// JSON_CONF_NAME names the configuration the pages are built from; app_tutorial_pages
		// yields three pages here.
		app.open(new Intent(app.current(), TutorialActivity.class).putExtra(TutorialActivity.JSON_CONF_NAME, "app_tutorial_pages"));
		app.settle();
		Activity tutorial = app.current();
		HackyViewPager pager = (HackyViewPager) tutorial.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		see("Book your classes");
		// Moving the pager to the second page must show that page's text.
		pager.setCurrentItem(1);
		app.settle();
		see("Star news, videos and products");
		// recreated, as after a rotation, its restored pages keep their texts
		org.robolectric.android.controller.ActivityController<TutorialActivity> again = Robolectric.buildActivity(TutorialActivity.class, tutorial.getIntent()).setup();
		again.recreate();
		// Runs the work recreate posted to the main looper before the restored views are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.widget.TextView pageText = (android.widget.TextView) again.get().findViewById(R.id.pager).findViewById(343434);
		assertEquals("Book your classes", pageText.getText().toString());
		// The close button finishes the original tutorial activity, not the recreated one.
		tutorial.findViewById(R.id.close).performClick();
		assertTrue(tutorial.isFinishing());
	}
}
