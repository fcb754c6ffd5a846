/*
 * Launches the app under each root navigation type (dashboard, side menu, tile board and tab bar)
 * and checks the root screen and that opening a module from it reaches the right activity. It also
 * checks how a controller row becomes an intent, how the root type picks the navigation activity,
 * and the login gate. Tests change the backend's served data through set, which records each key's
 * first old value in changed; close restores those values after shutting the driver, so later
 * tests see the original data. edit looks a key up in the backend's "controllers" array when it
 * has the form "id/column" and in its "settings" array otherwise. The set calls that should shape
 * the start come before launch, which itself sets the root type.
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
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import stubs.backend.AppDriver;
import stubs.backend.AppTestRunner;
import stubs.backend.server.Backend;

/**
 * The four home screens and opening a module from each. The tab bar needs the real
 * TabActivity besides the runner's real TabHost: Robolectric's shadow gives a detached TabHost.
 */
@RunWith(AppTestRunner.class)
public class HomeTest {

	private AppDriver app;
	/**
	 * Maps each changed key to the value it had before this test; only the first change of a key
	 * is recorded, so two sets of one key still restore the original.
	 */
	private final HashMap<String, String> changed = new HashMap<String, String>();

	@After
	public void close() {
		// app stays null if a test fails before launching.
		if (app != null) app.close();
		// Restores the data after the app is closed.
		for (String key : changed.keySet()) edit(key, changed.get(key));
	}

	/** Changes a value of the stand-in's data ("setting" or "controller id/column") for this test. */
	private void set(String key, String value) {
		String old = edit(key, value);
		if (!changed.containsKey(key)) changed.put(key, old);
	}

	private static String edit(String key, String value) {
		Backend b = Backend.start();
		// "2/has_login" splits into two parts, meaning controller id "2" and its column has_login;
		// "app_std_root_controller_type" stays one part and names a setting.
		String[] ctr = key.split("/");
		// All reads and changes of the data happen while holding b.data's lock.
		synchronized (b.data) {
			for (JsonElement e : b.data.getAsJsonArray(ctr.length == 2 ? "controllers" : "settings")) {
				JsonObject o = e.getAsJsonObject();
				if (ctr.length == 2 ? ctr[0].equals(Backend.str(o, "id")) : key.equals(Backend.str(o, "key"))) {
					// The old value is returned so set can record it for restoring.
					String old = Backend.str(o, ctr.length == 2 ? ctr[1] : "value");
					o.addProperty(ctr.length == 2 ? ctr[1] : "value", value);
					return old;
				}
			}
		}
		// No entry matched, so a mistyped key fails the test at once instead of changing nothing.
		throw new IllegalArgumentException(key);
	}

	private AppDriver launch(String root) throws Exception {
		set("app_std_root_controller_type", root);
		return app = AppDriver.launch();
	}

	private void see(String text) {
		assertNotNull("no \"" + text + "\" in " + app.texts(), app.find(text));
	}

	private boolean askedForNotifications() {
		// Becomes true once the user has answered the notifications prompt, whichever answer was
		// given.
		return AppPreference.getInstance(app.app).getBoolean("askUserforPermissionNotification");
	}

	@Test
	public void dashboardCellOpensItsModuleAndALoginModuleOpensTheLoginFirst() throws Exception {
		set("2/has_login", "YES");
		launch("dashboard");
		assertTrue(app.current() instanceof DashBoardActivity);
		see("Do you want to receive notifications from TelbeLor?");
		// While the prompt is still up, the preference is false; answering No sets it.
		assertFalse(askedForNotifications());
		app.tap("No");
		assertTrue(askedForNotifications());

		app.tap("Events");
		assertTrue(app.current() instanceof EventsViewPagerActivity);
		// String.valueOf makes the check pass whether the extra was stored as a boolean or a
		// string.
		assertEquals("true", String.valueOf(app.current().getIntent().getExtras().get("from_dashboard")));
		see("Spinning marathon");
		app.tap("<back>");

		app.tap("Courses");
		// The login opens on top of the module, so going back lands on the courses list under it.
		assertTrue(app.current() instanceof LoginViewActivity);
		app.tap("<back>");
		assertTrue(app.current() instanceof CoursesListActivity);
	}

	@Test
	public void sideMenuRootOpensTheFirstModuleAndTheMenuOpensAnother() throws Exception {
		launch("sidemenu");
		assertTrue(app.current() instanceof SlidingNavigationActivity);
		app.tap("Yes");
		assertTrue(askedForNotifications());
		// The side-menu root opens the first module straight away.
		assertTrue(app.current() instanceof BookingDaySelectionActivity);

		app.current().findViewById(R.id.menu_button).performClick();
		app.settle();
		assertTrue(MIASlidingMenu.getInstance(app.current()).isVisible());
		see("Login");
		ListView rows = (ListView) app.current().findViewById(R.id.menuItems);
		// Scrolls the menu to the ComponentContainer row so that row is laid out and its text can
		// be found and tapped.
		rows.setSelection(Utils.getControllerIndexInArray(NavigationFactory.getControllers(app.app), "ComponentContainer"));
		app.settle();
		app.tap("Club info");
		assertTrue(app.current() instanceof ComponentContainer);
		assertEquals("6", app.current().getIntent().getStringExtra("id"));
		assertFalse(MIASlidingMenu.getInstance(app.current()).isVisible());

		// the module's nav bar has the menu button: the menu slides in, back closes it
		app.current().findViewById(3000).performClick();
		app.settle();
		assertTrue(MIASlidingMenu.getInstance(app.current()).isVisible());
		app.tap("<back>");
		assertFalse(MIASlidingMenu.getInstance(app.current()).isVisible());
		assertTrue(app.current() instanceof ComponentContainer);
	}

