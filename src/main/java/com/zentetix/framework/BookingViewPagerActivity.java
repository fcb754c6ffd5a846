/*
 * Shows one booking list page per day name received in the launch intent, under a title strip
 * styled from the app settings, starting on the page at selectedDay. onCreate reads the location,
 * days, start index and token, falling back to the stored session for the token, and then
 * onCreateContentView builds the pager adapter on the first call and only refreshes it on later
 * ones. The running instance is kept in a static field and in ActivitiesHolder for other code to
 * reach.
 */
package com.zentetix.framework;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public final class BookingViewPagerActivity extends ZenteTixActivity {
	private BookingViewPagerAdapter mAdapter;

	private ViewPager mPager;

	private TitlePageIndicator indicator;

	private String default_location;

	private String token;

	private int selectedDay;

	private ArrayList<String> days;

	/**
	 * Set in onCreate to the most recently created instance and returned by getPagerActivity.
	 */
	private static BookingViewPagerActivity pagerActivity;

	private HashMap<String, String> loginMap = new HashMap<String, String>(5);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pageviewer_pagetitles_events, R.id.pageviewer_pagetitles_events);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		pagerActivity = this;
		String navTitle = IPConstants.app_settings.get("app_std_booking_day_selector_view_title");
		int navTitleColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_android_menu_tint_color"));
		// The centred text title replaces the logo only when app_navbar_uses_logo exists and
		// equals NO in any letter case.
		if (IPConstants.app_settings.containsKey("app_navbar_uses_logo")
				&& IPConstants.app_settings.get("app_navbar_uses_logo").compareToIgnoreCase("NO") == 0) {
			ableNavText(navTitle, navTitleColor);
		}
		ActivitiesHolder.iActivities.add(pagerActivity);
		this.default_location = in.getStringExtra("default_location");
		this.days = in.getStringArrayListExtra("days");
		this.selectedDay = in.getIntExtra("selectedDay", 0);
		this.token = in.getStringExtra(UserData.KEY_TOKEN);
		// With no token in the intent, the stored session supplies one, but only when its map
		// holds more than one entry.
		if (Utils.isEmpty(token)) {
			loginMap = SessionProvider.sessionManager(this);
			if (loginMap.size() > 1) {
				token = loginMap.get(UserData.KEY_TOKEN);
			}
		}
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		try {
			indicator = (TitlePageIndicator) findViewById(R.id.indicator);
			indicator
					.setBackgroundDrawable(new ColorDrawable(ColorParser.parseColor(IPConstants.app_settings
							.get("app_booking_tabs_color"))));
			indicator.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_booking_tabs_color")));
			indicator.setSelectedColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_booking_tabs_color")));
			indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
			indicator.setFooterIndicatorHeight(10);
			indicator.setFooterLineHeight(5);
			indicator.setFooterColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_booking_tabs_color")));
			// With no days, no adapter is created and the pager stays empty.
			if (days != null && days.size() > 0) {
				mPager = (ViewPager) findViewById(R.id.pager);
				// The adapter is created once; a repeat call only refreshes it and does not apply
				// selectedDay again.
				if (mPager.getAdapter() == null) {
					mAdapter = new BookingViewPagerAdapter(getSupportFragmentManager(), default_location, days, token);
					mPager.setAdapter(mAdapter);
					indicator.setViewPager(mPager, selectedDay);
				} else {
					mPager.getAdapter().notifyDataSetChanged();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public static BookingViewPagerActivity getPagerActivity() {
		return pagerActivity;
	}

	@Override
	public void ableNavText(String attribiuteValue, int color) {
		TextView mTitleCenter;
		mTitleCenter = (TextView) header.findViewById(R.id.text_center);
		final ImageView imageLogo = (ImageView) header.findViewById(R.id.logo_container);
		imageLogo.setVisibility(View.GONE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mTitleCenter.setText(attribiuteValue);
		Typeface font = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_navbar_title_font"));
		mTitleCenter.setTypeface(font);
		// The font size setting must parse as a float, or parseFloat throws.
		mTitleCenter.setTextSize(Float.parseFloat(IPConstants.app_settings.get("app_std_navbar_title_font_size")));
		mTitleCenter.setTextColor(color);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onStop() {
		// The Flurry session is opened in onStart and closed here, so it follows the visible
		// lifetime of the screen.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

	@Override
	public void onDestroy() {
		if (mManager != null) {
			mManager.release();
		}
		if (mAdView != null) {
			mAdView.release();
		}
		super.onDestroy();
	}

}
