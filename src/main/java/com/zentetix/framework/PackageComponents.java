/*
 * Holds string constants for activity package roots, short class names, full class names and bare
 * package segment names. Each full path is its root plus its short name, e.g.
 * LOGIN_CLASS_ROOT_PATH plus LOGIN_CLASS gives LOGIN_CLASS_PATH.
 */
package com.zentetix.framework;

public interface PackageComponents {
	
	/**
	 * Joins segments, e.g. V2_CLASS_PATH plus PKG_LOGIN plus DOT gives LOGIN_CLASS_ROOT_PATH, and
	 * PKG_BOOKING gives BOOKING_CLASS_ROOT_PATH the same way.
	 */
	public static String DOT = ".";
	/**
	 * Root paths end with a dot so a class name or segment can be appended directly. Fields in an
	 * interface are implicitly static and final, so none can be reassigned.
	 */
	public static String V2_CLASS_PATH = "com.zentetix.v2.activities.";
	public static String CATEGORY_CLASS_ROOT_PATH = "com.zentetix.v2.activities.category.";	
	public static String LOGIN_CLASS_ROOT_PATH = "com.zentetix.v2.activities.loginregistration.";	
	public static String BOOKING_CLASS_ROOT_PATH = "com.zentetix.v2.activities.bookings.";	
	/**
	 * This root sits outside V2_CLASS_PATH rather than under its activities package.
	 */
	public static String OTHERS_CLASS_PATH = "com.zentetix.v2.othersactivities.";
	
	public static String GROUP_LOGIN_CLASS = "LoginGroupActivity";
	public static String GROUP_LOGIN_CLASS_PATH = "com.zentetix.v2.activities.loginregistration.LoginGroupActivity";		
	
	public static String BOOKING_CLASS = "BookingDaySelectionActivity";
	public static String BOOKING_CLASS_FULL_PATH = "com.zentetix.v2.activities.bookings.BookingDaySelectionActivity";	
	
	public static String CATEGORY_CLASS_PATH = "com.zentetix.v2.activities.category.CategoriesListActivity";
	public static String MAPVIEW_CLASS_PATH = "com.zentetix.v2.activities.locations.LocationsOnMapActivity";
	public static String INFORYOU_LOGIN_CLASS = "In4YouLoginActivity";
	public static String INFORYOU_LOGIN_CLASS_PATH = "com.zentetix.v2.activities.loginregistration.In4YouLoginActivity"; 
	public static String LOGIN_CLASS = "LoginViewActivity";
	public static String LOGIN_CLASS_PATH = "com.zentetix.v2.activities.loginregistration.LoginViewActivity"; 	
	
	/**
	 * Segment names carry no trailing dot, so DOT must be added before appending a class name.
	 */
	public static String PKG_PRODUCTS = "products";
	public static String PKG_LOCATIONS = "locations";
	public static String PKG_EVENTS = "events";
	public static String PKG_FAVORITES = "favorites";
	public static String PKG_VOUCHER = "vouchers";
	public static String PKG_GALLER = "gallery";
	
	public static String PKG_CATEGORY = "category";
	
	public static String PKG_LOGIN = "loginregistration";
	public static String PKG_BOOKING = "bookings";
}
