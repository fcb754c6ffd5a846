package com.zentetix.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Access to the session of the logged-in user (stored by UserData).
 */
public class SessionProvider {

	/**
	 * A copy of the stored session fields (empty when nobody is logged in).
	 */
	public static HashMap<String, String> sessionManager(Context context) {
		return new HashMap<String, String>(UserData.getInstance(context).getAllUserData());
	}

	public static String getSessionToken(Context context) {
		return UserData.getInstance(context).getUserData(UserData.KEY_TOKEN);
	}

	public static boolean haveLoginToken(Context context) {
		return Utils.isNotEmpty(getSessionToken(context));
	}

	/**
	 * Clears the session and tells the session listeners.
	 */
	public static void logout(Context context) {
		UserData.getInstance(context).deleteUserData();
		MIAUserSessionManager.getInstance(context).logout();
	}
}
