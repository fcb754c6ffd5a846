package com.zentetix.framework;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Home of the chosen club: shows the club stored as default_location_id. The screens that change
 * the club call reloadForSelectedClub() on the live instance, which shows the new club.
 */
public class LocationsHomeActivity extends ZenteTixActivity {

	private static LocationsHomeActivity instance;
	private TextView tvClub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		tvClub = new TextView(this);
		tvClub.setGravity(Gravity.CENTER);
		bodyContainer.addView(tvClub, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		Cursor c = mDatabaseHelper.getLocationNameById(mAppPreference.getString("default_location_id"));
		tvClub.setText(c.moveToFirst() ? c.getString(0) : "");
		Utils.manageCursor(c);
	}

	/** Reloads the screen for the club now stored. */
	public void reloadForSelectedClub() {
		onCreateContentView();
	}

	public static LocationsHomeActivity getLocationsHomeActivity() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
