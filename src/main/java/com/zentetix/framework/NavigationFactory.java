package com.zentetix.framework;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * @NavigationFactory
 * 
 *                    Creates the navigation intents and the navigation buttons
 * 
 * 
 */
public class NavigationFactory {

	public static String NAVIGATION_TYPE = "navigation_t";
	public static String NAVIGATION_TYPE_CONTROLLER = "navigation_t_ctr";
	public static String NAVIGATION_BUTTON_BACK = "back";
	public static String NAVIGATION_BUTTON_MENU = "menu";
	public static String NAVIGATION_BACK_ICON = "back_ic";
	public static String NAVIGATION_BACK_ICON_TYPE_1 = "f053";
	public static String NAVIGATION_BACK_ICON_TYPE_2 = "f100";

	/**
	 * Both lists are static and shared app-wide. makeIntents rebuilds app_intents, so its order
	 * always matches the filtered controllers list.
	 */
	private static ArrayList<Intent> app_intents = new ArrayList<Intent>();
	private static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

	/**
	 * @param : Context context
	 */
	public static ArrayList<Intent> getAppIntents(Context context) {

		// Returns the shared list itself, not a copy.
		if (app_intents != null && app_intents.size() > 0) {
			return app_intents;
		} else {
			return makeIntents(context);
		}

	}

	/**
	 * @param : Context context
	 *            Prepares the navigation factory by calling the create
	 *            Intents method.
	 */
	public static void prepare(Context context) {
		makeIntents(context);
	}

	/**
	 * @param : Context
	 *            context, int position
	 * 
	 *            Returns the correct intent by index..
	 */
	public static Intent getIntent(Context context, int position) {

		// Make sure we do not recalculate every time, once is enough.
		if (app_intents == null || app_intents.size() == 0) {
			// Positions index app_intents, whose order matches the filtered controllers list. An
			// out-of-range position throws IndexOutOfBoundsException.
			makeIntents(context);
		}

		return app_intents.get(position);
	}

	/**
	 * @param : Context
	 *            context, String activityName
	 * 
	 *            Create an intent using identifier. The intent refers to a
	 *            Class in the package.
	 */

	public static Intent createIntent(Context context, String activityName) {

		Intent inte = null;

		try {

			// Any failure, including an unknown class, is logged, and null is returned.
			String activityPath = ClassUtils.getActivityPath(activityName);
			inte = new Intent(context, Class.forName(activityPath));

		} catch (Exception e) {
			Logger.logD(NavigationFactory.class.getSimpleName(), e);
		}

		return inte;
	}

	/**
	 * @param : Context
	 *            context
	 * 
	 *            Returns all the controllers in the database.
	 * @return ArrayList<ConcurrentHashMap<String, String>> controllers
	 */
	public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getControllers(
			Context context) {
		// Make sure we do not recalculate every time, once is enough.
		if (controllers == null || controllers.size() == 0) {
			// When the database yields no controllers, every call queries it again.
			prepare(context);
		}

		return controllers;
	}

	/**
	 * @param : Context
	 *            context
	 * 
	 *            Creates intances for all the controllers
	 */
	private static ArrayList<Intent> makeIntents(Context context) {

		app_intents.clear();
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> activeControllers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

		// getInstance is used only after createInstance with this context.
		SettingsManager.createInstance(context);
		// Get all controllers in an array list
		controllers= SettingsManager.getInstance().getAllControllersFromDB();

		// When the database returns null or nothing, controllers keeps that result and app_intents
		// stays empty.
		if (controllers != null && controllers.size() != 0) {

			for (ConcurrentHashMap<String, String> concurrentHashMap : controllers ) {
				// This resolves to the private map overload. Controllers without a loadable
				// android_controller class give null and are dropped.
				Intent intent = createIntent(context, concurrentHashMap);

				if (intent != null) {
					app_intents.add(intent);
					activeControllers.add(concurrentHashMap);
				}

			}

			// Keep only the controllers that resolved to an intent.
			controllers = activeControllers;

			return app_intents;

		}

		return app_intents;
	}



	/**
	 * @param context , pass the current context
	 * @param activityName , the controller activity that you want to get
	 * @return Intent
	 * 
	 * This method get the activity that is passed.
	 * It retuens a null if there is no such controller
	 */
	public static Intent getIntentByName(Context context, String activityName) {
		
		SettingsManager.createInstance(context);
		
		ConcurrentHashMap<String,String> controller = SettingsManager.getInstance().getControllerByName(activityName);
		return createIntent(context, controller);
		
	}

