/*
 * Runs app startup on a background task. It loads the resource descriptor, opens SettingsManager,
 * seeds settings from CacheManager on first run, fetches updates with SettingsLoader, then removes
 * deleted settings and downloads the image and font archives. OnSettingsListener is told when the
 * descriptor is ready, when loading finishes, or when the configuration is missing. Results are
 * published through static state in MainApplication and IPConstants.
 */
package com.zentetix.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Start loading app and downloading app images
 */
public class SettingsTaskLoader extends BaseAsyncTask {

	private Context context;
	private OnSettingsListener onSettingsListener;

	public SettingsTaskLoader(Context context, OnBaseAsyncTaskListener onBaseAsyncTaskListener, OnSettingsListener onSettingsListener) {
		super(onBaseAsyncTaskListener);
		// Only the application context is kept, so the task does not hold on to the caller.
		this.context = context.getApplicationContext();
		this.onSettingsListener = onSettingsListener;
	}

	/**
	 * Background task: loads settings, then downloads images and fonts
	 */
	@Override
	protected Void doInBackground(Void... params) {
		ConfigurationParser confParser = new ConfigurationParser(context); 
		ResourceDescriptor resourceDescriptor = confParser.getResourceDescriptor();
		if (resourceDescriptor != null) {
			if (resourceDescriptor.isInDebug_mode()) {
				MainApplication.ableCrashReport();
			}
			
			SettingsManager.createInstance(context);
			SettingsManager settingsManager = SettingsManager.getInstance();
			
			MainApplication.setResourceDescriptor(resourceDescriptor);
			if (onSettingsListener != null) {
				onSettingsListener.onResourcesDescriptorLoaded();
			}
			DbManager.getInstance(context).checkDBFiles();
			FontManager.getInstance(context).checkLocalFont();
			// First run only: bundled settings from CacheManager are saved and copied into
			// IPConstants.app_settings before any network update.
			if (!SettingsManager.getInstance().getFirstLastUpdate()) {
				SettingsManager.getInstance().setFirstLastUpdate(true);
				ArrayList<Hashtable<String, String>> sett_app = CacheManager.getSettings();
				SettingsManager.getInstance().saveAllSettings(sett_app);
				IPConstants.app_settings = SettingsManager.getInstance().getAllSavedSettings();
			}
			
			// Refills the static settings cache from preferences when it is empty, e.g. after a
			// restart where the first-run branch is skipped.
			if(IPConstants.app_settings == null || IPConstants.app_settings.size() == 0){
				IPConstants.app_settings = settingsManager.getAllSavedSettings();
			}
			
			String density_param = Utils.getDensityName(context);
			int versionCode = Utils.getVersionCode(context);
			// The stored last-update timestamp goes into the request URL; it is 0 until a response
			// has been saved.
			String url = UrlsFactory.getSettingsUpdateUrl(resourceDescriptor.getUser_id(), settingsManager.getLastUpdate(), density_param, String.valueOf(versionCode));
			SettingsLoader settingsLoader = new SettingsLoader(context, url);
			boolean isNewSettings = settingsLoader.updateSettings();
			
			
			if(isNewSettings){
				// This must follow updateSettings, which fills IPConstants.app_settings_deleted.
				// The cache is then reloaded so it no longer holds the removed keys.
				settingsManager.removeDeletedSettings(IPConstants.app_settings_deleted);
				IPConstants.app_settings = settingsManager.getAllSavedSettings();
				String imagePackUrl = settingsManager.getImagePackUrl();
				ZipManager zipDownloader = new ZipManager();
				// The image pack URL comes from the response just saved; the fonts archive is
				// downloaded in the same pass.
				zipDownloader.downloadAndUnpackZIP(imagePackUrl, PathManager.getInstance(context).getImgDir());
				zipDownloader.downloadAndUnpackZIP(UrlsFactory.getFontsUrl(), PathManager.getInstance(context).getFontsDir());
			}
			
			// Beacons come from preferences only when the static array is empty, so an array
			// already set in memory is kept.
			if(IPConstants.ibeacons_settings== null || IPConstants.ibeacons_settings.length == 0)
				IPConstants.ibeacons_settings = SettingsManager.getInstance().getBeaconsSettings();

			MainApplication.addObservableBeacons(IPConstants.ibeacons_settings);
			MainApplication.addRegions(IPConstants.ibeacons_settings);
			
			NavigationFactory.prepare(context);
			if (onSettingsListener != null) {
				onSettingsListener.onSettingsLoadinComplete();
			}
		} else {
			// With no resource descriptor no settings are loaded; only onError is called and a
			// stack trace printed.
			if (onSettingsListener != null) {
				onSettingsListener.onError();
			}
			try {
				throw (new Exception("App configuration not found or empty file"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * OnSettingsListener - interface
	 *
	 */
	public interface OnSettingsListener {
		public void onSettingsLoadinComplete();
		public void onResourcesDescriptorLoaded();
		public void onError();
	}

}
