/*
 * Answers which navigation style or option the app is configured for by reading the shared
 * IPConstants.app_settings map. Each check looks up one key and compares its value with a
 * constant, ignoring case, and a missing key or an empty value gives false. getNavActivity
 * combines the style checks to choose the class path of the root navigation activity.
 */
package com.zentetix.framework;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

/**
 * This Class contains utility and helper methods for navigation components
 * 
 */
public class NavigationHelper {
    
	/**
	 * Settings key for the root navigation style, whose value is matched against LEFT_DRAWER_MENU,
	 * TABBAR, DASH_BOARD or TILEBOARD; it is a different key from
	 * NavigationFactory.NAVIGATION_TYPE, which names an intent extra.
	 */
	public static String NAVIGATION_TYPE = "app_std_root_controller_type";
	public static String LEFT_DRAWER_MENU = "sidemenu";
	public static String TABBAR = "tabbar";
	public static String TILEBOARD = "tileboard";
	public static String DASH_BOARD = "dashboard";
	/**
	 * Value that turns on the yes/no options grouped_navigation_item and paged_dashboard.
	 */
	public static String YES = "yes";
	
	/**
	 * Returns true only when grouped_navigation_item equals yes in any letter case, so "YES" gives
	 * true while "no" or an absent key gives false.
	 */
	public static boolean isGrouped() {

		if (IPConstants.app_settings != null
				&& IPConstants.app_settings.size() > 0) {

			if (IPConstants.app_settings
					.containsKey("grouped_navigation_item")) {
				String menuNavigationType = IPConstants.app_settings
						.get("grouped_navigation_item");
				if (StringUtils.isNotEmpty(menuNavigationType)
						&& menuNavigationType.equalsIgnoreCase(YES)) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Returns true when paged_dashboard equals yes, ignoring case.
     */
    public static boolean isPaginatedDashBoard(){
	if (IPConstants.app_settings
		.containsKey("paged_dashboard")) {
	    String menuNavigationType = IPConstants.app_settings
		    .get("paged_dashboard");
	    if (StringUtils.isNotEmpty(menuNavigationType)
		    && menuNavigationType.equalsIgnoreCase(YES)) {
		return true;
	    }
	}
	return false;
    }
    
    public static boolean isMenuNavigation() {

	if (IPConstants.app_settings != null
		&& IPConstants.app_settings.size() > 0) {

	    if (IPConstants.app_settings.containsKey(NAVIGATION_TYPE)) {
		String menuNavigationType = IPConstants.app_settings
			.get(NAVIGATION_TYPE);
		if (StringUtils.isNotEmpty(menuNavigationType)
			&& menuNavigationType.equalsIgnoreCase(LEFT_DRAWER_MENU)) {
		    return true;
		}
	    }
	}
	return false;
    }

    public static boolean isTabBarNavigation() {

	if (IPConstants.app_settings != null
		&& IPConstants.app_settings.size() > 0) {

	    if (IPConstants.app_settings.containsKey(NAVIGATION_TYPE)) {
		String menuNavigationType = IPConstants.app_settings
			.get(NAVIGATION_TYPE);
		if (StringUtils.isNotEmpty(menuNavigationType)
			&& menuNavigationType.equalsIgnoreCase(TABBAR)) {
		    return true;
		}
	    }
	}
	return false;
    }

    public static boolean isDashBoardNavigation() {

	if (IPConstants.app_settings != null
		&& IPConstants.app_settings.size() > 0) {

	    if (IPConstants.app_settings.containsKey(NAVIGATION_TYPE)) {
		String menuNavigationType = IPConstants.app_settings
			.get(NAVIGATION_TYPE);
		if (StringUtils.isNotEmpty(menuNavigationType)
			&& menuNavigationType.equalsIgnoreCase(DASH_BOARD)) {
		    return true;
		}
	    }
	}
	return false;
    }
    
    public static boolean isTileBoardNavigation(){
    	
    	if (IPConstants.app_settings != null
    			&& IPConstants.app_settings.size() > 0) {

    		if (IPConstants.app_settings.containsKey(NAVIGATION_TYPE)) {
    			String menuNavigationType = IPConstants.app_settings
    					.get(NAVIGATION_TYPE);
    			if (StringUtils.isNotEmpty(menuNavigationType)
    					&& menuNavigationType.equalsIgnoreCase(TILEBOARD)) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    /**
     * Starts from the tab bar activity as the default, then lets each matching check overwrite it
     * in the order dashboard, side menu, tile board. The root type holds one value, so at most one
     * check matches; with no match, or with the value "tabbar", the tab bar path is returned. Each
     * path is BASEPACKAGENAME followed by the activity's simple class name.
     */
    public static String getNavActivity(Context context) {

		String activityPath = ClassUtils.BASEPACKAGENAME
				+ AppTabBarActivity.class.getSimpleName();

		if (NavigationHelper.isDashBoardNavigation()) {
			activityPath = ClassUtils.BASEPACKAGENAME
					+ DashBoardActivity.class.getSimpleName();
		}
		if (NavigationHelper.isMenuNavigation()) {
			activityPath = ClassUtils.BASEPACKAGENAME
					+ SlidingNavigationActivity.class.getSimpleName();
		}
		if (NavigationHelper.isTileBoardNavigation()) {
			activityPath = ClassUtils.BASEPACKAGENAME
					+ TileBoardActivity.class.getSimpleName();
		}

		return activityPath;
	}
}
