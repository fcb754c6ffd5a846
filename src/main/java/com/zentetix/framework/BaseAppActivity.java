package com.zentetix.framework;

import android.support.v4.app.FragmentActivity;

/**
 * Root of the app's activities: knows whether the screen is in the foreground (between onResume
 * and onPause), which LocalNotificationManager asks before posting a notification.
 */
public class BaseAppActivity extends FragmentActivity {

	private boolean visible = false;

	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
	}

	@Override
	protected void onPause() {
		visible = false;
		super.onPause();
	}

	public boolean isVisible() {
		return visible;
	}
}
