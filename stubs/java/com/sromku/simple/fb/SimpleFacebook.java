// Stand-in for the Simple Facebook library's com.sromku.simple.fb.SimpleFacebook (sign-in service,
// not rebuilt). Login fails ("no Facebook sign-in here") unless a test has supplied a profile with
// setTestProfile; then login opens an active Session with the test's token and getProfile answers
// that profile.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Profile;

public class SimpleFacebook {

	private static SimpleFacebook instance;
	private static Profile testProfile;
	private static String testAccessToken;

	private Activity activity;

	public interface OnActionListener {
		void onThinking();

		void onException(Throwable throwable);

		void onFail(String reason);
	}

	public interface OnLoginListener extends OnActionListener {
		void onLogin();

		void onNotAcceptingPermissions();
	}

	public interface OnProfileRequestListener extends OnActionListener {
		void onComplete(Profile profile);
	}

	/** Test hook (tests only): the Facebook user that signs in, with its access token; null resets. */
	public static synchronized void setTestProfile(Profile profile, String accessToken) {
		testProfile = profile;
		testAccessToken = accessToken;
	}

	public static synchronized SimpleFacebook getInstance(Activity activity, boolean insideTabGroup) {
		if (instance == null) {
			instance = new SimpleFacebook();
		}
		instance.activity = activity;
		Session.insideTabGroup = insideTabGroup;
		return instance;
	}

	public static Session getOpenSession() {
		return Session.getActiveSession();
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		return session != null && session.onActivityResult(activity, requestCode, resultCode, data);
	}

	public String getAccessToken() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened() ? session.getAccessToken() : null;
	}

	public void login(OnLoginListener listener) {
		if (testProfile == null) {
			listener.onFail("Facebook sign-in is not available");
			return;
		}
		Session session = new Session(activity);
		Session.setActiveSession(session);
		session.open(testAccessToken);
		listener.onThinking();
		listener.onLogin();
	}

	public void getProfile(OnProfileRequestListener listener) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			listener.onFail("You are not logged in");
			return;
		}
		listener.onThinking();
		listener.onComplete(testProfile);
	}
}
