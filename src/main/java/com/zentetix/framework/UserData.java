/*
 * Stores user profile fields as strings in a private SharedPreferences file named by USER_DATA,
 * shared through one lazily created instance. Writes commit synchronously, and reads return an
 * empty string for missing keys.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UserData {
	/**
	 * Created on the first getInstance call with the application context, so it does not keep an
	 * activity alive.
	 */
	public static UserData instance = null;

	public static String KEY_UNIQUEID = "uniqid";
	public static String KEY_USERNAME = "username";
	public static String KEY_PASSWORD = "password";
	public static String KEY_USER_FIRST_NAME = "name";
	public static String KEY_USER_SURNAME = "surname";
	public static String KEY_USER_NICK_NAME = "nickname";
	public static String KEY_USER_FB_IMG_URL = "fb_img_url";
	public static String KEY_EMAIL = "email";
	public static String KEY_FB_TOKEN = "fb_token";
	public static String KEY_TOKEN = "token";
	public static String KEY_GENDER = "gender";
	public static String KEY_PHONE = "phone";
	public static String KEY_PROFILE = "profile";
	public static String KEY_MOBILE = "mobile";
	public static String KEY_BDATE = "bdate";
	public static String KEY_SEX = "sex";
	public static String KEY_CITY = "city";
	public static String KEY_CCODE = "ccode";
	
	public static String REG_WITH_FB = "registered_with_facebook";

	private static String USER_DATA = "usr_dta";
	
	private SharedPreferences pref = null;
	
	private UserData(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		pref = context.getSharedPreferences(USER_DATA, 0);
	}

	public void save(String key, String data) {
		SharedPreferences.Editor e = pref.edit();
		e.putString(key, data);
		e.commit();
	}
	
	/**
	 * Null or empty maps are ignored; otherwise every entry goes through one editor and is
	 * committed once, so the batch is saved together.
	 */
	public void saveUserData(HashMap<String, String> userData) {
		if (userData == null || userData.size() == 0)
			return;
		SharedPreferences.Editor e = pref.edit();
		
		Set<Map.Entry<String, String>> entrySet = userData.entrySet();
		Iterator<Map.Entry<String, String>> it = entrySet.iterator();
		
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			e.putString(entry.getKey(), entry.getValue());
		}
		
		e.commit();
	}
	
	public HashMap<String, String> getAllUserData() {
		// Unchecked cast of the preferences map; the values are strings as long as they are
		// written only through this class.
		return (HashMap<String, String>) pref.getAll();
	}
	
	public String getUserData(String field) {
		// Returns an empty string, not null, for a missing key.
		return pref.getString(field, "");
	}
	
	public void deleteUserData() {
		// Removes every stored field, including credentials and tokens.
		pref.edit().clear().commit();
	}
	
	public static UserData getInstance(Context context) {
		if (instance == null) {
			instance = new UserData(context.getApplicationContext());
		}
		return instance;
	}

}
