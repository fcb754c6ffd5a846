/*
 * Shows the courses offered at one club location, under a header that describes that location.
 * Every load runs as a chain: a locations request is parsed and written to the local database, the
 * header is drawn from the stored row for the chosen location, and only then does a courses
 * request for that location id run. Course rows go into a list adapter and the database, and with
 * no connection the rows cached for the location are shown instead. Scrolling to the end fetches
 * the next page from nextDataUrl. Inherited flags (genericLoad, ptrTriggered, loadMore,
 * isDataLoading, haveNet) decide whether a result replaces the list, is appended to it, or is
 * skipped.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mkh.customdialogs.CustomProgressDialog;

import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List screen whose header shows the current location and whose rows are that location's courses.
 * A static reference to the latest instance lets other screens reach it.
 */
public final class CoursesListActivity extends ZenteTixListActivity {

	/**
	 * Non-null only while the change-location popup is open. changeClubListener checks it so that
	 * a second popup cannot open, and onDismiss clears it.
	 */
	private ChangeLocationPopup popup;
	/**
	 * uniqueid of the location whose courses are listed, sent as location_id. It comes from the
	 * preference, from the "Id" extra for an internal link, or from the stored row flagged as
	 * default.
	 */
	private String default_location;
	/**
	 * Each task is kept so that starting a new one can cancel the one still running. Paging uses
	 * its own loadMoreTask, so a page request does not cancel the main courses load.
	 */
	private LocationsRestAsyncTask locationsTask;
	private CoursesRestAsyncTask coursesTask, loadMoreTask;
	private LinearLayout changeClubLayout;
	private TextView tvTitle, tvSubtitle, tvCity;
	private AwesomeTextView cityIcon;
	private LinearLayout locationDetailLayout;
	private LinearLayout locationDetailPBar;
	private SpinnerView pBarOnLocationDetail;
	private CourseSelectionArrayAdapter courseArrayAdapter;
	/**
	 * When true, the change-club control is never wired up, and a retry reloads only the courses.
	 */
	private boolean isInternalLink;
	private LogoutTask taskLogout;	
	/**
	 * Set by every onCreate and returned by getCoursesListActivity; nothing shown here clears it.
	 */
	private static CoursesListActivity instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		try {
			// The saved preference is read first, so an internal link's "Id" extra can override
			// it.
			default_location = mAppPreference.getString("default_location_id");
			// An internal link opens the list for the location given in the extras
			isInternalLink = in.getBooleanExtra("isInternalLink", false);
			if (isInternalLink)
				default_location = in.getStringExtra("Id");
			// Must exist before onCreateContentView, because that starts a LocationsRestAsyncTask
			// whose setupRequest reads the GPS latitude and longitude straight away.
			gps = new GPSTracker(getActivity());
			onCreateContentView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Reloads the locations and courses without recreating the activity
	public void reloadForSelectedClub() {
		
		// Both tasks read haveNet in doInBackground to choose between the network path and the
		// offline path, so it is refreshed before each run.
		if (haveNetConnection()) {
			haveNet = true;
		} else {
			haveNet = false;
		}

		// Marks a full reload. The courses result then replaces the adapter rather than being
		// appended to it.
		genericLoad = true;
		ptrTriggered = false;
		if (offlineBody != null) {
			offlineBody.setVisibility(View.GONE);
		}
		if (pBarLayout != null) {
			showPBar();
		}
		// Re-reads the saved location so the reload requests courses for the current choice.
		default_location = mAppPreference.getString("default_location_id");
		if (locationsTask != null)
			locationsTask.cancel(true);
		// The constructor argument is not stored; later steps read the activity's genericLoad
		// field. The courses request starts from this task's onPrePostExecute.
		locationsTask = new LocationsRestAsyncTask(false);
		locationsTask.run(locationsTask.setupRequest());
	}

	@Override
	public void onCreateContentView() {
		try {

			// Initialize row layout
			row = getRowLayout();

			// Customize the header
			if (isFromDashBoard && mBackButton != null) {
				// The back button is shown and wired only when the screen was opened from the
				// dashboard.
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
				if (isFromDashBoard)
					mBackButton.setIcon("f053");
			}

			// The custom background image is loaded only if the setting exists.
			if (SettingsManager.getInstance().containsKey("app_custom_booking_activities_bg"))
				bgContainer.loadImage(SettingsManager.getInstance().get("app_custom_booking_activities_bg"), true, null);
			tvRetry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If we have internet I fire a task to load data
					if (haveNetConnection()) {
						haveNet = true;
						genericLoad = true;
						ptrTriggered = false;
						if (offlineBody != null) {
							offlineBody.setVisibility(View.GONE);
						}
						if (pBarLayout != null) {
							showPBar();
						}
						// For an internal link, a retry redraws the header from cached
						// locations and reloads the courses. It does not fetch the locations again.
						if (isInternalLink) {
							// Redraws the header from the stored locations. If none are stored, it
							// shows the no-default-location toast instead.
							displayLocationDetail();
							if (coursesTask != null)
								coursesTask.cancel(true);
							coursesTask = new CoursesRestAsyncTask(SettingsManager.getInstance().get("userid"), false);
							coursesTask.run(coursesTask.setupRequest());
						} else {
							if (locationsTask != null)
								locationsTask.cancel(true);
							// Outside an internal link, a retry restarts the full chain, locations
							// first.
							locationsTask = new LocationsRestAsyncTask(genericLoad);
							locationsTask.run(locationsTask.setupRequest());
						}
					} else {
						// Offline, only the flag changes and the offline view stays up.
						haveNet = false;
					}
				}
			});
					
