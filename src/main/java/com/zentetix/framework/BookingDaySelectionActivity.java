/*
 * Shows the booking entry screen: a header for the current location and seven day rows, styled
 * from SettingsManager keys, each opening the bookings for one day. onCreate resolves the location
 * id from preferences or the intent and the token from the intent or the stored session. If
 * hasInForYouLogin allows it, onCreate also starts a background session check. onCreateContentView
 * builds the views and starts LocationsTask, which fetches locations near the GPS position, stores
 * them in the database and fills the header. The shared fields default_location, isDataLoading and
 * isButtonClicked gate every click. The preference keys "auth_success" and "in4u_login_status"
 * decide whether a day tap first shows a login screen.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with no visible list: the pull-to-refresh list from the base class is hidden, and the
 * content is a scroll view of day rows under a location header.
 */
public final class BookingDaySelectionActivity extends ZenteTixListActivity {
	
	/**
	 * Holds the most recently created instance, assigned in onCreate and returned by
	 * getBookingDaySelectionActivity.
	 */
	private static BookingDaySelectionActivity bookingActivity;
	
	// Fields declaration
	// GUIs component declaration
	private View bookingView;
	/**
	 * Header views, looked up in onCreateContentView and rewritten by each method that resolves
	 * the current location row from the database.
	 */
	private TextView tvTitle, tvSubtitle, tvLoadingLocation, tvCity;
	private AwesomeTextView cityIcon;
	private LinearLayout locationDetailLayout, locationDetailPBar;
	private LinearLayout changeClubLayout;
	private SpinnerView pBarOnLocationDetail;
	/**
	 * default_location holds the "uniqueid" of the location shown in the header and passed to the
	 * day screens; token is forwarded unchanged to whichever screen a day row opens.
	 */
	private String default_location, token;
	/**
	 * Set true before the initial and retry loads; LocationsTask.onPrePostExecute reads it to
	 * choose between the offline toast and hiding offlineBody.
	 */
	private boolean genericLoadStatus;
	protected Button logout;
	private ChangeLocationPopup popup;
	/**
	 * Replaced by the SessionProvider result when the intent carries no token.
	 */
	private HashMap<String, String> loginMap = new HashMap<String, String>(5);
	/**
	 * isInternalLink takes the location id from the intent and skips the network load;
	 * isButtonClicked blocks repeat taps on the day rows for 1.5 seconds.
	 */
	private boolean isInternalLink, isButtonClicked;
	
