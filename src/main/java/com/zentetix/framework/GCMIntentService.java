/*
 * Handles GCM push events. On registration the token is saved to preferences and passed to
 * Utils.register along with the user id from the settings. Each incoming message takes one of two
 * paths. If it has an "args" JSON extra, an achievement dialog is shown through UIService.
 * Otherwise it becomes a status-bar notification that opens AppSplashActivity. When the shared
 * settings are empty, checkDb stores the message and starts SettingsTaskLoader, and
 * onSettingsLoadinComplete later replays the stored message. The static context, set in the
 * constructor, is used by the static notification helpers.
 */
package com.zentetix.framework;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class GCMIntentService extends GCMBaseIntentService implements IPush, BaseAsyncTask.OnBaseAsyncTaskListener, 
												                      SettingsTaskLoader.OnSettingsListener{


	private static final String TAG = "GCMIntentService";
	private SQLiteHelper mDatabaseHelper;
	/**
	 * Holds the message whose notification is waiting for the settings to load.
	 * onSettingsLoadinComplete replays it and then clears it.
	 */
	private Intent lastNotification;
	
	private static Random random;   
	/**
	 * Set to the service itself in the constructor. getIconRes depends on it, and
	 * prepareNotification passes it to checkDb and generateNotification.
	 */
	private static Context context ;

	/**
	 * Cached drawable id. The value 0 means it has not been resolved yet.
	 */
	private static int notificationIconRes	= 0;

	/**
	 * getIdentifier returns 0 when there is no drawable named app_icon, so the cache stays at 0
	 * and the lookup is repeated on the next call.
	 */
	private static int getIconRes() {

		Logger.logD("GCMINTENTSERVICE", "gcm notificationIconRes = " + notificationIconRes);

		if (notificationIconRes == 0 && context != null) {

			notificationIconRes = context.getApplicationContext().getResources()
					.getIdentifier("app_icon",
							"drawable", context.getPackageName());

			Logger.logD("GCMINTENTSERVICE", "gcm notificationIconRes = " + notificationIconRes);
		}

		return notificationIconRes;
	}   

	public GCMIntentService() {

		super("YOUR_GCM_SENDER_ID");

		context = this;

		random = new Random();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Logger.logD(TAG, "REG : " + registrationId);

		// The token is saved under device_token before the server registration, so it is kept even
		// if that registration fails.
		AppPreference ap = AppPreference.getInstance(context);
		ap.putString("device_token", registrationId);

		// userId is null when the settings have no userid entry, and the token is registered
		// anyway.
		String userId = (IPConstants.app_settings.get("userid") == null) ? null
				: IPConstants.app_settings.get("userid");
		
		Utils.register(context, userId, registrationId);
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Logger.logD(TAG, "REG : " + registrationId);

		Utils.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Logger.logD(TAG, "gcm onMessage ");
		this.prepareNotification(intent);
	}

	/**
	 * Takes the dialog path when there is a non-empty args extra. Otherwise a notification is
	 * posted, but only after checkDb confirms that the settings are loaded.
	 */
	private void prepareNotification(Intent intent) {
		if (intent != null) {
			
		intent.getExtras().getString("alert");
		
		Bundle b = intent.getExtras();
		Iterator<String> it = b.keySet().iterator();
		while (it.hasNext()) {
			
			String key = it.next();
			Object value = b.get(key);
			Logger.logD(GCMIntentService.class.getSimpleName(), "key : " + key + " value : " + value.toString());
		}
		
		String args = intent.getExtras().getString("args");
		if (args != null && args.length() > 0) {
			
			Gson gson = new Gson();
			
			@SuppressWarnings("unchecked")
			HashMap<String, Object> argsMap = gson.fromJson(args, HashMap.class);
			
			if (argsMap != null && argsMap.size() > 0) {
				
				String achivementMsg 	= "";
				String achivementValue 	= "";
				String achivementTmpl 	= "";
				String animationTmpl 	= "";
				
				// Each field stays an empty string when its key is missing or holds another type.
				if (argsMap.get("message") instanceof String) {
					
					achivementMsg = (String)argsMap.get("message");
				}
				
				if (argsMap.get("value") instanceof String) {
					
					achivementValue = (String)argsMap.get("value");
				}
				
				if (argsMap.get("value") instanceof Integer) {
					
					achivementValue = String.valueOf((Integer)argsMap.get("value"));
				}
				
				if (argsMap.get("value") instanceof Double) {
					
					achivementValue = String.valueOf((Double)argsMap.get("value"));
				}				
				
				if (argsMap.get("ui_tmpl") instanceof String) {
					
					achivementTmpl = (String)argsMap.get("ui_tmpl");
				}
				
				if (argsMap.get("animation_tmpl") instanceof String) {
					
					animationTmpl = (String)argsMap.get("animation_tmpl");
				}				
				
				this.generateAchivementDialog(achivementMsg, achivementTmpl, achivementValue, animationTmpl);
			}
		}
		else {
						
			if (this.checkDb(context, intent)) {
		
				Logger.logD(TAG, "gcm checkDb true ");
				generateNotification(context, intent);
			}
		}
		
		}
		else {
		 
			try {
				throw new Exception("Intent null in prepareNotification");
			}
			catch (Exception ex) {
				
				ex.printStackTrace();
			}
		}			
	}

	private void generateAchivementDialog(String message, String ui_tmpl, String value, String animation) {
		
		UIService.showActionDialog(message, value, animation, ui_tmpl);
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total) {


	}

	@Override
	public void onError(Context context, String errorId) {
		Logger.logD(TAG, "REG : " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {

		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Reads the alert, c, id, section and sound extras. Without an alert, nothing is posted.
	 */
	private static void generateNotification(Context context, Intent intent) {

		Bundle b = intent.getExtras();

		if (b != null) {

			Set<String> keys = b.keySet();
			Iterator<String> it = keys.iterator();

			String key;
			Object val;

			Log.e("Push", "Dumping Intent start");
			while (it.hasNext()) {
				key = it.next();
				val = b.get(key);
				Log.e("push", "key : " + key + " value : " + val );
			}
			Log.e("Push", "Dumping Intent end");
		}

		Logger.logD(TAG, "gcm onGenerateNirification ");
		String message = b.getString("alert");
		String section = b.getString("c");
		String section_uniqueid = b.getString("id");
		String section_type = b.getString("section");
		String raw	= (b.getString("sound") == null) ? "" : b.getString("sound");
		
		// drop the file extension from the sound name
		String [] rawSplitted = raw.split("\\."); 
		if (rawSplitted != null && rawSplitted.length > 1) {
			raw = rawSplitted[0];
		}
		
		if (message == null || message.length() == 0) {
			return;
		}

		long when = System.currentTimeMillis();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// This notification is only posted on the pre-Honeycomb path. The other path replaces it
		// with one built by the builder.
		Notification notification = new Notification(getIconRes(),
				message,
				when);

		String title = MainApplication.getResourceDescriptor().getApp_name();

		Intent notificationIntent;
		
		try {
			
			notificationIntent = new Intent(context, AppSplashActivity.class);
		
			// The incoming id is forwarded twice, as id and as section_uniqueid.
			notificationIntent.putExtra("c", section);
			notificationIntent.putExtra("id", section_uniqueid);
			notificationIntent.putExtra("section_uniqueid", section_uniqueid);
			notificationIntent.putExtra("section", section_type);
		
			// The random id is both the PendingIntent request code and the notification id. Each
			// push therefore gets its own notification, and with FLAG_UPDATE_CURRENT it keeps its
			// own extras instead of overwriting those of an earlier notification.
			int id = random.nextInt();

			// Set before the PendingIntent is made, which copies the intent.
			notificationIntent.setFlags(Utils.getAPILevel() < android.os.Build.VERSION_CODES.HONEYCOMB ? Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
					: Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
			PendingIntent contentIntent = PendingIntent.getActivity(context,
						id,
						notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			if (Utils.getAPILevel() < android.os.Build.VERSION_CODES.HONEYCOMB)	{
			
				notification.setLatestEventInfo(context,
						title,
								message,
								contentIntent);
			
				notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE
						| Notification.FLAG_SHOW_LIGHTS;
			
				// If there is no raw resource with that name, soundId is 0 and the notification
				// gets no sound.
				int soundId = context.getApplicationContext().getResources()
				.getIdentifier(raw, "raw", context.getPackageName());
				
				if (soundId != 0) {
					
					notification.sound = PathManager.getInstance(context).getRawUri(soundId);
				}
			
				nm.notify(id, notification);
			
			} else {
			
				// On Honeycomb and later, the builder sets auto-cancel and uses the app name as
				// both the ticker and the title.
				NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
			
				notification = nb.setContentIntent(contentIntent)
					.setSmallIcon(getIconRes())
					.setTicker(title)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(message)
					.build();
			
				int soundId = context.getApplicationContext().getResources()
					.getIdentifier(raw, "raw", context.getPackageName());
			
				if (soundId != 0) {
					
					notification.sound = PathManager.getInstance(context).getRawUri(soundId);
				}
			
				nm.notify(id, notification);
			}
				
		} catch (Exception ex) {
		
			// Any failure while building or posting is only logged, and the message is dropped.
			Logger.logD("GCMINTENTSERVICE", "onGenerateNotification class not found : " + ex.getMessage());
		}
		
	}

	/**
	 * Check if application has all the required data.
	 * If settings are missing they are loaded again.
	 * @param context
	 * @return
	 */
	private boolean checkDb(Context context, Intent intent) {

		// When the settings are empty, the intent is stored and the loader is started. If they are
		// still empty at the second check below, false is returned and the notification is left to
		// onSettingsLoadinComplete.
		if (IPConstants.app_settings == null || IPConstants.app_settings.size() == 0) {

			this.lastNotification = intent;

			this.mDatabaseHelper = AppSettingsLoader.getAppLife(context);

			new SettingsTaskLoader(GCMIntentService.this,
															GCMIntentService.this, 
															GCMIntentService.this).run();

			Logger.logD("GCMINTENTSERVICE", "gcm app_settings is null");
		}

		// Falls back to the shared helper when the settings were already loaded and no loader ran.
		if (this.mDatabaseHelper == null)	{
			this.mDatabaseHelper = SQLiteHelper.getInstance(context);
		}

		int version_code = Utils.getVersionCode(context);

		if (IPConstants.app_settings == null || IPConstants.app_settings.size() == 0) {

			try {
				throw new Exception("Settings null or empty");

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		AppPreference ap = AppPreference.getInstance(context);
		// Stores the current app version code under dbversion after every successful check.
		ap.putInt("dbversion", version_code);

		return true;

	}

	@Override
	public void onSettingsLoadinComplete() {

		// Sends the stored message back through prepareNotification, which posts it now that the
		// settings are loaded, then clears it.
		this.prepareNotification(this.lastNotification);
		this.lastNotification = null;
	}

	@Override
	public void onResourcesDescriptorLoaded() {
	}

	@Override
	public void onPreExecute() {
		
		
	}

	@Override
	public void onPostExecute() {
		
		
	}

	@Override
	public void onError() {
	}

}
