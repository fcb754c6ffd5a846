package com.zentetix.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App preferences (session flags, device token, In4You state). Uses the preferences file "in4u_m",
 * the file in which SettingsManager stores "in4u_integration".
 */
public class AppPreference {

	private static final String PREFERENCES_NAME = "in4u_m";
	private static AppPreference instance;
	private final SharedPreferences pref;

	private AppPreference(Context context) {
		pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized AppPreference getInstance(Context context) {
		if (instance == null) {
			instance = new AppPreference(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The stored value, or "" when there is none.
	 */
	public String getString(String key) {
		return pref.getString(key, "");
	}

	public boolean putString(String key, String value) {
		return pref.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		pref.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return pref.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}
}
