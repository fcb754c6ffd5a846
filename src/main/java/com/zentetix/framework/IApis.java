/*
 * Collects the request addresses and action names used by the app's network code, all as string
 * constants with no methods. Full endpoints start with IAsyncTask.BASEURI and end in "?", so query
 * parameters can be appended directly. The bare names such as "getsettings" carry no base address
 * and must be combined with one elsewhere.
 */
package com.zentetix.framework;

public interface IApis {
	
	public static final String FORM_API = IAsyncTask.BASEURI + "getform.php?";
	
	public static final String REG_API = IAsyncTask.BASEURI + "auth/doregister.php?";
	
	public static final String URL_USER_EXISTS = IAsyncTask.BASEURI + "auth/userexists.php?";
	
	public static final String URL_LOGIN = IAsyncTask.BASEURI + "auth/dologin.php?";
	
	public static final String URL_FB_LOGIN = IAsyncTask.BASEURI + "auth/dofblogin.php?";
	
	/**
	 * Unlike the constants built from BASEURI, this and GRID_URL call
	 * IPConstants.app_settings.get, so they are not compile-time constants. They are evaluated
	 * once, when IApis is first initialized, so app_settings must already hold "base_cdn" and
	 * "userid" by then, and later changes to it are not picked up.
	 */
	public static final String PAGER_URL = IPConstants.app_settings.get("base_cdn")+IPConstants.app_settings.get("userid")+"/640x480/";
	
	public static final String GRID_URL = IPConstants.app_settings.get("base_cdn")+IPConstants.app_settings.get("userid")+"/155x0/";

	public static final String INFORYOU_LOGIN_URL = IAsyncTask.BASEURI + "auth/doin4ulogin.php?";
	
	/**
	 * Holds only a bare name, not a full address, despite the URL suffix in its name.
	 */
	public static final String INFORYOU_AUTH_URL = "authin4u";
	
	public static final String INFORYOU_LOGOUT_URL = IAsyncTask.BASEURI + "auth/doin4ulogout.php?";
	
	public static final String GET_SETTINGS = "getsettings";
	
	public static final String GET_LOCATIONS = "getlocations";
	
	public static final String GET_PRODUCTS = "getproducts";
	
	public static final String GET_COURSES = "getcourses";
	
	public static final String GET_EVENTS = "getevents";
	
	public static final String GET_NEWS = "getnews";
	
	public static final String GET_POI = "getpoi";
	
	public static final String GET_CATEGORIES = "getcategories";
	
	public static final String GET_BIOGRAPHY = "getbiography";
	
	public static final String GET_PHOTO_GALLERIES = "getgalleries";
	
	public static final String GET_VIDEOS = "getvideos";
	
	public static final String GET_VIDEO_GALLERIES = "getvideogalleries";
	
	public static final String GET_USER_BOOKINGS = "getuserbookings";
	
	public static final String GET_BOOKED_USERS = "getusersbyinstance";
	
	public static final String GET_BOOKING_PROVIDER = "bookingprovider.php?";
	
	public static final String GET_VOUCHERS = "getuservouchers";
	
	public static final String GET_INFO_POINTS = "getinfopoint";
	
	public static final String GET_SERVICES = "getservices";
	
	public static final String GET_ECOM_PRODUCTS = "getproductsext";
	
	public static final String GET_PLANNER = "getplanner";
	
	public static final String GET_STAFFS = "getstaff";
	
}
