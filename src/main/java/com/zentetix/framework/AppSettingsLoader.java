package com.zentetix.framework;

import android.content.Context;

/**
 * Makes the app's local storage ready when a process starts without the splash screen.
 */
public class AppSettingsLoader implements IAppSettingsLoader {

	/**
	 * Builds the database file and the settings manager when missing; returns the database helper.
	 */
	public static SQLiteHelper getAppLife(Context context) {
		DbManager.getInstance(context).checkDBFiles();
		SettingsManager.createInstance(context);
		return SQLiteHelper.getInstance(context);
	}
}
