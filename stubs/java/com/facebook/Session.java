// Stand-in for com.facebook.Session of the Facebook SDK 3.x build the project used (sign-in
// service, not rebuilt; that build has the extra static flag insideTabGroup). No login screen
// exists here: a session only opens through open(String), which the SimpleFacebook stand-in calls
// when a test has supplied a profile; otherwise sessions stay unopened.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String KEY_STATE = "com.facebook.sdk.Session.state";
	private static final String KEY_TOKEN = "com.facebook.sdk.Session.token";

	/** Set by the project before each use: whether the caller runs inside a tab group. */
	public static boolean insideTabGroup;

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final transient List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public Session(Context context) {
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	/** The active session when it is open, else null (no token cache exists here). */
	public static Session openActiveSessionFromCache(Context context) {
		Session session = getActiveSession();
		return session != null && session.isOpened() ? session : null;
	}

	/** A session saved by saveSession into the bundle, or null when the bundle holds none. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		if (bundle == null || bundle.getString(KEY_STATE) == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(bundle.getString(KEY_STATE));
		session.accessToken = bundle.getString(KEY_TOKEN);
		if (callback != null) {
			session.addCallback(callback);
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && bundle != null) {
			bundle.putString(KEY_STATE, session.state.name());
			bundle.putString(KEY_TOKEN, session.accessToken);
		}
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final String getAccessToken() {
		return accessToken;
	}

	/** Stand-in: opens the session with a token the sign-in stand-in obtained. */
	public final void open(String token) {
		accessToken = token;
		setState(SessionState.OPENED, null);
	}

	public final void closeAndClearTokenInformation() {
		accessToken = null;
		setState(SessionState.CLOSED, null);
	}

	public final void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public final void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** No login activity is ever started by the stand-in, so no result belongs to it. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : callbacks) {
			callback.call(this, newState, exception);
		}
	}
}