			setTableHeaderTitle("activities");

			// Font sizes default to 16, 14 and 9, and a setting overrides them with a float
			// string. A value that is not a number throws NumberFormatException, which the outer
			// catch handles, skipping the rest of the setup and the first load.
			float title_font_size = 16;
			if (SettingsManager.getInstance().containsKey("app_std_title_box_size"))
				title_font_size = Float.parseFloat(SettingsManager.getInstance().get("app_std_title_box_size"));
			
			float subtitle_font_size = 14;
			if (SettingsManager.getInstance().containsKey("app_std_subtitle_box_size"))
				subtitle_font_size = Float.parseFloat(SettingsManager.getInstance().get("app_std_subtitle_box_size"));
			
			float label_font_size = 9f;
			if (SettingsManager.getInstance().containsKey("app_std_label_box_size"))
				label_font_size = Float.parseFloat(SettingsManager.getInstance().get("app_std_label_box_size"));
			
			// The setting is a fraction that is scaled to a 0–255 alpha, for example "0.8" × 255 =
			// 204.
			int alpha = Math.round(Float.parseFloat(SettingsManager.getInstance().get("app_std_box_bg_alpha")) * 255);
			
			// A colour setting of "clear", in any case, means transparent; any other value goes
			// through ColorParser.
			int locationDetailBgColor = SettingsManager.getInstance().get("app_std_booking_choose_location_view_bg").equalsIgnoreCase("clear") ? Color.TRANSPARENT : ColorParser
					.parseColor(SettingsManager.getInstance().get("app_std_booking_choose_location_view_bg"));
			
			int locationDetailOnPressBgColor = SettingsManager.getInstance().get("app_std_booking_choose_location_view_bg_onpress").equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: ColorParser.parseColor(SettingsManager.getInstance()
							.get("app_std_booking_choose_location_view_bg_onpress"));

			int locationDetailTitleColor = SettingsManager.getInstance().get("app_std_booking_choose_location_title_color").equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: ColorParser.parseColor(SettingsManager.getInstance().get("app_std_booking_choose_location_title_color"));

			int locationDetailSubTitleColor = SettingsManager.getInstance().get("app_std_booking_choose_location_subtitle_color").equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: ColorParser.parseColor(SettingsManager.getInstance()
							.get("app_std_booking_choose_location_subtitle_color"));
			
			int title_color = SettingsManager.getInstance().get("app_std_title_color").equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: ColorParser.parseColor(SettingsManager.getInstance().get("app_std_title_color"));

			// Initialize header
			View placeDetailView = mLayoutInflater.inflate(R.layout.booking_day_selection_view_layout2, null);
			
