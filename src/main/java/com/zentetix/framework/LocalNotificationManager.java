/*
 * Turns an action payload into a system notification, but only when a BaseAppActivity is recorded
 * as the last activity and reports itself not visible. showNotification takes the title, body,
 * target controller and action id from the payload's "args" map, using the app name when the title
 * is missing. It passes them to generateNotification. That method targets the app's root
 * navigation activity, finishes any running instance of it, and posts a notification keyed by the
 * action id.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

public class LocalNotificationManager {

	public static boolean showNotification(HashMap<String, Object> action) {
		boolean notificationPushed = false;
		Activity lastActivity = UIService.getVisibleActivity();
		// No recorded activity, a non-BaseAppActivity, or a visible one all skip posting and
		// return false.
		if (lastActivity == null) {
		} else if (lastActivity == null || (lastActivity != null && (lastActivity instanceof BaseAppActivity) == true && !((BaseAppActivity) lastActivity).isVisible())) {
			String actionId = "";
			LinkedTreeMap<String, Object> bundle = new LinkedTreeMap<String, Object>();
			String activityName = "";

			try {
				// "args" must be a LinkedTreeMap, as Gson builds. Another type throws here and
				// returns false. A missing entry leaves bundle null, and the title lookup below
				// then throws and returns false.
				bundle = (LinkedTreeMap) action.get("args");

			} catch(Exception e) {
				return false;
			}
			try {
				activityName = (String) bundle.get("controller_class");
			} catch(Exception e) {
				// no activity specified in the notification arguments
			}
			if(bundle != null){
				actionId = (String) bundle.get("action_id");
			}
			String alertBody = "";
			String alertTitle = "";
			try {
				alertTitle = (String) bundle.get("alert_title");
				alertBody = (String) bundle.get("alert_body");

			} catch(Exception e) {
				return false;
			}
			// A null or empty title falls back to the app name from the resource descriptor.
			if (alertTitle == null || alertTitle.length() == 0) {
				alertTitle = MainApplication.getResourceDescriptor().getApp_name();
			}

			generateNotification(lastActivity, activityName, actionId, alertTitle, alertBody);
			notificationPushed = true;
		}
		return notificationPushed;
	}

	@SuppressWarnings("deprecation")
	private static void generateNotification(Activity context, String activityToLaunch, String actionId, String alertTitle, String alertBody) {

		if (context != null) {
			int icon = getIconRes(context);
			long when = System.currentTimeMillis();

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent activityIntent = new Intent(context, context.getClass());
			Intent notificationIntent = null;
			// The root activity follows the navigation mode: sliding menu, dashboard, or tab bar
			// by default. Any running instance of that root is finished before the notification is
			// posted.
			if(NavigationHelper.isMenuNavigation()){
				notificationIntent = new Intent(context, SlidingNavigationActivity.class);
				if (SlidingNavigationActivity.getMenuActivity() != null) {
					SlidingNavigationActivity.getMenuActivity().finish();
				}
			}else if(NavigationHelper.isDashBoardNavigation()){
				notificationIntent = new Intent(context, DashBoardActivity.class);
				if (DashBoardActivity.getDashBoardActivity() != null) {
					DashBoardActivity.getDashBoardActivity().finish();
				}
			}else{
				notificationIntent = new Intent(context, AppTabBarActivity.class);
				if (AppTabBarActivity.getAppTabBarActivity() != null) {
					AppTabBarActivity.getAppTabBarActivity().finish();
				}
			}

			// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target on top of the
			// stack instead of starting a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// activity to open once the notification is tapped
			notificationIntent.putExtra("activity_selected_name", activityToLaunch);

			// The id comes from the action id, so the same action id replaces its earlier
			// notification; as request code it keeps each action's own target.
			int key = Utils.alphanumericToInt(actionId);
			// FLAG_UPDATE_CURRENT makes a reused pending intent carry this call's extras.
			// FLAG_IMMUTABLE stops the extras from being changed once sent.
			PendingIntent intent = PendingIntent.getActivity(context, key, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification notification = new NotificationCompat.Builder(context).setSmallIcon(icon).setTicker(alertBody).setWhen(when)
					.setContentTitle(alertTitle).setContentText(alertBody).setContentIntent(intent).build();
			// Auto-cancel removes the notification when tapped. DEFAULT_ALL adds the default
			// sound, vibration and lights, and the LED is set to blink green 500 ms on, 500 ms
			// off.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_ALL;
			notification.ledARGB = Color.GREEN;
			notification.ledOffMS = 500;
			notification.ledOnMS = 500;
			notificationManager.notify(key, notification);

		}
	}

	/**
	 * Returns 0 when the context is null or no drawable named "app_icon" exists in the app's
	 * package.
	 */
	private static int getIconRes(Context context) {
		int iconResource = 0;
		if (context != null) {
			Resources res = context.getApplicationContext().getResources();
			iconResource = res.getIdentifier("app_icon", "drawable", context.getPackageName());
		}
		return iconResource;
	}
}