	/**
	 * @param context 
	 *            , pass the current context
	 * @param instance 
	 *            , the name of the controller
	 * @return Intent
	 * 
	 *         This method get the activity that is passed.. It retuens a null if
	 *         there is no such controller
	 */
	public static Intent getIntentByInstance(Context context, String instance) {

		SettingsManager.createInstance(context);
		ConcurrentHashMap<String, String> controller = SettingsManager
				.getInstance().getControllerByInstance(instance);

		return createIntent(context, controller);

	}

	/**
	 * @param context , pass the current context
	 * @param controller, pass the current controller
	 * @return Intent
	 *
	 * This method gets a controller and create
	 * an intent from the location of this controller.
	 * first we get the name of the activity from the controller and then 
	 * we use the class utility to create the intent.
	 * 
	 */
	private static Intent createIntent(Context context,	ConcurrentHashMap<String, String> controller) {
		Intent inte=null;

		// A null context or controller, or an empty android_controller, gives null.
		if (context != null && controller != null) {
			inte = null;

			// Get the Intents values
			String activity_name = controller.get("android_controller");
			if (activity_name != null && activity_name.length() != 0) {
				String activity = ClassUtils.getActivityPath(activity_name);
				try {
					inte = new Intent(context, Class.forName(activity));

				} catch (ClassNotFoundException e) {
					Logger.logD(NavigationFactory.class.getSimpleName(), e);
				}

				if (inte == null) {
					return null;
				}


				// Loop through the inte 's value
				for (Iterator<Map.Entry<String, String>> it = controller.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();

					inte.putExtra(entry.getKey(), entry.getValue());
				}
			}
		}

		return inte;
	}

	/**
	 * @param : String className, Intent intent
	 * @return : HashMap<String, String>
	 * 
	 *         Checks what type of navigation (TabBar or Dashboard is given) and
	 *         depending on the value adds a back button and checks etc.
	 */
	public static HashMap<String, String> getNavigationButton(
			String className, Intent intent) {

		HashMap<String, String> settings = new HashMap<String, String>();

		boolean isMenuNavigation = NavigationHelper.isMenuNavigation();
		boolean isDashboard = NavigationHelper.isDashBoardNavigation();

		boolean isNavigationActivity = false;

		// The navigation root activities get an empty settings map, so no buttons are shown.
		if (className.compareToIgnoreCase(DashBoardActivity.class
				.getSimpleName()) == 0
				|| className.compareToIgnoreCase(AppTabBarActivity.class
						.getSimpleName()) == 0
				|| className
						.compareToIgnoreCase(SlidingNavigationActivity.class
								.getSimpleName()) == 0) {
			isNavigationActivity = true;
		}

		if (!isNavigationActivity) {
			String navigation_type = "";

			try {
				// Without an extras bundle this stays "". A bundle lacking the key gives null, and
				// null always leads to a back button below.
				navigation_type = intent.getExtras().getString(NAVIGATION_TYPE);
			} catch (Exception _e) {
			}

			settings.put(NAVIGATION_BACK_ICON, NAVIGATION_BACK_ICON_TYPE_1);

			int activityStackSize = UIService.getHistoryStackSize();
			// For menu navigation, more than one activity on the stack shows back, exactly one
			// shows menu, and none shows neither.
			if (isMenuNavigation) {
				// If you have two on stack then show back else only menu
				if (activityStackSize > 1) {
					settings.put(NAVIGATION_BUTTON_BACK, NAVIGATION_BUTTON_BACK);
				} else {
					if (activityStackSize == 1) {
						settings.put(NAVIGATION_BUTTON_MENU,
								NAVIGATION_BUTTON_MENU);
					}
				}
			}

			// Dashboard always shows back. More than two stacked activities switch the icon to
			// TYPE_2.
			if (isDashboard) {
				settings.put(NAVIGATION_BUTTON_BACK, NAVIGATION_BUTTON_BACK);

				if (activityStackSize > 2) {
					settings.put(NAVIGATION_BACK_ICON,
							NAVIGATION_BACK_ICON_TYPE_2);
				}

			}

			// Here "" counts as not a controller, so back appears when the level stack holds more
			// than one activity.
			if (!isDashboard && !isMenuNavigation) {
				if (navigation_type == null
						|| (navigation_type.compareTo(NAVIGATION_TYPE_CONTROLLER) != 0
								&& UIService.getActivityToLevelStackSize() > 1)) {
					settings.put(NAVIGATION_BUTTON_BACK,
							NAVIGATION_BUTTON_BACK);
				}

			} else {
				// This can add back alongside the menu button set above. Only activities opened as
				// a controller skip it.
				if (navigation_type == null
						|| navigation_type.compareTo(NAVIGATION_TYPE_CONTROLLER) != 0) {

					settings.put(NAVIGATION_BUTTON_BACK,
							NAVIGATION_BUTTON_BACK);
				}
			}

		}
		return settings;
	}

}
