// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar (push service, not rebuilt).
// Registration answers a device id computed from the package name and delivers it like the push
// service does: a REGISTRATION broadcast to the app's own receiver (GCMBroadcastReceiver subclass),
// which starts the app's GCMBaseIntentService subclass, whose onHandleIntent calls onRegistered.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";

	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** The stand-in has no manifest requirements of its own to verify. */
	public static void checkManifest(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/** Answers the device id through a REGISTRATION broadcast to the app's own package. */
	public static void register(Context context, String... senderIds) {
		String pkg = context.getPackageName();
		String regId = "APA91-" + UUID.nameUUIDFromBytes(pkg.getBytes()).toString();
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setPackage(pkg);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}

	/**
	 * Test/launcher hook: delivers a push message (the extras as the server sent them) the way
	 * the push service does, as a RECEIVE broadcast to the app's own package.
	 */
	public static void deliverMessage(Context context, android.os.Bundle extras) {
		Intent intent = new Intent(INTENT_FROM_GCM_MESSAGE);
		intent.setPackage(context.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.sendBroadcast(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	/** Nothing is held between calls by the stand-in. */
	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	static String clearRegistrationId(Context context) {
		String old = getRegistrationId(context);
		prefs(context).edit().remove(KEY_REG_ID).remove(KEY_ON_SERVER).commit();
		return old;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