			try {
				// The header is added as not selectable, so tapping it does not fire the
				// item-click listener.
				mListView.addHeaderView(placeDetailView, null, false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			locationDetailPBar = (LinearLayout)findViewById(R.id.progressBar);
			pBarOnLocationDetail = (SpinnerView)findViewById(R.id.pBarOnLocation);
			pBarOnLocationDetail.setIconColor(title_color);
			TextView tvLoadingLocation = (TextView)findViewById(R.id.idLocationLoad);
			tvLoadingLocation.setText(getString(R.string.location_loading_text));
			locationDetailLayout = (LinearLayout) findViewById(R.id.display_location_detail);
			
			// The loading row shows and the detail block stays hidden until a location has been
			// drawn into it.
			locationDetailPBar.setVisibility(View.VISIBLE);
			
			locationDetailLayout.setVisibility(View.GONE);
			// The same background drawable is used for the loading row and the detail block, so
			// swapping between them does not change the background.
			GradientDrawable locationDetailBg = CustomGradientDrawable.getShapedDrawable(0, locationDetailBgColor, locationDetailBgColor, alpha, alpha, 0, null);
			locationDetailLayout.setBackgroundDrawable(locationDetailBg);
			locationDetailPBar.setBackgroundDrawable(locationDetailBg);
			RelativeLayout placeDetailContainer = (RelativeLayout) findViewById(R.id.placeDetail);
			
			LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) placeDetailContainer.getLayoutParams();
			
			// Margins in pixels
			mainLayoutParams.setMargins(10, 5, 0, 5);
			placeDetailContainer.setLayoutParams(mainLayoutParams);
			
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

			// For an internal link, changeClubLayout stays null, which the locations task checks
			// before changing its visibility.
			if (!isInternalLink) {
				changeClubLayout = (LinearLayout) placeDetailContainer.findViewById(R.id.changePlace);

				View bar = placeDetailContainer.findViewById(R.id.bar);
				bar.setBackgroundColor(Color.GRAY);

				AwesomeTextView iconClub = (AwesomeTextView) placeDetailContainer.findViewById(R.id.tvIconMarker);
				iconClub.setIcon(SettingsManager.getInstance().get("icon_marker_location"));
				iconClub.setIconColor(locationDetailTitleColor);
				iconClub.setIconSize(18);
				TextView tvChangeClub = (TextView) placeDetailContainer.findViewById(R.id.tvChangeClub);
				tvChangeClub.setText(getString(R.string.choose) + "\n" + getString(R.string.club));
				tvChangeClub.setTextSize(subtitle_font_size);
				tvChangeClub.setTextColor(locationDetailTitleColor);

				// StateListDrawable uses the first state that matches, so the pressed state must
				// come first. The empty set matches every state and is the transparent fallback.
				GradientDrawable gdPressed = CustomGradientDrawable.getShapedDrawable(0, locationDetailOnPressBgColor, locationDetailOnPressBgColor, alpha, alpha, 0, "round_right");
				StateListDrawable stateList = new StateListDrawable();
				stateList.addState(new int[] { android.R.attr.state_pressed }, gdPressed);
				stateList.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
				changeClubLayout.setBackgroundDrawable(stateList);
				changeClubLayout.setOnClickListener(changeClubListener);
			}

			// On Pull listener
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					resetParams();
					if (locationsTask != null)
						locationsTask.cancel(true);
					locationsTask = new LocationsRestAsyncTask(genericLoad);
					locationsTask.run(locationsTask.setupRequest());
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					try {
						// Rows are resolved by their id rather than their position, so the header
						// row does not shift the lookup. A row with no uniqueid opens nothing.
						final int iid = NumberUtils.safeLongToInt(id);
						final String uniqueID = getUniqueId(iid);
						if (StringUtils.isNotEmpty(uniqueID)) {
							Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
							intent.putExtra("uniqueid", uniqueID);
							intent.putExtra("full_detail", true);
							intent.putExtra("defaultLocation", default_location);
							intent.putExtra("adMap", adMap);
							startActivity(intent);
							// An interstitial ad is requested after the detail screen starts, only
							// when the third ad flag is set and an ad manager exists.
							if (adBools[2] && (mManager != null))
								mManager.requestAdAndShow(2000L);
						}
					} catch (ItemNotFoundException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
					}
				}
			});

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					// Hide the footer when every item is visible
					if (visibleItemCount == totalItemCount) {
						tableFooter.setVisibility(View.GONE);
					}
					// True once the last row is on screen. For example, first 5, visible 6, total
					// 11 gives 12 > 11, so it is true; first 4 gives 11 > 11, so it is false.
					boolean loadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount;
					// Load more only while scrolling and when no load is running
					if (loadMore && !isDataLoading && mCurrentScrollState != SCROLL_STATE_IDLE) {
						// Clearing genericLoad makes onPrePostExecute append the page instead of
						// replacing the list.
						genericLoad = false;
						// Load more data
						try {
							// This is the activity's loadMore field, set by parsing when a page
							// had more than 9 rows and a next URL, not the local variable above.
							if (CoursesListActivity.this.loadMore && haveNetConnection()) {
								haveNet = true;
								try {
									Calendar cal = Calendar.getInstance(Utils.getLocale(getActivity()));
									tvFooterDate.setText(TimeDateUtils.formatDayMonthTime(cal.getTime()));
									// "EOF" in nextDataUrl means there are no more pages.
									if (Utils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
										// Execute the task
										isDataLoading = true;
										if (loadMoreTask != null)
											loadMoreTask.cancel(true);
										loadMoreTask = new CoursesRestAsyncTask(SettingsManager.getInstance().get("userid"), genericLoad);
										// A page is fetched from the server-supplied next URL, not
										// from setupRequest.
										loadMoreTask.run(nextDataUrl);
									}
									tableFooter.setVisibility(View.VISIBLE);
								} catch (RejectedExecutionException e) {
									CoursesListActivity.this.tableFooter.setVisibility(View.GONE);
								} catch (Exception e) {
									CoursesListActivity.this.tableFooter.setVisibility(View.GONE);
								}
							} else {
								haveNet = false;
								CoursesListActivity.this.tableFooter.setVisibility(View.GONE);
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
							CoursesListActivity.this.tableFooter.setVisibility(View.GONE);
						}

					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Saves the scroll state for the check in onScroll.
					mCurrentScrollState = scrollState;
				}
			});

			// First load: any earlier task is cancelled, then the chain starts with a full
			// (generic) load.
			genericLoad = true;
			ptrTriggered = false;
			if (locationsTask != null)
				locationsTask.cancel(true);
			if (coursesTask != null)
				coursesTask.cancel(true);
			if (loadMoreTask != null)
				loadMoreTask.cancel(true);
			locationsTask = new LocationsRestAsyncTask(genericLoad);
			locationsTask.run(locationsTask.setupRequest());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the location chooser only when nothing is loading, no popup is open, the activity
	 * exists, and more than one location is stored.
	 */
	private View.OnClickListener changeClubListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If there data is loading or the popup is already opened do
			// nothing, otherwise open the popup
			if (!isDataLoading && (popup == null) && (getActivity() != null) && (mDatabaseHelper.rowCounterMethod("app_locations", null, "") > 1))
				showPopup(CoursesListActivity.this);
		}
	};

	@Override
	public void resetParams() {
		// ptrTriggered makes the next courses result replace the adapter, and lets offlineListView
		// show the offline toast.
		ptrTriggered = true;
		genericLoad = false;
		loadMore = false;
		// Reset course data adapter
		if (courseArrayAdapter != null && haveNetConnection()) {
			haveNet = true;
			courseArrayAdapter.clear();
			
			courseArrayAdapter = null;
		}else{
			haveNet = haveNetConnection();
		}
		removePushExtras();
		// Clearing the next URL stops a page from before the refresh from being requested.
		nextDataUrl = "";
	}

	@Override
	public void offlineListView() {
		
		haveNet = false;
		// Cached courses for the current location come from the database. The cursor is converted
		// twice, so mOfflineDataSet and the adapter get separate lists.
		Cursor c = mDatabaseHelper.getCoursesByLocation(default_location);
		if (c.getCount() > 0) {
			offlineBody.setVisibility(View.GONE);
			mOfflineDataSet = converter(c);
			courseArrayAdapter = new CourseSelectionArrayAdapter(getActivity(), row, converter(c));
			mListView.setAdapter(courseArrayAdapter);
			// The footer is removed only when it is hidden and no further page is expected. A
			// failed removal is ignored.
			if (tableFooter.getVisibility() == View.GONE && loadMore == false) {
				try{
					mListView.removeFooterView(tableFooter);
				}catch(Exception e){
					
				}
			}
			mListView.setVisibility(View.VISIBLE);
			// The offline toast appears only when a pull started this load.
			if (ptrTriggered)
				showOfflineToast();
		} else {
			// With nothing cached, the list is shown (empty) and the offline body is hidden.
			mListView.setVisibility(View.VISIBLE);
			offlineBody.setVisibility(View.GONE);
		}
		dismissPBar();
		Utils.manageCursor(c);
		// Stops the pull-to-refresh animation in both branches.
		mPullRefreshListView.onRefreshComplete();
	}
	
	private void showPopup(CoursesListActivity ctx) {
		if (ctx != null) {
			Cursor location_cursor = mDatabaseHelper.getLocations();
			// Locations are converted before the cursor is handed to manageCursor, so the popup
			// gets its own list.
			popup = new ChangeLocationPopup(ctx, converter(location_cursor));
			Utils.manageCursor(location_cursor);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Every dismissal reloads locations and courses for the saved location. It
					// then asks the other screens to reload, and clears popup so the chooser can
					// open again.
					default_location = mAppPreference.getString("default_location_id");
					if (locationsTask != null)
						locationsTask.cancel(true);
					locationsTask = new LocationsRestAsyncTask(false);
					locationsTask.run(locationsTask.setupRequest());
					new Logout().onLogout();
					popup = null;
				}
			});
			popup.show();
		}
	}
	
	/**
	 * Walks the top-level keys. Each "data" element becomes a map of its keys to string values,
	 * "next" sets nextDataUrl, and "deleted" ids go into mDeleteSet. The "deleted" check reads
	 * loadMore before the update below, so it uses the previous page's flag. Any exception returns
	 * null.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseLocationJSON(String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			JSONObject jObject = new JSONObject(json);
			Iterator<String> keys = jObject.keys();
			while (keys.hasNext()) {
				String currentKey = keys.next();
				if (currentKey.equals("data")) {
					JSONArray mJSONData = jObject.getJSONArray("data");
					for (int i = 0; i < (mJSONData.length()); i++) {
						JSONObject innerJObject = mJSONData.getJSONObject(i);
						Iterator<String> innerKeys = innerJObject.keys();
						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
						while (innerKeys.hasNext()) {
							String currentInnerKey = innerKeys.next();
							dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
						}
						// Add single place (hashMap) to List
						mDataSetJSON.add(dataMap);
					}
				} else if (currentKey.equals("next")) {
					nextDataUrl = (jObject.get("next").toString());
				} else if (!loadMore && currentKey.equals("deleted")) {
					JSONArray mJSONDelete = jObject.getJSONArray("deleted");
					for (int d = 0; d < (mJSONDelete.length()); d++) {
						String innerItem = mJSONDelete.optString(d);
						mDeleteSet.add(innerItem);
					}
				}
			}
			// Sets paging state. For example, 10 rows with a non-EOF next URL sets loadMore; 9
			// rows, or a next URL of "EOF", clears it.
			sizeLimit = mDataSetJSON.size();
			if ((sizeLimit > 9) && (Utils.isNotEmpty(nextDataUrl)) && (!nextDataUrl.equalsIgnoreCase("EOF"))) {
				loadMore = true;
				ptrTriggered = false;
			} else {
				loadMore = false;
			}
			return mDataSetJSON;
		} catch (Exception e) {
			try {
				e.printStackTrace();
				return null;
			} catch (Exception e1) {
				return null;
			}
		}
	}

	/**
	 * No-op; the list is filled in CoursesRestAsyncTask.onPrePostExecute.
	 */
	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
	}

	@Override
	public void setVariablesForDataSets() {
	}

	@Override
	public int getRowLayout() {
		return R.layout.courses_list_row;
	}

	/**
	 * Cancels the courses, page and logout tasks before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if (coursesTask != null)
			coursesTask.cancel(true);
		if (loadMoreTask != null)
			loadMoreTask.cancel(true);	
		if (taskLogout != null)
			taskLogout.cancel(true);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the Flurry session that onStart registers.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

	private class CoursesRestAsyncTask extends AsyncTask {

		private CustomProgressDialog mPDialog;

		/**
		 * Neither userId nor genericLoad is kept, and mPDialog stays null with this constructor.
		 */
		CoursesRestAsyncTask(String userId, boolean genericLoad) {
			super(getActivity(), false);
		}

		CoursesRestAsyncTask(String userId, CustomProgressDialog dialog) {
			super(getActivity(), dialog);
			mPDialog = dialog;
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " + urls[0]);
			if (haveNet) {
				// The response is fetched and parsed on the background thread. The list update is
				// posted to the UI thread, while the rows are written to app_courses and the ids
				// in mDeleteSet are deleted.
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mCourseDataSet = parseJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog(mProgressDialog);
						onPrePostExecute(mCourseDataSet);
					}
				});
				mDatabaseHelper.createOrUpdate(mCourseDataSet, null, "app_courses", "no");
				mDatabaseHelper.deleteData(mDeleteSet, "app_courses");
			} else {
				// Offline, the cached rows for the location are shown instead.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						offlineListView();
						dismissProgressDialog(mProgressDialog);
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
			dismissProgressDialog(mProgressDialog);
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {
				if (result != null) {
					// A pull or a full load discards the old adapter, so a fresh one is built from
					// the result.
					if (ptrTriggered || genericLoad) {
						if (courseArrayAdapter != null) {
							courseArrayAdapter.clear();
							courseArrayAdapter = null;
						}
					}
					if (courseArrayAdapter == null) {
						courseArrayAdapter = new CourseSelectionArrayAdapter(getActivity(), row, result);
					} else {
						// If an adapter is kept, the rows are appended only while loadMore is set.
						if (loadMore) {
							for (ConcurrentHashMap<String, String> item : result) {
								courseArrayAdapter.add(item);
							}
						}
					}
					if (genericLoad)
						offlineBody.setVisibility(View.GONE);
					mListView.setAdapter(courseArrayAdapter);
					if (loadMore)
						mListView.setSelection(courseArrayAdapter.getCount() - (sizeLimit - 1));
					// On the last page, the list jumps to the final row.
					if (nextDataUrl.equalsIgnoreCase("EOF"))
						mListView.setSelection(courseArrayAdapter.getCount() - 1);
					if (!loadMore) {
						tableFooter.setVisibility(View.GONE);
						if (genericLoad)
							mListView.setSelection(0);
					}
				} else {
					// A null result (a failed parse) falls back to the cached offline rows.
					offlineListView();
				}
				dismissProgressDialog(mProgressDialog);
				mPullRefreshListView.onRefreshComplete();
				dismissPBar();
				
				// Once the footer is hidden and no more pages are expected, it is detached from
				// the list. Any exception is ignored.
				if(tableFooter.getVisibility() == View.GONE && loadMore == false){
					try{
						mListView.removeFooterView(tableFooter);
					}
					catch(Exception e){
						
					}
					
				}
				
				mListView.setVisibility(View.VISIBLE);
				
				// The returned count is not used.
				mDatabaseHelper.rowCounterMethod("app_locations", null, "");
			} catch (Exception e) {
				e.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}
			// Cleared on every path, which allows onScroll to request the next page.
			isDataLoading = false;
		}

		@Override
		public String setupRequest() {
			// The courses URL is the getcourses base URL with location_id set to default_location.
			StringBuilder urlRequest = new StringBuilder(String.valueOf(getBaseUrl("getcourses"))).append("&location_id=").append(default_location);
			return urlRequest.toString();
		}
	}

	private class LocationsRestAsyncTask extends AsyncTask {

		LocationsRestAsyncTask(boolean genericLoad) {
			super(getActivity(), false);
		}

		@Override
		protected Void doInBackground(String... urls) {
			Log("URL CALLED: " + urls[0]);
			try {
				if (haveNet) {
					// The locations are stored before the UI step is posted, so the database reads
					// in onPrePostExecute see the fresh rows.
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseLocationJSON(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
					mDatabaseHelper.createOrUpdate(mDataSet, null, "app_locations", "NO");
					mDatabaseHelper.deleteData(mDeleteSet, "app_locations");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPrePostExecute(mDataSet);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Offline, the no-network view is shown and the courses request is
							// never started.
							handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {

				// With no saved location, the stored rows are scanned for default_location equal
				// to "1". That row's uniqueid is saved and its details are drawn into the header;
				// if several rows match, the last one wins.
				if (Utils.isEmpty(default_location)) {
					Cursor location_cursor = mDatabaseHelper.getLocations();
					location_cursor.moveToFirst();
					while (location_cursor.isAfterLast() == false) {
						if (location_cursor.getString(location_cursor.getColumnIndex("default_location")).equals("1")) {
							mAppPreference.putString("default_location_id", location_cursor.getString(location_cursor.getColumnIndex("uniqueid")));
							default_location = location_cursor.getString(location_cursor.getColumnIndex("uniqueid"));
							String placeName = location_cursor.getString(location_cursor.getColumnIndex("name"));
							String placeAddress = Utils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address")));
							String cityName = location_cursor.getString(location_cursor.getColumnIndex("city"));
							tvTitle.setText(placeName);
							tvSubtitle.setText(WordUtils.capitalize(placeAddress));
							if (StringUtils.isNotEmpty(cityName)) {
								cityIcon.setIconByKey("icon_marker_location");
								tvCity.setText(WordUtils.capitalize(cityName));
								cityIcon.setVisibility(View.VISIBLE);
								tvCity.setVisibility(View.VISIBLE);
							} else {
								cityIcon.setVisibility(View.INVISIBLE);
								tvCity.setVisibility(View.INVISIBLE);
							}
							locationDetailLayout.setVisibility(View.VISIBLE);
							locationDetailPBar.setVisibility(View.GONE);
						}
						location_cursor.moveToNext();
					}
					if (result == null && !haveNet && !genericLoad && (location_cursor.getCount() > 0)) {
						showOfflineToast();
					}
					if (genericLoad && haveNet)
						offlineBody.setVisibility(View.GONE);
					Utils.manageCursor(location_cursor);
				} else {
					displayLocationDetail();
				}
				// The change-club control shows only when there is more than one stored location
				// to choose between.
				if (mDatabaseHelper.rowCounterMethod("app_locations", null, "") > 1) {
					if (changeClubLayout != null)
						changeClubLayout.setVisibility(View.VISIBLE);
				} else {
					if (changeClubLayout != null)
						changeClubLayout.setVisibility(View.GONE);
				}

				// Dismiss pBar
				locationDetailPBar.setVisibility(View.GONE);

				// Display place Detail
				locationDetailLayout.setVisibility(View.VISIBLE);

				dismissProgressDialog(mProgressDialog);
				isDataLoading = false;

				// Handle exceptions
				if (Utils.isEmpty(default_location) && result == null && !haveNet) {
					showOfflineToastForDefaultLocation();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressDialog(mProgressDialog);
			}
			// Initialize coursesTask and run it
			dismissProgressDialog(mProgressDialog);
			coursesTask = new CoursesRestAsyncTask(SettingsManager.getInstance().get("userid"), false);
			coursesTask.run(coursesTask.setupRequest());
			isDataLoading = false;
		}

		@Override
		public String setupRequest() {
			// Locations are requested near the GPS position, at most 300 of them.
			StringBuilder urlRequest = new StringBuilder(String.valueOf(getBaseUrl("getlocations"))).append("&lat=").append(gps.getLatitude()).append("&lng=").append(gps.getLongitude()).append("&limit=300");
			return urlRequest.toString();
		}
	}

	/**
	 * Draws the header from the stored row whose uniqueid equals default_location. If no row
	 * matches, the header text is left unchanged but the detail block is still shown.
	 */
	private void displayLocationDetail() {
		Cursor location_cursor = mDatabaseHelper.getLocations();
		location_cursor.moveToFirst();
		if(location_cursor.getCount() > 0){
			while (location_cursor.isAfterLast() == false) {
				if (location_cursor.getString(location_cursor.getColumnIndex("uniqueid")).equals(default_location)) {
					tvTitle.setText(location_cursor.getString(location_cursor.getColumnIndex("name")));
					String placeAddress = Utils.capitalizeFirstLetters(location_cursor.getString(location_cursor.getColumnIndex("address")));
					tvSubtitle.setText(WordUtils.capitalize(placeAddress));
					String cityName = location_cursor.getString(location_cursor.getColumnIndex("city"));
					if (StringUtils.isNotEmpty(cityName)) {
						cityIcon.setIconByKey("icon_marker_location");
						tvCity.setText(WordUtils.capitalize(cityName));
						cityIcon.setVisibility(View.VISIBLE);
						tvCity.setVisibility(View.VISIBLE);
					} else {
						cityIcon.setVisibility(View.INVISIBLE);
						tvCity.setVisibility(View.INVISIBLE);
					}
				}
				locationDetailPBar.setVisibility(View.GONE);
				locationDetailLayout.setVisibility(View.VISIBLE);
				location_cursor.moveToNext();
			}
		}else{
			// No stored locations at all triggers the no-default-location toast.
			showOfflineToastForDefaultLocation();
		}
		Utils.manageCursor(location_cursor);
	}
	
	/**
	 * Asks the booking-day and locations-home screens, each only if its static instance is set, to
	 * reload for the selected club.
	 */
	private class Logout implements LogoutListener{

		@Override
		public void onLogout() {
			if(BookingDaySelectionActivity.getBookingDaySelectionActivity() != null)
				BookingDaySelectionActivity.getBookingDaySelectionActivity().reloadForSelectedClub();
			if(LocationsHomeActivity.getLocationsHomeActivity() != null)
				LocationsHomeActivity.getLocationsHomeActivity().reloadForSelectedClub();
			
		}
	}
	
	private interface LogoutListener{
		void onLogout();
	}
	
	/**
	 * Runs only with a connection, cancelling any earlier logout request first.
	 */
	private void executeInforyouLogout() {
		if (haveNetConnection()) {
			if (taskLogout != null)
				taskLogout.cancel(true);
			taskLogout = new LogoutTask(mContext, true);
			taskLogout.run("http://api.example/auth/doin4ulogout.php?");
		}
	}

	/* *************** LOGOUT TASK ***************** */

	private class LogoutTask extends AsyncTask {
		/**
		 * genericLoad is ignored; true is always passed to the base task.
		 */
		public LogoutTask(Context context, boolean genericLoad) {
			super(context, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// The response is parsed on the background thread; only a success code posts the
			// credential reset to the UI thread.
			parseJson(queryRESTurl(activity, urls[0], offlineBody, pBarLayout));
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
		}

		@Override
		public String setupRequest() {
			// Not used by executeInforyouLogout, which passes its own URL to run.
			return getBaseUrl("authin4u");
		}

		private void parseJson(String json) {
			try {
				JSONObject jObject = new JSONObject(json);
				Iterator<String> keys = jObject.keys();
				while (keys.hasNext()) {
					String currentKey = keys.next();
					// Only the "code" key is acted on, and only when it equals the success code.
					// The "message" branch does nothing.
					if (currentKey.equalsIgnoreCase("code")) {
						if (jObject.optInt(currentKey) == IV2JSONKeys.SUCCESS_CODE) {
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
	
	
	/**
	 * Blanks the stored username and password, then clears the session flags.
	 */
	private void logoutFromInforYou() {
		if (mAppPreference != null) {
			mAppPreference.putString("inforu_username", "");
			mAppPreference.putString("inforu_passwrod", "");
			resetSession();
		}
	}
	
	/**
	 * Clears both auth status preferences; with no preference store, nothing happens.
	 */
	private void resetSession() {
		if (mAppPreference != null) {
			mAppPreference.putString("auth_success", "");
			mAppPreference.putString("in4u_login_status", "");
		}
	}
	
	/**
	 * Returns the most recently created instance, or null before the first onCreate.
	 */
	public static CoursesListActivity getCoursesListActivity() {
		return instance;
	}


}
