/*
 * Covers push registration and messages through GCMRegistrar and GCMIntentService, actions stored
 * in NotificationCenter that run when the app starts, local notifications posted only while the
 * app is in the background, a beacon-triggered action, and the timing rules of ActionsDateUtils
 * and DateActionExecutionPolicy. Posted notifications are read back from the NotificationManager
 * shadow. runPushService finds the service intent the app started and hands it to
 * GCMIntentService, so each push step is trigger, runPushService, check. json turns single-quoted
 * JSON into a Gson map so action definitions fit inline, and time formats an hour offset from a
 * moment as HH:mm:ss. Checks that depend on the hour of day are skipped near midnight, where a
 * one-hour window would wrap.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import stubs.backend.AppDriver;
import stubs.backend.AppTestRunner;
import stubs.backend.server.Backend;
import stubs.backend.server.PushActionsEndpoints;

/** Push, triggered actions and local notifications, beacons; the schedule rules. */
@RunWith(AppTestRunner.class)
public class PushActionsTest {

	private AppDriver app;

	@After
	public void close() {
		if (app != null)
			app.close();
	}

	private List<Notification> notifications() {
		// The shadow keeps every notification posted, in a list tests can count and read.
		return shadowOf((NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Hands the intent the push service started to GCMIntentService, as the system does. */
	private void runPushService() {
		// Runs pending main-looper work so that the service start has been queued before the queue
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Pops started services until the push service's intent turns up or none are left.
		do // the app starts other services too (UIService)
			started = shadowOf(app.app).getNextStartedService();
		while (started != null && !GCMIntentService.class.getName().equals(started.getComponent().getClassName()));
		assertNotNull("no push service started", started);
		// onHandleIntent runs on the test thread, so its effects are visible as soon as it
		// returns.
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(started);
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> json(String s) {
		// Swapping ' for " lets callers write JSON without escapes, so values cannot contain an
		// apostrophe. In an untyped HashMap, Gson turns nested objects into LinkedTreeMap.
		return new Gson().fromJson(s.replace('\'', '"'), HashMap.class);
	}

	private static HashMap<String, Object> localNotification(String id, String target, String title) {
		// A localnotification action whose args give the screen to open (controller_class) and the
		// alert title; the body is fixed.
		return json("{'action_id':'" + id + "','class':'localnotification','args':{'action_id':'" + id
				+ "','controller_class':'" + target + "','alert_title':'" + title + "','alert_body':'Tonight at 8'}}");
	}

	private static String time(Calendar c, int addHours) {
		// Cloned so the caller's calendar is left unchanged. For example, 14:05:09 with addHours
		// -1 gives "13:05:09"; 23:30:00 with +1 gives "00:30:00", which is why callers avoid hours
		// 0 and 23.
		Calendar t = (Calendar) c.clone();
		t.add(Calendar.HOUR_OF_DAY, addHours);
		return String.format(Locale.US, "%02d:%02d:%02d", t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), t.get(Calendar.SECOND));
	}

	@Test
	public void pushRegistersThenNotificationTapOpensTheSectionAndArgsShowAnAchievement() throws Exception {
		app = AppDriver.launch();
		// Answering Yes starts registration, which runPushService then carries out.
		app.tap("Yes");
		runPushService();
		String regId = GCMRegistrar.getRegistrationId(app.app);
		assertTrue(regId.length() > 0);
		// The registration id must have reached the backend's device list.
		assertTrue(Backend.get().devices.toString().contains(regId));

		Bundle push = new Bundle();
		push.putString("alert", "Open day tonight");
		push.putString("c", "events");
		push.putString("id", "e42");
		push.putString("section", "events");
		GCMRegistrar.deliverMessage(app.app, push);
		runPushService();
		// The notification's title is the app's name, and its text is the alert.
		Notification n = notifications().get(0);
		assertEquals(MainApplication.getResourceDescriptor().getApp_name(), shadowOf(n).getContentTitle());
		assertEquals("Open day tonight", shadowOf(n).getContentText());

		// Sending the content intent acts like a tap on the notification.
		n.contentIntent.send();
		app.settle();
		Activity section = app.current();
		assertEquals("EventsViewPagerActivity", section.getClass().getSimpleName());
		// The push's id arrives as section_uniqueid and its c as ctrl.
		assertEquals("e42", section.getIntent().getStringExtra("section_uniqueid"));
		assertEquals("events", section.getIntent().getStringExtra("ctrl"));

		push = new Bundle();
		// A push carrying args shows an achievement dialog instead of posting a notification, so
		// the count stays at 1.
		push.putString("args", "{\"message\":\"Ten visits!\",\"value\":10,\"ui_tmpl\":\"award_box_view\",\"animation_tmpl\":\"zoom_animation\"}");
		GCMRegistrar.deliverMessage(app.app, push);
		runPushService();
		assertTrue(app.dialog() instanceof AchievementDialog);
		// The dialog shows the message followed by the value, printed as 10.0.
		assertNotNull(app.find("Ten visits! 10.0"));
		assertEquals(1, notifications().size());
	}

	@Test
	public void storedActionDueRunsAtStartAndOneOutsideItsTimeRangeDoesNot() throws Exception {
		Calendar now = Calendar.getInstance();
		NotificationCenter center = NotificationCenter.getInstance(RuntimeEnvironment.getApplication());
		// "due" runs from an hour ago to an hour ahead, so it is in range at launch; its
		// controller_args arrive as extras on the opened screen.
		center.addAction(json("{'action_id':'due','class':'showcontroller','app_policy':{},'schedule':{'time_range':{'start_time':'"
				+ time(now, -1) + "','end_time':'" + time(now, 1) + "'}},'args':{'action_id':'due','controller_class':'LoginViewActivity','controller_args':{'from_action':'due'}}}"));
		// "later" opens two hours from now, so it must not run at this launch.
		center.addAction(json("{'action_id':'later','class':'showcontroller','schedule':{'time_range':{'start_time':'"
				+ time(now, 2) + "','end_time':'" + time(now, 3) + "'}},'args':{'action_id':'later','controller_class':'CoursesListActivity'}}"));
		if (now.get(Calendar.HOUR_OF_DAY) == 0 || now.get(Calendar.HOUR_OF_DAY) == 23)
			return; // the "due" window would cross midnight, which a time range does not
		// Lower bound for the run time stored for "due".
		long before = System.currentTimeMillis();

		app = AppDriver.launch();
		Activity opened = null; // the driver may open the root after the action's screen: look in the history
		// history is a private static field, so it is read by reflection with a null instance.
		Field history = UIService.class.getDeclaredField("history");
		history.setAccessible(true);
		for (Object a : (List<?>) history.get(null))
			if (a instanceof LoginViewActivity)
				opened = (Activity) a;
		assertEquals("due", opened.getIntent().getStringExtra("from_action"));
		// The last run is stored as a millisecond time string and must fall within this test's
		// run.
		long ranAt = Long.parseLong(SettingsManager.getInstance().getActionLastExecute("due"));
		assertTrue(ranAt >= before && ranAt <= System.currentTimeMillis());
		// "0" means the action has never run.
		assertEquals("0", SettingsManager.getInstance().getActionLastExecute("later"));
	}

	@Test
	public void localNotificationOnlyInTheBackgroundAndItsTapOpensItsScreen() throws Exception {
		app = AppDriver.launch();
		app.tap("No");
		Activity root = app.current();
		ActionDataManager.executeAction(root, localNotification("ln1", "LoginViewActivity", "Open day"));
		// While the root screen is resumed, a local notification posts nothing.
		assertTrue(notifications().isEmpty());

		// Pausing the only screen puts the app in the background, where the same action now does
		// post.
		new Instrumentation().callActivityOnPause(root);
		ActionDataManager.executeAction(root, localNotification("ln1", "LoginViewActivity", "Open day"));
		ActionDataManager.executeAction(root, localNotification("ln2", "CoursesListActivity", "New course"));
		List<Notification> shown = notifications();
		assertEquals(2, shown.size());
		List<String> targets = new ArrayList<String>();
		for (Notification n : shown)
			targets.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("activity_selected_name") + ":" + shadowOf(n).getContentTitle());
		Collections.sort(targets);
		assertEquals("[CoursesListActivity:New course, LoginViewActivity:Open day]", targets.toString());

		for (Notification n : shown)
			if (shadowOf(n).getContentTitle().equals("Open day"))
				n.contentIntent.send();
		app.settle();
		assertTrue(app.current() instanceof LoginViewActivity);
	}

	@Test
	public void enteringARegionFiresItsActionAndLogsIt() throws Exception {
		app = AppDriver.launch();
		app.tap("No");
		// The log count before the beacon, so the wait below can notice a new entry.
		int logs = PushActionsEndpoints.logs.size();
		// Feeds one beacon to the manager as a scan cycle would report it.
		org.altbeacon.beacon.BeaconManager.getInstanceForApplication(app.app).reportScanCycle(Collections.singletonList(
				new Beacon(Identifier.parse("f7826da6-4fa2-4e98-8024-bc5b71e0893e"), Identifier.fromInt(7), Identifier.fromInt(1), -60, -59)));
		app.settle();
		// The region's action opens a web address, recorded by the driver in outsideIntents.
		assertEquals(1, app.outsideIntents.size());
		assertEquals("https://www.appbuilder.example/welcome", app.outsideIntents.get(0).getDataString());
		// The log is sent asynchronously; polls up to 100 times 50 ms, 5 s in all.
		for (int i = 0; i < 100 && PushActionsEndpoints.logs.size() == logs; i++)
			Thread.sleep(50);
		// The first new entry, at the old size, must name the region.
		assertTrue(PushActionsEndpoints.logs.get(logs).contains("Club entrance"));
	}

	@Test
	public void scheduleRules() {
		Calendar now = Calendar.getInstance();
		long ms = now.getTimeInMillis();
		// Seconds range "30": a last run 45 s ago may run again; one 10 s ago may not.
		assertTrue(ActionsDateUtils.canExecuteInSecondsRange(ms - 45000, "30"));
		assertFalse(ActionsDateUtils.canExecuteInSecondsRange(ms - 10000, "30"));
		// a later hour, day or year still waits for the whole range
		assertFalse(ActionsDateUtils.canExecuteInSecondsRange(ms - 180000, "600"));
		// 3 hours is short of 300 minutes, and 3 days (72 hours) is short of 100 hours.
		assertFalse(ActionsDateUtils.canExecuteInMinutesRange(ms - 3 * 3600000L, "300"));
		assertFalse(ActionsDateUtils.canExecuteInHourRange(ms - 3 * 86400000L, "100"));
		// Daily "3" with a last run 3 days ago may run.
		assertTrue(ActionsDateUtils.canExecuteDayly(ms - 3 * 86400000L, "3"));
		// An hour ago is still today only after 00:59, hence the guard; a daily "1" then must
		// wait.
		if (now.get(Calendar.HOUR_OF_DAY) > 0)
			assertFalse(ActionsDateUtils.canExecuteDayly(ms - 3600000L, "1"));
		Calendar last = (Calendar) now.clone();
		last.add(Calendar.MONTH, -27);
		// A last run 27 months back satisfies a 27-month range; one now does not satisfy even 1
		// month.
		assertTrue(ActionsDateUtils.canExecuteMonthly(last.getTimeInMillis(), "27"));
		assertFalse(ActionsDateUtils.canExecuteMonthly(ms, "1"));

		Calendar from = (Calendar) now.clone(), to = (Calendar) now.clone();
		from.add(Calendar.DAY_OF_MONTH, -40);
		to.add(Calendar.DAY_OF_MONTH, 40);
		// %tF gives yyyy-MM-dd dates, 40 days before and after today.
		String f = String.format(Locale.US, "%tF", from), t = String.format(Locale.US, "%tF", to);
		assertTrue(ActionsDateUtils.isInDateRange(f, t));
		// A range that starts 40 days ahead does not contain today.
		assertFalse(ActionsDateUtils.isInDateRange(t, t));
		if (now.get(Calendar.HOUR_OF_DAY) > 0 && now.get(Calendar.HOUR_OF_DAY) < 23) {
			assertTrue(ActionsDateUtils.isInTimeRange(time(now, -1), time(now, 1)));
			// A window whose start equals its end contains no current time.
			assertFalse(ActionsDateUtils.isInTimeRange(time(now, -1), time(now, -1)));
		}

		// no rule: the first time only; a repeat rule throttles by milliseconds
		assertTrue(new DateActionExecutionPolicy(null, "0").canExecute());
		assertFalse(new DateActionExecutionPolicy(null, String.valueOf(ms)).canExecute());
		@SuppressWarnings("unchecked")
		LinkedTreeMap<String, Object> every30s = (LinkedTreeMap<String, Object>) json("{'s':{'repeat_rule':{'type':'s','value':'30'}}}").get("s");
		// A 30 s repeat blocks a run that just happened and allows one 120 s later.
		assertFalse(new DateActionExecutionPolicy(every30s, String.valueOf(ms)).canExecute());
		assertTrue(new DateActionExecutionPolicy(every30s, String.valueOf(ms - 120000)).canExecute());
	}
}