	// task declaration
	private LocationsTask locationsTask;
	/**
	 * Each task reference is kept so that starting a new run can cancel the previous one and
	 * onDestroy can cancel any still pending.
	 */
	private AuthInForYouTask taskAuthInforYou;
	private LoginAuthTask authTask;
	private LogoutTask taskLogout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base class's two-argument setContentView returns the inflated root; later lookups go
		// through bookingView.
		bookingView = setContentView(R.layout.booking_day_selection_view_layout2,R.id.booking_day_main_scroll_container);
		bookingActivity = this;
		// The stored default location is the fallback; an internal link overrides it with the
		// intent's "Id" extra.
		default_location = mAppPreference.getString("default_location_id");
		isInternalLink = in.getBooleanExtra("isInternalLink", false);
		if(isInternalLink) {
			default_location = in.getStringExtra("Id");
		}
		token = in.getStringExtra(UserData.KEY_TOKEN);
		// With no token in the intent, the stored session is read, and its token is used only when
		// the map has more than one entry.
		if(Utils.isEmpty(token)) {
			loginMap = SessionProvider.sessionManager(this);
			if(loginMap.size() > 1) {
				token = loginMap.get(UserData.KEY_TOKEN);
			}
		}
		// The tracker has to exist before LocationsTask.setupRequest reads latitude and longitude
		// from it.
		gps = new GPSTracker(getActivity());
		// hasExtra is checked first so that equalsIgnoreCase is never called on a missing extra.
		if (in.hasExtra("fromParent") && in.getStringExtra("fromParent").equalsIgnoreCase(
				"no")) {
			Utils.hideSoftKeyboard(getActivity());
		}
		hideAd();
		// The session check runs in the background before the views are built, so its result may
		// arrive after the layout is already on screen.
		if(hasInForYouLogin()) {
			executeSessionChecking();
		}
		// Builds every view and then starts the first location load.
		onCreateContentView();
	}

	/**
	 * Builds the location header and the day buttons
	 */
	@Override
	public void onCreateContentView() {
		// Settings values that fail to parse as numbers, or missing resources, throw here. The
		// catches below then abandon the rest of the build, so later views stay unstyled and no
		// load starts.
		try {
			// A progress overlay left over from an earlier load is removed before rebuilding.
			if (pBarLayout != null) {
				dismissPBar();
			}
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			if(SettingsManager.getInstance().containsKey("app_custom_booking_activities_bg")) {
				bgContainer.loadImage(SettingsManager.getInstance().get("app_custom_booking_activities_bg"),true,null);
			}
			bgContainer.setScaleType(SCALE_CENTER_CROP);
			// Retry is acted on only when a connection exists. An internal link just re-reads the
			// database, while other cases restart LocationsTask after cancelling any task still
			// running.
			tvRetry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (haveNetConnection()) {
						haveNet = true;
						if(offlineBody != null) {
							offlineBody.setVisibility(View.GONE);
						}
						if (pBarLayout != null) {
							dismissPBar();
						}
						genericLoadStatus = true;
						if(isInternalLink) {
							displayLocationDetail();
						} else {
							if(locationsTask != null) {
								locationsTask.cancel(true);
							}
							// While true, day rows and the change-location control ignore taps;
							// LocationsTask.onPrePostExecute sets it back to false.
							isDataLoading = true;
							locationsTask = new LocationsTask(genericLoadStatus);
							locationsTask.run(locationsTask.setupRequest());
						}						
					} else {
						haveNet = false;
					}
				}
			});
			// LAYOUT DEFINITION
			mPullRefreshListView.setVisibility(View.GONE);
			
			int today_button_bg_color, tomorrow_button_bg_color, day_button_bg_color;
			int today_button_border_color, tomorrow_button_border_color, day_button_border_color;
			int today_button_text_color, tomorrow_button_text_color, day_button_text_color;
			int borderRadius, button_border_radius;
			int boxBgColor;
			int alpha, borderAlpha = 255, boxBorderColor = 0xFF888888, borderWidth = 2, margin = 10;
			float title_font_size, subtitle_font_size, label_font_size;
			
			// For each color key the value "clear", in any case, means transparent; any other
			// value goes through ColorParser. The same rule is repeated for the tomorrow, day,
			// border and text colors below.
			if(SettingsManager.getInstance().get("app_std_booking_today_button_bg_color").equalsIgnoreCase("clear")) {
				today_button_bg_color = Color.TRANSPARENT;
			} else {
				today_button_bg_color = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_today_button_bg_color"));
			}
			if(SettingsManager.getInstance().get("app_std_booking_tomorrow_button_bg_color").equalsIgnoreCase("clear")) {
				tomorrow_button_bg_color = Color.TRANSPARENT;
			} else {
				tomorrow_button_bg_color = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_tomorrow_button_bg_color"));
			}
			if(SettingsManager.getInstance().get("app_std_booking_day_button_bg_color").equalsIgnoreCase("clear")) {
				day_button_bg_color = Color.TRANSPARENT;
			} else {
				day_button_bg_color = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_day_button_bg_color"));
			}
			
			if(SettingsManager.getInstance().get("app_std_booking_today_button_border_color").equalsIgnoreCase("clear")) {
				today_button_border_color = Color.TRANSPARENT;
			} else {
				today_button_border_color = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_today_button_border_color"));
			}
			
			if(SettingsManager.getInstance().get("app_std_booking_tomorrow_button_border_color").equalsIgnoreCase("clear")) {
				tomorrow_button_border_color = Color.TRANSPARENT;
			} else {
				tomorrow_button_border_color = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_tomorrow_button_border_color"));
			}
			
			if(SettingsManager.getInstance().get("app_std_booking_day_button_border_color").equalsIgnoreCase("clear")) {
				day_button_border_color = Color.TRANSPARENT;
			} else {
				day_button_border_color = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_day_button_border_color"));
			}
			
			if(SettingsManager.getInstance().get("app_std_booking_today_button_text_color").equalsIgnoreCase("clear")) {
				today_button_text_color = Color.TRANSPARENT;
			} else {
				today_button_text_color = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_today_button_text_color"));
			}
			
			if(SettingsManager.getInstance().get("app_std_booking_tomorrow_button_text_color").equalsIgnoreCase("clear")) {
				tomorrow_button_text_color = Color.TRANSPARENT;
			} else {
				tomorrow_button_text_color = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_tomorrow_button_text_color"));
			}
			
			if(SettingsManager.getInstance().get("app_std_booking_day_button_text_color").equalsIgnoreCase("clear")) {
				day_button_text_color = Color.TRANSPARENT;
			} else {
				day_button_text_color = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_day_button_text_color"));
			}
			
			// Radii must be integer strings, since a value like "4.5" throws NumberFormatException
			// and ends the build at the catch below.
			borderRadius = Integer.parseInt(SettingsManager.getInstance().get("app_std_booking_border_radius"));
			button_border_radius = Integer.parseInt(SettingsManager.getInstance().get("app_std_booking_button_border_radius"));
			if(SettingsManager.getInstance().get("app_std_box_bg_color").equalsIgnoreCase("clear")) {
				boxBgColor = Color.TRANSPARENT;
			} else {
				boxBgColor = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_box_bg_color"));
			}
			// The box alpha is a fraction scaled to 0–255: "0.8" gives round(204.0) = 204, and "1"
			// gives 255.
			alpha = Math.round((Float.parseFloat(SettingsManager.getInstance().get("app_std_box_bg_alpha"))) * 255);
			// Font sizes fall back to 16, 14 and 9 when their keys are absent.
			if(SettingsManager.getInstance().containsKey("app_std_title_box_size")) {
				title_font_size = Float.parseFloat(SettingsManager.getInstance().get("app_std_title_box_size"));
			} else {
				title_font_size = 16;
			}
			if(SettingsManager.getInstance().containsKey("app_std_subtitle_box_size")) {
			subtitle_font_size = Float.parseFloat(SettingsManager.getInstance().get("app_std_subtitle_box_size"));
			} else {
				subtitle_font_size = 14;
			}
			if(SettingsManager.getInstance().containsKey("app_std_label_box_size")) {
				label_font_size = Float.parseFloat(SettingsManager.getInstance().get("app_std_label_box_size"));
			} else {
				label_font_size = 9;
			}
			
			// Full-width boxes drop the side margin and the border: margin 10 and borderWidth 2
			// become 0 and 0.
			if (SettingsManager.getInstance().get("app_std_box_full_width").equalsIgnoreCase("yes")) {
				margin = 0;
				borderWidth = 0;
			}
			
			// MAIN CONTAINER
			// Creates the scrollView
			final ScrollView mainContainer = (ScrollView) bookingView
					.findViewById(R.id.booking_day_main_scroll_container);
			RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Only the side margins follow the full-width setting; the top and bottom stay at 5.
			mainLayoutParams.setMargins(margin, 5, margin, 5);
			// Places the scroll container under the header, replacing whatever layout params the
			// layout file gave it.
			mainLayoutParams.addRule(RelativeLayout.BELOW, R.id.header_container);
			mainContainer.setLayoutParams(mainLayoutParams);

			// Creates the inner layout with corner bar
			final LinearLayout csv = (LinearLayout) bookingView
					.findViewById(R.id.detail_container_day_selection);
			csv.setPadding(10, 10, 10, 10);
			
			// Creates the location detail container
			RelativeLayout placeDetailContainer = (RelativeLayout) 
					this.findViewById(R.id.placeDetail);
			// The cast holds only while placeDetail sits directly inside a LinearLayout in the
			// layout file.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) 
					placeDetailContainer.getLayoutParams();
			lp.setMargins(10, 5, 0, 5);
			placeDetailContainer.setLayoutParams(lp);
			
			// Set the background
			GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(
					borderRadius, boxBgColor, boxBorderColor, alpha, borderAlpha,
					borderWidth, null);
			// The box background uses a fixed grey border color with the configured fill, radius
			// and alpha.
			csv.setBackgroundDrawable(lvBg);
			locationDetailPBar = (LinearLayout) bookingView
					.findViewById(R.id.progressBar);
			pBarOnLocationDetail = (SpinnerView) bookingView.
					findViewById(R.id.pBarOnLocation);
			pBarOnLocationDetail.setIconColorByKey("app_booking_label_color");
			tvLoadingLocation = (TextView) bookingView
					.findViewById(R.id.idLocationLoad);
			
			tvLoadingLocation.setText(getString(R.string.location_loading_text));
			
			// BEGIN DISPLAY OF LOCATION DETAIL
			locationDetailPBar.setVisibility(View.VISIBLE);
			locationDetailLayout = (LinearLayout) bookingView
					.findViewById(R.id.display_location_detail);
			locationDetailLayout.setVisibility(View.GONE);
			int locationDetailBgColor, locationDetailOnPressBgColor;
			int locationDetailTitleColor, locationDetailSubTitleColor;
			if(SettingsManager.getInstance().get("app_std_booking_choose_location_view_bg").equalsIgnoreCase("clear")) {
				locationDetailBgColor = Color.TRANSPARENT;
			} else {
				locationDetailBgColor = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_choose_location_view_bg"));
			}
			if(SettingsManager.getInstance().get("app_std_booking_choose_location_view_bg_onpress").equalsIgnoreCase("clear")) {
				locationDetailOnPressBgColor = Color.TRANSPARENT;
			} else {
				locationDetailOnPressBgColor = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_choose_location_view_bg_onpress"));
			}
			if(SettingsManager.getInstance().get("app_std_booking_choose_location_title_color").equalsIgnoreCase("clear")) {
				locationDetailTitleColor = Color.TRANSPARENT;
			} else {
				locationDetailTitleColor = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_choose_location_title_color"));
			}
			if(SettingsManager.getInstance().get("app_std_booking_choose_location_subtitle_color").equalsIgnoreCase("clear")) {
				locationDetailSubTitleColor = Color.TRANSPARENT;
			} else {
				locationDetailSubTitleColor = ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_choose_location_subtitle_color"));
			}
			// The location box and its spinner share one drawable, so both look the same while
			// they swap visibility.
			GradientDrawable locationDetailBg = CustomGradientDrawable.getShapedDrawable(
					borderRadius, locationDetailBgColor, 0xFF888888, alpha, 255, 2, null);
			locationDetailLayout.setBackgroundDrawable(locationDetailBg);
			locationDetailPBar.setBackgroundDrawable(locationDetailBg);
			tvTitle = (TextView) findViewById(R.id.tvPlaceName);
			tvTitle.setTextSize(title_font_size);
			tvTitle.setTextColor(locationDetailTitleColor);
			tvSubtitle = (TextView) findViewById(R.id.tvAddress);
			tvSubtitle.setTextSize(subtitle_font_size);
			tvSubtitle.setTextColor(locationDetailSubTitleColor);
			cityIcon = (AwesomeTextView) findViewById(R.id.tvIconPlace);
			cityIcon.setIconColor(locationDetailSubTitleColor);
			tvCity = (TextView) findViewById(R.id.tvCityName);
			tvCity.setTextSize(label_font_size);
			tvCity.setTextColor(locationDetailSubTitleColor);
			// The change-location controls are wired only when the screen is not an internal link.
			// Otherwise changeClubLayout stays null, which LocationsTask.onPrePostExecute checks
			// before touching it.
			if (!isInternalLink) {
				changeClubLayout = (LinearLayout) placeDetailContainer.findViewById(R.id.changePlace);
				View bar = findViewById(R.id.bar);
				bar.setBackgroundColor(0xFF888888);
				View select_place_tvs = placeDetailContainer.findViewById(R.id.selectPlaceTvs);
				AwesomeTextView iconClub = (AwesomeTextView) select_place_tvs.findViewById(R.id.tvIconMarker);
				iconClub.setIconByKey("icon_marker_location");
				iconClub.setIconColor(locationDetailTitleColor);
				iconClub.setIconSize(18);
				iconClub.setOnClickListener(changeClubListener);
				TextView tvChangeClub = (TextView) select_place_tvs.findViewById(R.id.tvChangeClub);
				tvChangeClub.setText(getString(R.string.choose)+"\n"+getString(R.string.club));
				tvChangeClub.setTextSize(subtitle_font_size);
				tvChangeClub.setTextColor(locationDetailTitleColor);
				tvChangeClub.setOnClickListener(changeClubListener);
				GradientDrawable gdPressed = CustomGradientDrawable.getShapedDrawable(borderRadius, 
						locationDetailOnPressBgColor, 0xFF888888, alpha, 255, 2, "round_right");
				// The pressed state must be added before the empty state set, because the empty
				// set matches any state and would shadow it.
				StateListDrawable stateList = new StateListDrawable();
				stateList.addState(new int[] { android.R.attr.state_pressed },
						gdPressed);
				stateList.addState(new int[] {}, new ColorDrawable(
						Color.TRANSPARENT));
				changeClubLayout.setClickable(true);
				changeClubLayout.setBackgroundDrawable(stateList);
				changeClubLayout.setOnClickListener(changeClubListener);
			}
			// END DISPLAY

			
			// BUTTON DEFINITION
				density = getDensity();
				
				// Set the custom style
				GradientDrawable normalButtonBgPressed, normalButtonBg;
				// These plain-day backgrounds are built once and placed in the state lists of rows
				// 2 to 6. The pressed variant uses the darkened fill from
				// ClickableLayout.getDarkencolor.
				normalButtonBg = CustomGradientDrawable.getShapedDrawable(
						button_border_radius, day_button_bg_color, day_button_border_color,
						255, 255, 1, null);

				normalButtonBgPressed = CustomGradientDrawable.getShapedDrawable(
						button_border_radius,
						ClickableLayout.getDarkencolor(day_button_bg_color),
						day_button_border_color, 255, 255, 1, null);
				// END Set the custom style
			
				// BEGIN BUTTON DEFINITION
				final ArrayList<String> weekDays = DateUtil.getDayList(mContext);
				for (int i = 0; i < 7; i++) {
					// creates the container
					RelativeLayout clickAbleLayout = new RelativeLayout(getActivity());
					// The row's id is its index, which the click handler reads back through
					// v.getId() as "selectedDay"; the third row sends 2.
					clickAbleLayout.setId(i);
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density));
					lp1.setMargins(0, 5, 0, 0);
					clickAbleLayout.setLayoutParams(lp1);
					
					// day title
					TextView tvButtonTitle = new TextView(getActivity());
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, (int) (44 * density));
					lp2.setMargins(8, 0, 0, 0);
					lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// Each row gives its disclosure icon the same id R.id.id, which works because
					// LEFT_OF resolves only among siblings inside that row's own RelativeLayout.
					lp2.addRule(RelativeLayout.LEFT_OF, R.id.id);
					tvButtonTitle.setGravity(Gravity.CENTER_VERTICAL);
					tvButtonTitle.setLayoutParams(lp2);
					tvButtonTitle.setTypeface(null,Typeface.BOLD);
					tvButtonTitle.setText(Utils.capitalizeFirstLetter(weekDays.get(i)));
					clickAbleLayout.addView(tvButtonTitle);
					// disclosure
					AwesomeTextView disclosure = new AwesomeTextView(getActivity());
					disclosure.setId(R.id.id);
					disclosure.setIconByKey("icon_disclosure1");
					RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, (int) (44 * density));
					lp3.setMargins(0, 0, 8, 0);
					lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					disclosure.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					disclosure.setLayoutParams(lp3);
					clickAbleLayout.addView(disclosure);
					// Adds the custom style
					if (i == 0) {
						GradientDrawable buttonBg = CustomGradientDrawable.getShapedDrawable(
								button_border_radius,
								today_button_bg_color, today_button_border_color,
								255, 255, 1, null);

						GradientDrawable buttonBgPressed = CustomGradientDrawable
								.getShapedDrawable(button_border_radius,
										ClickableLayout.getDarkencolor(today_button_bg_color),
										today_button_border_color, 255, 255, 1, null);
						StateListDrawable stateList = new StateListDrawable();
						stateList.addState(new int[] { android.R.attr.state_pressed },
								buttonBgPressed);
						stateList.addState(new int[] {}, buttonBg);
						clickAbleLayout.setBackgroundDrawable(stateList);
						disclosure.setIconColor(today_button_text_color);
						tvButtonTitle.setTextColor(today_button_text_color);
						
					} else if (i == 1) {
						GradientDrawable buttonBg = CustomGradientDrawable.getShapedDrawable(
								button_border_radius,
								tomorrow_button_bg_color, tomorrow_button_border_color,
								255, 255, 1, null);

						GradientDrawable buttonBgPressed = CustomGradientDrawable
								.getShapedDrawable(button_border_radius,
										ClickableLayout.getDarkencolor(tomorrow_button_bg_color),
										tomorrow_button_border_color, 255, 255, 1, null);
						StateListDrawable stateList = new StateListDrawable();
						stateList.addState(new int[] { android.R.attr.state_pressed },
								buttonBgPressed);
						stateList.addState(new int[] {}, buttonBg);
						clickAbleLayout.setBackgroundDrawable(stateList);
						disclosure.setIconColor(tomorrow_button_text_color);
						tvButtonTitle.setTextColor(tomorrow_button_text_color);
					} else {
						StateListDrawable notmalStateList = new StateListDrawable();
						notmalStateList.addState(new int[] { android.R.attr.state_pressed },
								normalButtonBgPressed);
						notmalStateList.addState(new int[] {}, normalButtonBg);
						clickAbleLayout.setBackgroundDrawable(notmalStateList);
						disclosure.setIconColor(day_button_text_color);
						tvButtonTitle.setTextColor(day_button_text_color);
					}
					
					clickAbleLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The first tap sets the flag and a timer clears it after 1500 ms, so
							// a second tap within 1.5 seconds is ignored. A tap during loading, or
							// with no location, still sets the flag but opens nothing.
							if(v!= null && !isButtonClicked) {
								isButtonClicked = true;
								if(!isDataLoading) {
									if(Utils.isNotEmpty(default_location)) {
										// When getBoolInForYou is true, the login screen gets the
										// same extras as the pager plus "fromBookingView";
										// otherwise the pager opens directly.
										boolean showIn4You = getBoolInForYou();
										if(showIn4You) {
											Intent in4uIntent = new Intent(BookingDaySelectionActivity.this, 
													In4YouLoginActivity.class);
											in4uIntent.putExtra("default_location", default_location);
											in4uIntent.putStringArrayListExtra("days", weekDays);
											in4uIntent.putExtra("selectedDay", v.getId());
											in4uIntent.putExtra(UserData.KEY_TOKEN, token);
											in4uIntent.putExtra("fromBookingView", true);
											startActivity(in4uIntent);
										} else {
											Intent viewPagerIntent = new Intent(
													BookingDaySelectionActivity.this,
													BookingViewPagerActivity.class);
											viewPagerIntent.putExtra("default_location",
													default_location);
											viewPagerIntent.putStringArrayListExtra("days",
													weekDays);
											viewPagerIntent.putExtra("selectedDay", v.getId());
											viewPagerIntent.putExtra(UserData.KEY_TOKEN, token);
											startActivity(viewPagerIntent);
										}
										
									}
								}
								
								// Each accepted tap creates its own Timer, whose task runs on the
								// timer's thread and only writes the flag.
								Timer mTimer = new Timer();
				    			mTimer.schedule(new TimerTask() {
				    					
				    					@Override
				    					public void run() {
				    						isButtonClicked = false;						
				    					}
				    			}, 1500);
							}							
						}
					});
					
					
					// Adds the container to the scroll view
					csv.addView(clickAbleLayout);
				}

			
			// The first load: an internal link only reads the stored locations, while other cases
			// start the network fetch.
			if (isInternalLink) {
				displayLocationDetail();
			} else {
				// A fresh list is needed because parseJSON appends each response to
				// mOnlineDataSet.
				mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
				genericLoadStatus = true;
				if (locationsTask != null) {
					locationsTask.cancel(true);
				}
				isDataLoading = true;
				locationsTask = new LocationsTask(genericLoadStatus);
				locationsTask.run(locationsTask.setupRequest());
			}			
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Returns a boolean for inforyou login popup
	 * @return true if the inforyou login has to be shown
	 */
	private boolean getBoolInForYou() {

		// Returns true only when a connection exists, "in4u_login_status" and "auth_success" are
		// both empty, and hasInForYouLogin is true. For example, a stored token in "auth_success"
		// makes it false, so a day tap opens the pager directly.
		boolean popupAlreadyShowed;
		if(Utils.isEmpty(mAppPreference.getString("in4u_login_status"))) {
			popupAlreadyShowed = false;
		} else {
			popupAlreadyShowed = true;
		}

		boolean authenTicationSucceed;
		if(Utils.isNotEmpty(mAppPreference.getString("auth_success"))) {
			authenTicationSucceed = true; 
		} else {
			authenTicationSucceed = false;
		}		
		boolean showIn4You =  haveNetConnection() && !(popupAlreadyShowed)
				&& !(authenTicationSucceed) && (hasInForYouLogin());

		return showIn4You;
	}
	
	/**
	 * Builds the location chooser from every stored location, then hands the cursor to
	 * Utils.manageCursor once the popup holds its converted rows.
	 */
	private void showPopup(BookingDaySelectionActivity activityCtx) {

		if (activityCtx != null) {
			try {
				Cursor location_cursor = mDatabaseHelper.getLocations();
				popup = new ChangeLocationPopup(activityCtx, converter(location_cursor));
				Utils.manageCursor(location_cursor);
				// A null id becomes empty so that it is non-null while the popup is open.
				if (default_location == null) {
					default_location = "";
				}
				// On dismiss, the id is re-read from preferences and the first row matching it,
				// ignoring case, refreshes the header. A match then triggers the Logout refresh of
				// other screens; with no match nothing changes.
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Cursor cursor = mDatabaseHelper.getLocations();
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							default_location = mAppPreference
									.getString("default_location_id");
							if (cursor.getString(
									cursor.getColumnIndex("uniqueid"))
									.equalsIgnoreCase(default_location)) {

								// BEGIN TITLE CASE STRING
								tvTitle.setText(cursor.getString(
										cursor.getColumnIndex("name")));
								String subTitle = Utils
										.capitalizeFirstLetters(cursor
												.getString(cursor
														.getColumnIndex("address")));
								tvSubtitle.setText(WordUtils
										.capitalize(subTitle));
								String cityName = cursor.getString(cursor.getColumnIndex("city"));
								if(Utils.isNotEmpty(cityName)) {
									cityIcon.setIconByKey("icon_marker_location");
									tvCity.setText(WordUtils.capitalize(cityName));
									cityIcon.setVisibility(View.VISIBLE);
									tvCity.setVisibility(View.VISIBLE);
								} else {
									cityIcon.setVisibility(View.INVISIBLE);
									tvCity.setVisibility(View.INVISIBLE);
								}
								// END TITLE CASE STRING
								new Logout().onLogout();
								break;
							} else {
								cursor.moveToNext();
							}
						}

						Utils.manageCursor(cursor);
						// Clearing the field lets changeClubListener open the chooser again.
						popup = null;
					}
				});
				popup.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens the chooser only when no load is running, no popup is open, an activity is available
	 * and more than one location is stored.
	 */
	private OnClickListener changeClubListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(!isDataLoading && popup == null && getActivity() != null) {
				if(mDatabaseHelper.rowCounterMethod("app_locations", null, "") > 1) {
					showPopup(BookingDaySelectionActivity.this);
				} 
			}			
		}
	};
	
	/**
	 * Reloads the locations on every resume. On first launch this cancels the task that
	 * onCreateContentView just started and begins a new one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the locations
		try {
			isDataLoading = true;
			if (locationsTask != null) {
				locationsTask.cancel(true);
			}
			locationsTask = new LocationsTask(false);
			locationsTask.run(locationsTask.setupRequest());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lets other code re-enable the day rows before the 1.5 second timer runs out.
	 */
	public void resetButtonClicked() {
		isButtonClicked = false;
	}
	
	/**
	 * Refreshes the header from the location saved in preferences, with the id comparison ignoring
	 * case. The loop runs through every row rather than stopping at the match.
	 */
	public void reloadForSelectedClub() {
		Log("reloadForSelectedClub Booking");
		// Check if the connection is still available
		if (haveNetConnection()) {
			haveNet = true;
		} else {
			haveNet = false;
		}
		genericLoad = true;
		ptrTriggered = false;
		if (offlineBody != null) {
			offlineBody.setVisibility(View.GONE);
		}
		if (pBarLayout != null) {
			dismissPBar();
		}

		Cursor location_cursor = mDatabaseHelper.getLocations();
		location_cursor.moveToFirst();
		while (!location_cursor.isAfterLast()) {
			default_location = mAppPreference
					.getString("default_location_id");
			if (location_cursor.getString(
					location_cursor.getColumnIndex("uniqueid"))
					.equalsIgnoreCase(default_location)) {

				// BEGIN TITLE CASE STRING
				tvTitle.setText(location_cursor.getString(location_cursor
						.getColumnIndex("name")));
				String subTitle = Utils
						.capitalizeFirstLetters(location_cursor
								.getString(location_cursor
										.getColumnIndex("address")));
				tvSubtitle.setText(WordUtils.capitalize(subTitle));
				String cityName = location_cursor.getString(location_cursor.getColumnIndex("city"));
				if(Utils.isNotEmpty(cityName)) {
					cityIcon.setIconByKey("icon_marker_location");
					tvCity.setText(WordUtils.capitalize(cityName));
					cityIcon.setVisibility(View.VISIBLE);
					tvCity.setVisibility(View.VISIBLE);
				} else {
					cityIcon.setVisibility(View.INVISIBLE);
					tvCity.setVisibility(View.INVISIBLE);
				}
				// END TITLE CASE STRING
			}
			location_cursor.moveToNext();
		}
		// The cursor is handed back once the scan has finished.
		Utils.manageCursor(location_cursor);
	}
	
	/**
	 * Returns the last instance created by onCreate, or null if none has been created yet.
	 */
	public static BookingDaySelectionActivity getBookingDaySelectionActivity(){
		return bookingActivity;
	}

	// Displays the location detail on the title line
	private void displayLocationDetail() {
		// Uses exact, case-sensitive matching against default_location. The spinner is hidden and
		// the detail shown as soon as any row exists, even when none matches; an empty table shows
		// the offline toast instead.
		Cursor location_cursor = mDatabaseHelper.getLocations();
		location_cursor.moveToFirst();
		if (location_cursor.getCount() > 0) {
			while (!location_cursor.isAfterLast()) {
				// Defines the default location
				if (location_cursor.getString(
						location_cursor.getColumnIndex("uniqueid")).equals(
						default_location)) {
					// Define the title
					// BEGIN TITLE CASE STRING
					tvTitle.setText(location_cursor.getString(location_cursor
							.getColumnIndex("name")));
					String subTitle = Utils
							.capitalizeFirstLetters(location_cursor
									.getString(location_cursor
											.getColumnIndex("address")));
					tvSubtitle.setText(WordUtils.capitalize(subTitle));
					String cityName = location_cursor.getString(location_cursor.getColumnIndex("city"));
					if(Utils.isNotEmpty(cityName)) {
						cityIcon.setIconByKey("icon_marker_location");
						tvCity.setText(WordUtils.capitalize(cityName));
						cityIcon.setVisibility(View.VISIBLE);
						tvCity.setVisibility(View.VISIBLE);
					} else {
						cityIcon.setVisibility(View.INVISIBLE);
						tvCity.setVisibility(View.INVISIBLE);
					}
					// END TITLE CASE STRING

				}
				locationDetailPBar.setVisibility(View.GONE);
				locationDetailLayout.setVisibility(View.VISIBLE);
				location_cursor.moveToNext();
			}
		} else {
			showOfflineToastForDefaultLocation();
		}

		Utils.manageCursor(location_cursor);
	}

	/**
	 * Turns a response into string maps: "data" entries become one map each (values read with
	 * optString), "next" sets nextDataUrl, and "deleted" fills mDeleteSet when not loading more.
	 */
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(
			String json) {

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		JSONArray mJSONData;
		try {
			JSONObject jObject = new JSONObject(json);
			Iterator<String> keys = jObject.keys();
			// Reset before the loop so that a response without "next" falls through to the
			// end-of-data branch.
			nextDataUrl = "";
			while (keys.hasNext()) {
				String currentKey = keys.next();
				if (currentKey.equalsIgnoreCase("data")) {
					mJSONData = jObject.getJSONArray(currentKey);
					for (int i = 0; i < mJSONData.length(); i++) {
						JSONObject innerJObject = mJSONData.getJSONObject(i);
						Iterator<String> innerKeys = innerJObject.keys();

						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
						while (innerKeys.hasNext()) {
							String currentInnerKey = innerKeys.next();
							dataMap.put(currentInnerKey,
									innerJObject.optString(currentInnerKey));
						}
						mDataSetJSON.add(dataMap);
					}
				} else if (currentKey.equalsIgnoreCase("next")) {
					nextDataUrl = jObject.optString(currentKey);
				} else if (!loadMore && currentKey.equalsIgnoreCase("deleted")) {
					if (mDeleteSet != null) {
						mDeleteSet.clear();
					}
					JSONArray mJSONDelete = jObject.getJSONArray(currentKey);
					for (int d = 0; d < mJSONDelete.length(); d++) {
						String innerItem = mJSONDelete.optString(d);
						mDeleteSet.add(innerItem);
					}
				}
			}
			sizeLimit = mDataSetJSON.size();
			// More pages are expected only with more than nine rows and a real next link. Twelve
			// rows with a next value of "abc" set loadMore; five rows set loadMore false and
			// nextDataUrl to "EOF".
			if (sizeLimit > 9 && Utils.isNotEmpty(nextDataUrl)
					&& !nextDataUrl.equalsIgnoreCase("EOF")) {
				loadMore = true;
				ptrTriggered = false;
			} else {
				loadMore = false;
				nextDataUrl = "EOF";
			}
			// The rows are appended to the shared online set as well as returned; any failure
			// returns null instead.
			mOnlineDataSet.addAll(mDataSetJSON);
			return mDataSetJSON;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The hidden list leaves these base-class hooks with nothing to do on this screen.
	 */
	@Override
	public void populateListView(
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
	}

	@Override
	public void setVariablesForDataSets() {
	}

	@Override
	public int getRowLayout() {
		return 0;
	}

	@Override
	public void resetParams() {
	}

	@Override
	public void offlineListView() {
	}

	/**
	 * Closes the analytics session opened in onStart.
	 */
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

	/**
	 * When started with "fromParent" set to "yes", the tab group parent serves as the activity for
	 * dialogs and tasks; otherwise the base class's activity is used.
	 */
	@Override
	public Activity getActivity() {
		return (getIntent().hasExtra("fromParent") && getIntent()
				.getStringExtra("fromParent").equalsIgnoreCase("yes")) ? (TabGroupActivity) 
				getParent() : activity;
	}
	
	/*
	 * All method here below are related
	 * with inforyou session
	 */

	/**
	 * Executes an auth request to the inforyou server
	 * A callback is returned and the inforyou session can be processed
	 */
	private void executeSessionChecking() {
		// Nothing is sent without a connection. The response is read by
		// AuthInForYouTask.parseJson, which may store a token or start a silent login.
		if(haveNetConnection()) {
			if(taskAuthInforYou != null) {
				taskAuthInforYou.cancel(true);
			}
			taskAuthInforYou = new AuthInForYouTask(mContext, false);
			taskAuthInforYou.run(taskAuthInforYou.setupRequest());
		}
	}
	
	/**
	 * Allows to reset the session when the last one expired
	 * The user will be prompted for new login
	 */
	private void resetSession() {
		// Emptying both keys makes getBoolInForYou true again, so the next day tap shows the login
		// screen.
		if(mAppPreference != null) {
			mAppPreference.putString("auth_success", "");
			mAppPreference.putString("in4u_login_status", "");
		}
	}
	
	/**
	 * Executes a silent request to the inforyou server
	 * The purpose is to grab a new session if the last token 
	 * is invalid or expired
	 * @param username, the stored username from the previous session
	 * @param password, the stored password from the previous session
	 */
	private void executeSilentLogin(String username, String password) {
		// Sends the stored credentials as form fields "usr", "pwd" and "appid"; empty username or
		// password sends nothing.
		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			// Defining the body
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("usr", username);
			data.put("pwd", password);
			data.put("appid", SettingsManager.getInstance().get("userid"));
			try {
				if(haveNetConnection()) {
					if(authTask != null) {
						authTask.cancel(true);
					}
					authTask = new LoginAuthTask(data);
					try {
						// From HONEYCOMB on, the thread-pool executor lets this request run
						// alongside other tasks instead of queuing behind them on the serial
						// default executor.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							authTask
							.executeOnExecutor(
									android.os.AsyncTask.THREAD_POOL_EXECUTOR,
									"https://api.booking.example/auth/doin4ulogin.php?");
				        
				        } else {
							authTask.execute(new String[]{"https://api.booking.example/auth/doin4ulogin.php?"});
						}
					} catch (RejectedExecutionException e){
						// just hide it
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Saves a new session and credentials
	 * This will allow user to login if a session expired
	 * @param token, the session id
	 * @param mData, the user credentials
	 */
	private void saveInforUCredentials(String token, HashMap<String, String > mData) {
		// An empty or null map stores nothing. The token goes to "auth_success", and credentials
		// are stored only when both "usr" and "pwd" are present.
		if(mData != null && mData.size() > 0) {
			Log("TOKEN IS SAVING");
			mAppPreference.putString("auth_success", token);
			if(mData.containsKey("usr") && mData.containsKey("pwd")) {
				mAppPreference.putString("inforu_username", mData.get("usr"));
				mAppPreference.putString("inforu_passwrod", mData.get("pwd"));
			}			
		}
	}
	
	/**
	 * Method to handles a callback and results
	 * @param result, the string callback
	 * @param alertType, inforu alert
	 */
	private void handleResult(String result, String alertType) {
		if(result.equalsIgnoreCase("noGo")){
			// Failed logins are not reported to the user
		}
	}
	
	/**
	 * This will execute the logout request to inforyou api server
	 * And the local stored inforyou credentials will be removed
	 * A callback is returned
	 */
	private void executeInforyouLogout() {
		// Runs the logout request only with a connection. A success code in the response clears
		// the stored credentials on the UI thread through logoutFromInforYou.
		if(haveNetConnection()) {
			if(taskLogout != null) {
				taskLogout.cancel(true);
			}
			taskLogout = new LogoutTask(mContext, true);
			taskLogout.run("https://api.booking.example/auth/doin4ulogout.php?");
		}
	}
	
	/**
	 * Allows to remove all in4you credentials 
	 * Inforyou session id and credentials are
	 * wiped from sharedPreferences and expired session
	 */
	private void logoutFromInforYou() {
		// Blanks the stored username and password, then clears the session keys through
		// resetSession.
		if(mAppPreference != null) {
			mAppPreference.putString("inforu_username", "");
			mAppPreference.putString("inforu_passwrod", "");
			resetSession();
		}
	}
	
	@Override
	protected void onDestroy() {
		// All four background tasks are cancelled before the activity is torn down, so none of
		// their callbacks run against destroyed views.
		if(taskAuthInforYou != null) {
			taskAuthInforYou.cancel(true);
		}
		if(authTask != null) {
			authTask.cancel(true);
		}
		if(locationsTask != null) {
			locationsTask.cancel(true);
		}
		if(taskLogout != null) {
			taskLogout.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * That class will handles all the callback
	 * connected to an auth process
	 *
	 */
	private class LoginAuthTask extends android.os.AsyncTask<String, String, String> {

		/**
		 * Form fields posted by doInBackground; a null map sends no request and returns an empty
		 * response.
		 */
		private HashMap<String, String> mData = null;// post data

	    /**
	     * constructor
	     */
		public LoginAuthTask(HashMap<String, String> data) {
			this.mData = data;
		}
		
		/**
	     * background
	     */
		@Override
		protected String doInBackground(String... params) {

			// Each pair of the map becomes one URL-encoded form field in the POST body.
			final HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			String responseText = "";
			try {
	            if (this.mData != null) {
	                // add data
	                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	                Iterator<Entry<String, String>> it = this.mData.entrySet().iterator();
	                while (it.hasNext()) {
	                    Map.Entry<String, String> pairs = it.next();
	                    nameValuePairs.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
	                }
	                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	                // An unknown host leaves responseText empty, which onPostExecute treats as a
	                // failed login.
	                try {
                        HttpResponse response = httpclient.execute(httppost);
                        responseText = EntityUtils.toString(response.getEntity());
                        Log("RESPONSE RECEIVED");
	                } catch (UnknownHostException e){
                       e.printStackTrace();
	               }
	            }
	        } catch (UnsupportedEncodingException e) {
	             e.printStackTrace();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			return responseText;
		}

		/**
		 * post
		 */
		@Override
		protected void onPostExecute(String result) {

			boolean authError = false;

			// An empty response or invalid JSON ends in handleResult("noGo"). A "code" of 104
			// clears the session, and a non-empty "token" saves it together with the posted
			// credentials.
			if (Utils.isNotEmpty(result)) {
				try {
					JSONObject jObject = new JSONObject(result);
					Iterator<String> keys = jObject.keys();
					while (keys.hasNext()) {
						String currentKey = keys.next();
						if (currentKey.equalsIgnoreCase("code")) {
							int code = jObject.optInt(currentKey);
							if(code==104) {
								resetSession();
							}
						} else if (currentKey.equalsIgnoreCase("token")) {
							if(!authError) {
								String token = jObject.optString("token"); // should get the token
	                            if(Utils.isNotEmpty(token)) {
	                            	saveInforUCredentials(token, mData);
	                            } else {
	                            	handleResult("noGo", "");
	                            }
							} else {
								handleResult("noGo", "");
							}							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handleResult("noGo", "");
				}
			} else {
				handleResult("noGo", "");			
			}
		}
	}
	
	/**
	 * That class will handle all the connection process
	 * and the user authentication with inforyou
	 *
	 */
	private class AuthInForYouTask extends AsyncTask {

		/**
	     * constructor
	     */
		public AuthInForYouTask(Context context, boolean genericLoad) {
			// Built on the project's AsyncTask, which takes a context and a generic-load flag and
			// is started through run with the URL from setupRequest.
			super(context, genericLoad);
		}

		/**
	    * background
	    */
		@Override
		protected Void doInBackground(String... urls) {
			// The response is parsed on the background thread, so a silent login started from
			// parseJson is created off the UI thread.
			parseJson(queryRESTurl(BookingDaySelectionActivity.activity, urls[0],
					BookingDaySelectionActivity.this.offlineBody, BookingDaySelectionActivity.this.pBarLayout));
			return null;
		}

		/**
		* post
		*/
		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			
		}

		/**
	    * executes
	    */
		@Override
		public String setupRequest() {
			return getBaseUrl("authin4u");
		}

		/**
	    * parses
	    */
		private void parseJson(String json) {
			try {
				JSONObject jObject = new JSONObject(json);
				Iterator<String> keys = jObject.keys();
				while (keys.hasNext()) {
					String currentKey = keys.next();
					// A SESSION_NOT_FOUND code triggers a silent login when both stored
					// credentials exist, and clears the session otherwise; a non-empty "token" is
					// stored as "auth_success".
					if (currentKey.equalsIgnoreCase("code")) {
						int code = jObject.optInt(currentKey);
						if(code==IV2JSONKeys.SESSION_NOT_FOUND) {
							final String username = mAppPreference.getString("inforu_username");
							final String password = mAppPreference.getString("inforu_passwrod");
							Log("USERNAME: "+username);
							if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
								executeSilentLogin(username, password);
							} else {
								resetSession();
							}
						}
					} else if (currentKey.equalsIgnoreCase("message")) {
						
					} else if (currentKey.equalsIgnoreCase("token")) {
						String token = jObject.optString(currentKey);
						if(Utils.isNotEmpty(token)) {
							mAppPreference.putString("auth_success", token);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * That class will handle all the connection process
	 * and the user logout with inforyou
	 *
	 */
	private class LogoutTask extends AsyncTask {

		/**
	     * constructor
	     */
		public LogoutTask(Context context, boolean genericLoad) {
			super(context, true);
		}

		/**
	    * pre
	    */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
	    * background
	    */
		@Override
		protected Void doInBackground(String... urls) {
			// The response is parsed on the background thread; only the clearing of credentials is
			// posted to the UI thread.
			parseJson(queryRESTurl(BookingDaySelectionActivity.activity, urls[0],
					BookingDaySelectionActivity.this.offlineBody, BookingDaySelectionActivity.this.pBarLayout));
			return null;
		}

		/**
		* post
		*/
		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		/**
		* post
		*/
		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			
		}

		/**
	    * executes
	    */
		@Override
		public String setupRequest() {
			return getBaseUrl("authin4u");
		}

		/**
	    * parses
	    */
		private void parseJson(String json) {
			try {
				JSONObject jObject = new JSONObject(json);
				Iterator<String> keys = jObject.keys();
				while (keys.hasNext()) {
					String currentKey = keys.next();
					if (currentKey.equalsIgnoreCase("code")) {
						int code = jObject.optInt(currentKey);
						// Only SUCCESS_CODE clears the stored credentials; any other code leaves
						// them in place.
						if(code==IV2JSONKeys.SUCCESS_CODE) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									logoutFromInforYou();
								}
							});							
						}
					} else if (currentKey.equalsIgnoreCase("message")) {
						
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private interface LogoutListener {
		public void onLogout();
	}

	/**
	 * Reloads the courses screen and the locations screen for the newly chosen location, when each
	 * of them currently has an instance.
	 */
	private class Logout implements LogoutListener {
		@Override
		public void onLogout() {
			// Refresh courses list view
			if (CoursesListActivity.getCoursesListActivity() != null) {
				CoursesListActivity.getCoursesListActivity().reloadForSelectedClub();
			}
			// Refresh location list view
			if (LocationsHomeActivity.getLocationsHomeActivity() != null) {
				LocationsHomeActivity.getLocationsHomeActivity().reloadForSelectedClub();
			}
		}
	}
	
	// Fetches all the clubs near the user position and stores them in the database
	private class LocationsTask extends AsyncTask {

		/**
		 * Bound to the activity from getActivity, with the generic-load flag always false.
		 */
		LocationsTask(boolean loadStatus) {
			super(BookingDaySelectionActivity.this.getActivity(), false);
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " + urls[0]);
			try {
				// Without a connection the fetch is skipped entirely. Otherwise the rows are saved
				// into "app_locations", deleted ids are removed, and the header update is posted
				// to the UI thread.
				if (haveNet) {
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(getActivity(),
							urls[0],offlineBody, pBarLayout));
				
					mDatabaseHelper.createOrUpdate(mDataSet,
							null,
							"app_locations",
							"NO");
					mDatabaseHelper.deleteData(mDeleteSet,
							"app_locations");
					hideAd();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPrePostExecute(mDataSet);
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while fetching or storing goes to handleExceptions with "nonet".
				handleExceptions(offlineBody, pBarLayout, "nonet");
			}
			return null;
		}

		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				// With no location chosen yet, the row whose "default_location" column is "1"
				// becomes the default and is saved to preferences. If several rows qualify, the
				// last one read wins because the loop keeps going.
				if(Utils.isEmpty(default_location)) {
					Cursor location_cursor = mDatabaseHelper.getLocations();
					location_cursor.moveToFirst();
					while (!location_cursor.isAfterLast()) {
						if (location_cursor.getString(
								location_cursor.getColumnIndex("default_location")).equals(
										"1")) {
							mAppPreference.putString("default_location_id", 
									location_cursor.getString(
											location_cursor.getColumnIndex("uniqueid")));
							default_location = location_cursor.getString(
									location_cursor.getColumnIndex("uniqueid"));
							String placeName = location_cursor.getString(
									location_cursor.getColumnIndex("name"))
									.trim();
							String placeAddress = Utils.capitalizeFirstLetters(location_cursor
									.getString(
											location_cursor.getColumnIndex("address"))
									.trim());
							String cityName = location_cursor.getString(
									location_cursor.getColumnIndex("city"))
									.trim();

							tvTitle.setText(placeName);
							tvSubtitle.setText(WordUtils.capitalize(placeAddress));
							if(Utils.isNotEmpty(cityName)) {
								tvCity.setText(WordUtils.capitalize(cityName));
								cityIcon.setIconByKey("icon_marker_location");
								cityIcon.setVisibility(View.VISIBLE);
								tvCity.setVisibility(View.VISIBLE);
							} else {
								tvCity.setVisibility(View.INVISIBLE);
								cityIcon.setVisibility(View.INVISIBLE);
							}			
							
							locationDetailLayout.setVisibility(View.VISIBLE);
							locationDetailPBar.setVisibility(View.GONE);
						}
						location_cursor.moveToNext();
					}
					
					// The offline toast appears only for a failed, non-generic load with no
					// connection and some stored locations.
					if (result == null && !haveNet
							&& !genericLoadStatus
							&& location_cursor.getCount() > 0) {
						showOfflineToast();
					}

					if (genericLoadStatus && haveNet) {
						offlineBody.setVisibility(View.GONE);
					}
					Utils.manageCursor(location_cursor);
				} else {
					displayLocationDetail();
				}
				
				// If more than one location then displays the
				// menu to change location
				if(mDatabaseHelper.rowCounterMethod("app_locations", null, "") > 1) {
					if(changeClubLayout != null) {
						changeClubLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if(changeClubLayout != null) {
						changeClubLayout.setVisibility(View.GONE);
					}				
				}				

				locationDetailPBar.setVisibility(View.GONE);
				locationDetailLayout.setVisibility(View.VISIBLE);

				dismissProgressDialog(mProgressDialog);
				// Clearing the flag re-enables the day rows and the change-location control.
				isDataLoading = false;
				// With still no default, no data and no connection, the screen explains that no
				// location could be chosen.
				if(Utils.isEmpty(default_location)
						&& result == null
						&& !haveNetConnection()) {
					showOfflineToastForDefaultLocation();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				// On failure the detail is still revealed and loading cleared, so the screen does
				// not stay stuck behind the spinner.
				locationDetailLayout.setVisibility(View.VISIBLE);
				locationDetailPBar.setVisibility(View.GONE);
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
				handleExceptions(offlineBody, pBarLayout, "nonet");
			}

		}

		@Override
		public String setupRequest() {
			// Appends the current GPS position and a cap of 100 rows, giving for example
			// "...&lat=45.1&lng=9.2&limit=100".
			return getBaseUrl("getlocations") + "&lat=" + gps.getLatitude()
					+ "&lng=" + gps.getLongitude() + "&limit=" + 100;
		}
	}

}
