/*
 * Static builder of server endpoint URLs, with fixed base addresses held in private static fields.
 * Methods append query parameters for tiles, points, comments, news and settings requests.
 * Argument values are concatenated exactly as given, with no encoding. CDN image URLs also read
 * the base_cdn setting from IPConstants.app_settings and the user id from MainApplication's
 * resource descriptor.
 */
package com.zentetix.framework;

public class UrlsFactory {

	//SERVER LOG
	private static String SERVER_LOG_URL = "https://api.appbuilder.example/v2/storelog.php";
	
	//SETTINGS
	private static String BASE_SETTINGS_URL = "https://api.appbuilder.example/v2/getsettings.php";
	
	// FONTS
	private static String FONTS_URL = "https://appman.appbuilder.example/fonts_android.zip";
	
	// NEWS
	private static String NEWS_BASE_LOCATION_URL =  "https://api.appbuilder.example/v2/getnews.php";

    
    // USER ACTIONS
	private static String USER_ACTIONS_BASE_URL = "https://api.appbuilder.example/v2/comments/";
	/**
	 * The get-comments and post-comment endpoints are both built from USER_ACTIONS_BASE_URL, so
	 * changing the base moves both.
	 */
	private static String USER_GET_COMMENTS_URL = USER_ACTIONS_BASE_URL + "getcomments.php";
	private static String USER_POST_COMMENTS_URL = USER_ACTIONS_BASE_URL + "/postcomment.php";
	

	// REGISTER POINTS
	private static String REGISTER_POINTS_URL = "https://api.appbuilder.example/v2/registerpoints.php";

	// BOOK A ROOM URLS
	private static String ROOMS_BASE_URL = "https://api.appbuilder.example/v2/bbliverate/";
	private static String TILES_URL = "https://api.appbuilder.example/v2/gettileboard.php";
	private static String LOYALTY_MANAGER_URL = "https://api.appbuilder.example/v2/loyalty/loyaltymanager.php";
	
	private static String ROOMS_RESERVE_URL = "https://bbliverate.com/apibe/bookReservation.php";
	
	
	/**
	 * For user "u1" and token "t", the result is the tile board address followed by
	 * ?userid=u1&token=t.
	 */
	public static String getTilesUrl(String user_id, String token){
		return new StringBuilder(TILES_URL).append("?userid=").append(user_id).append("&token=").append(token).toString();
	}
	
	public static String getRoomBaseUrl(){
		return ROOMS_BASE_URL;
	}
	
	public static String getLoyaltyManagerUrl(){
		return LOYALTY_MANAGER_URL;
	}
	
	public static String getRoomReserveUrl(){
		return ROOMS_RESERVE_URL;
	}

	
	//
	// SERVER LOG
	//
	public static String getServerLog(){
		
		return SERVER_LOG_URL;
	}
	
	
	//GET CDN URL
	public static String getCdnUrl(String image, int width_d, int height_d){
		String width = "", height = "";
		try {
			width = String.valueOf(width_d);
		} catch (Exception e) {
		}
		try {
			height = String.valueOf(height_d);
		} catch (Exception e) {
		}
		// The path is base_cdn, then the user id, then WIDTHxHEIGHT, then the image name. For 200,
		// 100 and "a.png" the tail is <user id>/200x100/a.png.
		return IPConstants.app_settings.get("base_cdn") + MainApplication.getResourceDescriptor().getUser_id() + "/" + width + "x" + height +  "/" + image;
	}
	
	public static String getCdnUrl(String image, int width_d, int height_d, boolean scale){
		String width = "", height = "";
		try {
			width = String.valueOf(width_d);
		} catch (Exception e) {
		}
		try {
			height = String.valueOf(height_d);
		} catch (Exception e) {
		}
		return IPConstants.app_settings.get("base_cdn") + MainApplication.getResourceDescriptor().getUser_id() + "/" + width + "x" + height +  "/" + image;
	}
	
	
	//REGISTER POINTS
	public static String getRegisterPoints(String token, String userid, String message, String actionid, String value){
		// Query order is token, userid, message, action, value; actionid is sent under the name
		// action.
		return REGISTER_POINTS_URL + "?token=" + token + "&userid=" + userid + "&message=" + message + "&action=" + actionid + "&value=" + value;
	}
	
	
	//USER ACTIONS
	public static String getUserComments(String userid, String section, String instance, String contentid, String token, String limit){
		String url = USER_GET_COMMENTS_URL + "?userid=" + userid + "&section=" + section + "&instance=" + instance + "&contentid=" + contentid + "&token=" + token;
		// The limit is optional
		if(limit.length() > 0){
			url += "&limit=" + limit;
		}
		return url;
	}
	
	public static String getPostUserComments(){
		return USER_POST_COMMENTS_URL;
		
	}
	public static String getUserRecipient(String user_id,String token,String section_id, String content_id, String unique_id){
		 // Reuses the post-comment endpoint with task=get_recipient rather than a separate
		 // address; unique_id is sent as uniqid.
		 return USER_POST_COMMENTS_URL + "?userid=" + user_id + "&section=" + section_id + "&task=get_recipient&token=" + token + "&uniqid=" + unique_id + "&contentid=" + content_id;
	}
	
	
	public static String getNewsLocationUrl(String userid){
		// The location id and filter type are fixed in the query; only userid varies.
		return NEWS_BASE_LOCATION_URL + "?userid=" + userid + "&location_id=4fd89b7901855&filter_type=locations";
	}

	
	//
	//FONTS
	//
	public static String getFontsUrl(){
		return FONTS_URL;
	}


	//
	//SETTINGS
	//
	public static String getSettingsUpdateUrl(String userid, long timestamp, String density, String version_code){
		// timestamp is appended as a decimal long under dbtimestamp. platform and app_version are
		// fixed values, while density and version_code come from the caller.
		return BASE_SETTINGS_URL + "?userid=" + userid + "&dbtimestamp=" + timestamp + "&platform=Android&app_version=3&density=" + density + "&version_code=" + version_code;
	}
	
	
}
