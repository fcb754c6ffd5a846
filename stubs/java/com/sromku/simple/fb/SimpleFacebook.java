// Stand-in for the Simple Facebook library's com.sromku.simple.fb.SimpleFacebook (sign-in service,
// not rebuilt). Login signs in the profile that a test has supplied with setTestProfile, else the
// account of the data file named by the system property stub.facebook (stubs/data-facebook.json:
// its "profile" and "access_token"): it opens an active Session with that token, and getProfile
// answers that profile. With neither, login fails ("Facebook sign-in is not available").
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Location;
import com.sromku.simple.fb.entities.Profile;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SimpleFacebook {

	private static SimpleFacebook instance;
	private static Profile testProfile;
	private static String testAccessToken;

	private Activity activity;
	private static Profile profile;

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
		String token = testAccessToken;
		profile = testProfile;
		if (profile == null) {
			try {
				JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("stub.facebook")).toPath()), StandardCharsets.UTF_8));
				JSONObject p = data.getJSONObject("profile");
				profile = new Profile(p.getString("id"), p.getString("name"), p.getString("first_name"), p.optString("middle_name"),
						p.getString("last_name"), p.getString("email"), p.optString("birthday"), p.optString("gender"),
						p.optString("locale"), p.has("location") ? new Location(p.getString("location")) : null);
				token = data.getString("access_token");
			} catch (Exception noAccount) {
				listener.onFail("Facebook sign-in is not available");
				return;
			}
		}
		Session session = new Session(activity);
		Session.setActiveSession(session);
		session.open(token);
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
		listener.onComplete(profile);
	}
}
