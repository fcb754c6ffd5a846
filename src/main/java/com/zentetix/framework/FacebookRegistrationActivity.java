package com.zentetix.framework;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

/**
 * Sign-up of a Facebook user the server does not know yet (auth/userexists.php answered 406). The
 * extra "profile" (Bundle from the login screen) fills the form; no password is asked. The
 * registration posts the Facebook id and access token with the e-mail, and the session is stored
 * as after a Facebook login (fb_img_url, fb_token, AppPreference fb_login=true).
 */
public class FacebookRegistrationActivity extends RegistrationViewActivity {

	private Bundle profile = new Bundle();

	@Override
	public void onCreateContentView() {
		super.onCreateContentView();
		if (getIntent().getBundleExtra(UserData.KEY_PROFILE) != null)
			profile = getIntent().getBundleExtra(UserData.KEY_PROFILE);
		name.setText(profile.getString(UserData.KEY_USER_FIRST_NAME));
		surname.setText(profile.getString(UserData.KEY_USER_SURNAME));
		email.setText(profile.getString("usr"));
		pwd.setVisibility(View.GONE);
	}

	@Override
	protected HashMap<String, String> requestData() {
		HashMap<String, String> data = super.requestData();
		data.remove("pwd");
		data.put("fb_user_id", profile.getString("fb_user_id", ""));
		data.put("fb_access_token", profile.getString("fb_access_token", ""));
		for (String k : new String[] { UserData.KEY_BDATE, UserData.KEY_SEX, UserData.KEY_CITY, UserData.KEY_CCODE, UserData.KEY_MOBILE })
			data.put(k, profile.getString(k, ""));
		return data;
	}

	@Override
	protected HashMap<String, String> extraUserData() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(UserData.KEY_USERNAME, email.getText().toString().trim());
		user.put(UserData.KEY_FB_TOKEN, profile.getString("fb_access_token", ""));
		user.put(UserData.KEY_USER_FB_IMG_URL, "https://graph.facebook.com/" + profile.getString("fb_user_id", "") + "/picture?type=large");
		mAppPreference.putBoolean("fb_login", true);
		return user;
	}
}
