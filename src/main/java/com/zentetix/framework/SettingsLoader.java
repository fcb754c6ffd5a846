/*
 * Downloads the settings document with a GET request, parses it with Gson into a SettingsModel and
 * writes its parts through the SettingsManager singleton: setting values, image pack URL,
 * timestamp, controllers, beacon data and the booking flag. Keys of deleted settings are only
 * recorded in the shared IPConstants.app_settings_deleted map, for a caller to act on after
 * updateSettings returns.
 */
package com.zentetix.framework;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Load settings from server and save it in app
 */
public class SettingsLoader {

	private Context context;
	private String url;

	public SettingsLoader(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	/**
	 * Returns false for a null stream; returns true once a non-empty settings list has been
	 * stored, even if a later step throws one of the caught exceptions.
	 */
	public boolean updateSettings() {
		boolean have_new_settings = false;
		try {

			HTTPConnection connection = new HTTPConnection();
			InputStream is = connection.doGet(url);
			// A null stream is logged and ends the update with false before any stored data is
			// touched.
			if (is == null) {
				try {
					throw new Exception("Something run in update thread , InputStream is null");
				} catch (Exception e) {
					Logger.logD(SettingsLoader.class.getSimpleName(), e);
					return have_new_settings=false;
				}
			}

			Gson parser = new Gson();
			InputStreamReader isr = new InputStreamReader(is);
			SettingsModel settingsModel = parser.fromJson(isr, SettingsModel.class);

			// createInstance only builds the singleton if none exists yet, so getInstance below
			// never returns null here.
			SettingsManager.createInstance(context);
			SettingsManager settingsManager = SettingsManager.getInstance();
			// The image URL, timestamp, deletions and booking flag are read only from a response
			// whose settings list has entries; an empty or missing list leaves all of them as they
			// were.
			if (settingsModel.getSettings() != null && settingsModel.getSettings().size() > 0) {

				settingsManager.setImagePackUrl( settingsModel.getImages_package());
				settingsManager.setLastUpdate( settingsModel.getTimestamp());

				HashMap<String, String>[] deleted_settings = settingsModel.getDeleted_settings();
				if (deleted_settings != null && deleted_settings.length>0) {
					for (HashMap<String, String> hashMap : deleted_settings) {
						// Each entry is keyed by its "key" value, so a repeated key keeps the type
						// of its last entry.
						IPConstants.app_settings_deleted.put(hashMap.get("key"), hashMap.get("type"));
					}
				}

				have_new_settings = settingsManager.saveAllSettings(settingsModel.getSettings());

				if(settingsModel.getBooking_settings()!=null)
					settingsManager.set_in4you(settingsModel.getBooking_settings().get("in4u_integration"));

				have_new_settings = true;

			}

			HashMap<String, Object>[] controllers = settingsModel.getControllers();
			if (controllers != null && controllers.length > 0) {
				// The whole controller table is cleared and refilled, but only when the response
				// has at least one controller, so an empty array keeps the stored rows.
				settingsManager.deleteControllers();
				settingsManager.saveControllers(controllers);
			}

			if(settingsModel.getIbeacons_settings() != null && settingsModel.getIbeacons_settings().length > 0){
				settingsManager.saveBeacons(settingsModel.getIbeacons_settings());
			}


			// The reader is closed only when every step before it succeeded.
			isr.close();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return have_new_settings;

	}

}