	@Test
	public void tileBoardShowsTheServedTilesAndATileOpensItsTarget() throws Exception {
		launch("tileboard");
		assertTrue(app.current() instanceof TileBoardActivity);
		see("Guest");
		see("Log in to see your days");
		see("12");
		see("Open day");
		// The tile board's content is requested for user 1001.
		assertTrue(app.backend.requests().toString().contains("gettileboard.php?userid=1001"));

		app.tap("Events");
		assertTrue(app.current() instanceof EventsViewPagerActivity);
		// The tile passes its target's instance_id.
		assertEquals("103", app.current().getIntent().getStringExtra("instance_id"));
	}

	@Test
	public void tabBarHasOneTabPerModuleAndSwitchingShowsEach() throws Exception {
		launch("tabbar");
		assertTrue(app.current() instanceof AppTabBarActivity);
		TabHost tabs = ((AppTabBarActivity) app.current()).getTabHost();
		// One tab per served controller.
		assertEquals(NavigationFactory.getControllers(app.app).size(), tabs.getTabWidget().getTabCount());
		see("Today");
		// Only the current tab's content is shown, so the courses list is absent until its tab is
		// chosen.
		assertNull(app.find("Yoga For Beginners"));

		app.tap("Courses");
		// Courses is the second tab, index 1.
		assertEquals(1, tabs.getCurrentTab());
		see("Yoga For Beginners");
		app.tap("Club info");
		// The selected tab's controller is the one with id 6, the same module the side menu
		// opened.
		assertEquals("6", NavigationFactory.getControllers(app.app).get(tabs.getCurrentTab()).get("id"));
	}

	@Test
	public void aControllerBecomesAnIntentWithItsColumnsAndTheRootFollowsTheSetting() throws Exception {
		launch("dashboard");
		Activity a = app.current();
		// A copy, so the put below changes only this map.
		ConcurrentHashMap<String, String> news = new ConcurrentHashMap<String, String>(SettingsManager.getInstance().getControllerById("74"));
		// getController builds an intent for the class the map names and carries its columns as
		// extras, such as class_component.
		Intent i = ClassUtils.getController(news, a);
		assertEquals(MIACategoriesCCViewController.class.getName(), i.getComponent().getClassName());
		assertEquals("news", i.getStringExtra("class_component"));
		// two controllers of one class keep their own columns
		assertEquals("videos", ClassUtils.getController(SettingsManager.getInstance().getControllerById("75"), a).getStringExtra("class_component"));
		news.put("android_controller", "NoSuchActivity");
		// A class name that does not exist yields null instead of an intent.
		assertNull(ClassUtils.getController(news, a));

		String[][] roots = { { "dashboard", "DashBoardActivity" }, { "SideMenu", "SlidingNavigationActivity" },
				{ "tileboard", "TileBoardActivity" }, { "tabbar", "AppTabBarActivity" }, { "", "AppTabBarActivity" } };
		for (String[] r : roots) {
			// Writes the in-memory settings directly; NavigationHelper reads the type from there,
			// without the backend.
			IPConstants.app_settings.put(NavigationHelper.NAVIGATION_TYPE, r[0]);
			assertEquals(ClassUtils.BASEPACKAGENAME + r[1], NavigationHelper.getNavActivity(a));
		}
	}

	/** The activities started since the last call, in the order they were started. */
	private List<String> started() {
		LinkedList<String> out = new LinkedList<String>();
		// getNextStartedActivity hands intents back newest first, so adding each at the front
		// restores start order; the loop also empties the queue, and the package prefix is removed
		// from each name.
		for (Intent i; (i = shadowOf(app.app).getNextStartedActivity()) != null; ) out.addFirst(i.getComponent().getClassName().replace(ClassUtils.BASEPACKAGENAME, ""));
		return out;
	}

	@Test
	public void theLoginGateOpensTheLoginOverTheModuleOnlyWithoutASession() throws Exception {
		launch("dashboard");
		UIService ui = UIServiceBaseActivity.uiservice;
		Intent courses = new Intent(app.app, CoursesListActivity.class).putExtra("has_login", "yes");
		// Drains activities already started by the launch so that only this call's starts are
		// compared.
		started();
		ui.launchActivity(courses);
		// Without a session, a has_login "yes" module is started and the login opens after it.
		assertEquals(Arrays.asList("CoursesListActivity", "LoginViewActivity"), started());
		ui.launchActivity(new Intent(app.app, CoursesListActivity.class).putExtra("has_login", "no"));
		assertEquals(Arrays.asList("CoursesListActivity"), started());

		// A saved token counts as a session, so the same intent no longer brings up the login.
		UserData.getInstance(app.app).save(UserData.KEY_TOKEN, "t1");
		ui.launchActivity(new Intent(courses));
		assertEquals(Arrays.asList("CoursesListActivity"), started());
		// Removes the token so no session carries over to other tests.
		UserData.getInstance(app.app).deleteUserData();
	}
}
