/*
 * Shows one weekday's activities for a location as a sectioned, pull-to-refresh list. The data
 * comes from a REST planner request and is kept in SQLite for offline use. onCreateView reads the
 * arguments, styles the list from IPConstants.app_settings and starts BookingRestAsyncTask. That
 * task builds the URL, parses the JSON with parseBookingJSON, merges each row's booking fields
 * into its data row with mergeData, and passes the rows to populateListView on the UI thread. If
 * there is no network or the fetch fails, offlineListView rebuilds the list from stored rows.
 * Rules from the response fill systemRulesData, which can lock booking during a pause window;
 * tapping a row opens BookingDetailActivity.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BookingListFragment extends GenericFragment implements IList, ISectionedList {
	private MarqueeTextView tvHeaderTitle;
	private BookingRestAsyncTask mBookingTask;
	private AppPreference mAppPreference;
	private Context mContext;
	private String title;
	private ListView mListView;
	private TextView mPBarTextView;
	/**
	 * Rows shown by the adapter. It is rebuilt on each populateListView call and holds only rows
	 * that carry an "hour" key.
	 */
	private CopyOnWriteArrayList<SectionListItem> mActivitiesArray;
	private int selectedDay;
	private int dayPosition;
	private String default_location;
	/**
	 * Replaced by the session map when no token arrives in the arguments; only its token entry is
	 * read.
	 */
	private HashMap<String, String> loginMap = new HashMap<String, String>(5);
	/**
	 * Rule maps from the last parsed response. parseBookingJSON replaces the list on each parse,
	 * and populateListView reads entry 0 to decide whether booking is paused.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> systemRulesData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	private AlertView systemAlertView;
	private AlertView inForYouAlertView;
	/**
	 * Set by showAlertMessage when the current time is inside a rule window, and passed to
	 * BookingArrayAdapter. resetParams and populateListView clear it again.
	 */
	protected boolean isSystemLocked;
	/**
	 * Set true on the UI thread once online rows are handed to onPrePostExecute, and reset to
	 * false at the end of that method.
	 */
	boolean haveData = false;
	protected Bundle mSavedInstance;
	private String token;
	/**
	 * Adapter built by populateListView. Callers attach it to mListView afterwards, so the build
	 * must run first.
	 */
	private SectionedListAdapter sectionAdapter;

	/**
	 * Packs the five values into the arguments bundle; onCreateView reads them back under the same
	 * keys, so the keys must stay in step.
	 */
	public static BookingListFragment newInstance(String default_location, String title, int selectedDay, int dayPosition, String token) {
		BookingListFragment pageFragment = new BookingListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("location", default_location);
		bundle.putString("title", title);
		bundle.putInt("selectedDay", selectedDay);
		bundle.putInt("dayPosition", dayPosition);
		bundle.putString(UserData.KEY_TOKEN, token);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	/**
	 * True when a non-empty "skip_login" preference is stored, meaning the user passed over the
	 * InForYou login.
	 */
	private boolean isSkippedInForYouLogin() {
		String skip_login = AppPreference.getInstance(mContext).getString("skip_login");
		return Utils.isNotEmpty(skip_login);
	}

	/**
	 * True when a non-empty "auth_success" preference exists; getIn4UToken reads the same value
	 * for the request URL.
	 */
	private boolean isAuthenticatedInForYouLogin() {
		return Utils.isNotEmpty(getIn4UToken());
	}

	private String getIn4UToken() {
		return AppPreference.getInstance(mContext).getString("auth_success");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mSavedInstance = savedInstanceState;
		mLayoutInflater = inflater;
		mContext = mLayoutInflater.getContext();
		View layout = mLayoutInflater.inflate(R.layout.booking_list_view_layout, container, false);

		// Arguments are read on every view creation, so a recreated view gets the same location,
		// day and token.
		default_location = getArguments().getString("location");
		title = getArguments().getString("title");
		selectedDay = getArguments().getInt("selectedDay");
		dayPosition = getArguments().getInt("dayPosition");
		token = getArguments().getString(UserData.KEY_TOKEN);

		mAppPreference = AppPreference.getInstance(mContext);
		// With no token argument, the token comes from the session map, but only when that map
		// holds more than one entry.
		if (Utils.isEmpty(token)) {
			loginMap = SessionProvider.sessionManager(mContext);
			if (loginMap.size() > 1) {
				token = loginMap.get(UserData.KEY_TOKEN);
			}
		}
		mDatabaseHelper = SQLiteHelper.getInstance(mActivity);
		if (haveNetConnection()) {
			haveNet = true;
		} else {
			haveNet = false;
		}
		pBarLayout = (LinearLayout) layout.findViewById(R.id.pBar_layout);
		// The progress bar is shown only when a request will be made; without network the offline
		// list is built directly further down.
		if (haveNet) {
			pBarLayout.setGravity(Gravity.CENTER);
			showPBar();
			mPBarTextView = (TextView) pBarLayout.findViewById(R.id.pBar_text);
			mPBarTextView = CustomProgressBar.setCustomCentertedPBarText(mPBarTextView, mActivity);
			pBarLayout = (LinearLayout) CustomProgressBar.setBg(pBarLayout);
		}
		MemCacheableImageView bgContainer = (MemCacheableImageView) layout.findViewById(R.id.background_container);
		// A booking-specific background image takes priority; otherwise the app's main background
		// is used.
		if (IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")) {
			bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);
		} else {
			bgContainer.loadImage(IPConstants.app_settings.get("main_bg"), true, null);
		}
		bgContainer.setScaleType(SCALE_CENTER_CROP);

		mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A pull cancels any running task before resetParams marks a new load as in
				// progress and a fresh task is started. Without the cancel, two tasks could post
				// results to the same list.
				try {
					String label = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					genericLoad = true;
					if (mBookingTask != null) {
						mBookingTask.cancel(true);
						mBookingTask = null;
					}
					resetParams();
					mBookingTask = new BookingRestAsyncTask(genericLoad);
					mBookingTask.run(mBookingTask.setupRequest());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setHeaderDividersEnabled(false);
		mListView.setScrollingCacheEnabled(false);
		mListView.setSelector(R.drawable.list_selector);
		// The table header is inflated without a parent. It is added to the list only when
		// app_has_header is "yes", and is not selectable because addHeaderView gets false.
		LinearLayout tableHeader = (LinearLayout) mLayoutInflater.inflate(R.layout.cc_table_header, null);
		tvHeaderTitle = (MarqueeTextView) tableHeader.findViewById(R.id.table_title_header);
		int headerLeftMargin = 0;
		if (IPConstants.app_settings.containsKey("app_std_table_header_left_margin")) {
			headerLeftMargin = Integer.parseInt(IPConstants.app_settings.get("app_std_table_header_left_margin"));
		}
		int bottomPad = 0;
		tvHeaderTitle.setPadding(headerLeftMargin, 0, 0, bottomPad);
		// A custom header asks CustomTableHeader for the "scheduler" style; otherwise it gets the
		// default style.
		if (IPConstants.app_settings.containsKey("app_has_header") && IPConstants.app_settings.get("app_has_header").equalsIgnoreCase("yes")) {
			if (IPConstants.app_settings.containsKey("app_has_custom_header") && IPConstants.app_settings.get("app_has_custom_header").equalsIgnoreCase("yes")) {
				tableHeader = CustomTableHeader.setBackGroundOfTableHeader(mActivity, tableHeader, "scheduler");
			} else {
				tableHeader = CustomTableHeader.setBackGroundOfTableHeader(mActivity, tableHeader, null);
			}
			mListView.addHeaderView(tableHeader, null, false);
		} else {
			tableHeader.setVisibility(View.GONE);
			try {
				mListView.removeHeaderView(tableHeader);
			} catch (Exception e) {
			}
		}
		// setHeaderTitle also overwrites default_location with the stored default location id, so
		// later requests use that value rather than the argument.
		setHeaderTitle();
		tableHeader = CustomTableHeader.alignTableHeader(tableHeader, tvHeaderTitle);
		systemAlertView = (AlertView) tableHeader.findViewById(R.id.system_alert);
		systemAlertView.setVisibility(View.GONE);
		inForYouAlertView = (AlertView) layout.findViewById(R.id.skipped_inforyou_alert_view);
		if (inForYouAlertView != null) {
			// The login prompt appears only when the InForYou login exists, the user skipped it
			// and no auth token is stored. Tapping the prompt or its button starts loginListener.
			if (hasInForYouLogin() && isSkippedInForYouLogin() && !isAuthenticatedInForYouLogin()) {
				inForYouAlertView.setAlertMessage(getString(R.string.skip_login_message));
				inForYouAlertView.setButton("inforyou_login", R.string.login_btn_text);
				inForYouAlertView.findViewById(R.id.btn).setClickable(true);
				inForYouAlertView.findViewById(R.id.btn).setOnClickListener(loginListener);
				inForYouAlertView.setOnClickListener(loginListener);
				inForYouAlertView.hideIcon();
				systemAlertView.setVisibility(View.GONE);
			} else {
				inForYouAlertView.setVisibility(View.GONE);
			}
		}
		offlineBody = (ErrorView) layout.findViewById(R.id.eView);
		offlineBody.setVisibility(View.GONE);
		tvRetry = (Button) offlineBody.findViewById(R.id.tvButtonRetry);

		// Retry hides the error view, shows the progress bar, checks the network again and starts
		// a new task after cancelling the old one.
		tvRetry.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				try {
					genericLoad = true;
					ptrTriggered = false;
					if (offlineBody != null) {
						offlineBody.setVisibility(View.GONE);
					}
					if (pBarLayout != null) {
						showPBar();
					}
					if (haveNetConnection()) {
						haveNet = true;
					} else {
						haveNet = false;
					}
					if (mBookingTask != null) {
						mBookingTask.cancel(true);
					}
					mBookingTask = new BookingRestAsyncTask(genericLoad);
					mBookingTask.run(mBookingTask.setupRequest());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Divider height defaults to 1 pixel. The divider colour is transparent when the setting
		// is missing or "clear", and is parsed with ColorParser otherwise.
		int rowSpace = 1;
		if (IPConstants.app_settings.containsKey("app_std_table_row_space")) {
			rowSpace = Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_space"));
		}
		if (IPConstants.app_settings.containsKey("app_std_table_row_separator_color")) {
			if (IPConstants.app_settings.get("app_std_table_row_separator_color").equalsIgnoreCase("clear")) {
				ColorDrawable dividerColor = new ColorDrawable(Color.TRANSPARENT);
				mListView.setDivider(dividerColor);
			} else {
				ColorDrawable dividerColor = new ColorDrawable(ColorParser.parseColor(IPConstants.app_settings.get("app_std_table_row_separator_color")));
				mListView.setDivider(dividerColor);
			}
		} else {
			ColorDrawable dividerColor = new ColorDrawable(Color.TRANSPARENT);
			mListView.setDivider(dividerColor);
		}
		mListView.setDividerHeight(rowSpace);
		// With a row space above 1 the list is scrolled down by that many pixels.
		if (rowSpace > 1) {
			mListView.scrollBy(0, rowSpace);
		}

		FrameLayout list_container = (FrameLayout) layout.findViewById(R.id.list_container);
		// The list container sits below the login prompt and above the ad area. It gets 10-pixel
		// margins unless app_std_table_full_width is "yes".
		RelativeLayout.LayoutParams bookingListParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		bookingListParams.addRule(RelativeLayout.BELOW, R.id.skipped_inforyou_alert_view);
		bookingListParams.addRule(RelativeLayout.ABOVE, R.id.adsdkContent);
		if (IPConstants.app_settings.get("app_std_table_full_width") != null && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes")) {
			bookingListParams.setMargins(0, 0, 0, 0);
			mListView.setPadding(0, 0, 0, 0);
		} else {
			bookingListParams.setMargins(10, 10, 10, 10);
			mListView.setPadding(1, 1, 1, 5);
		}
		list_container.setLayoutParams(bookingListParams);

		// The rounded box background is applied only when the full-width setting exists and is not
		// "yes". A missing or non-numeric radius leaves radius_val at 0.
		if (IPConstants.app_settings.get("app_std_table_full_width") != null && !IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes")) {
			int box_border_color = Color.TRANSPARENT;
			if (!IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) {
				box_border_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
			}
			int bg_table_color = Color.TRANSPARENT;
			if (!IPConstants.app_settings.get("app_std_bg_table_color").equalsIgnoreCase("clear")) {
				bg_table_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_bg_table_color"));
			}

			String border_radius_s = IPConstants.app_settings.get("app_std_border_radius");
			float radius_val = 0;
			try {
				radius_val = Float.parseFloat(border_radius_s);
			} catch (Exception e) {
			}
			GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(radius_val, bg_table_color, box_border_color, 2, "round_top");

			mListView.setBackgroundDrawable(lvBg);
		} else {
			mListView.setBackgroundColor(Color.TRANSPARENT);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
				// DateFormatSymbols.getWeekdays is indexed from Calendar.SUNDAY (1), so
				// selectedDay + 1 maps day 0 to Sunday. For example, selectedDay 2 reads index 3,
				// Tuesday.
				int iid = NumberUtils.safeLongToInt(id);
				try {
					String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
					String weekDay = Utils.capitalizeFirstLetter(weekDays[selectedDay + 1]);
					String uniqueID = getUniqueId(iid);
					Log("IDs: " + iid + " unique ID: " + uniqueID);
					// Only rows for which getUniqueId returns a non-empty id open the detail
					// screen; the location, day and token are passed along so it can run its own
					// request.
					if (Utils.isNotEmpty(uniqueID)) {
						Intent intent = new Intent(mActivity, BookingDetailActivity.class);
						intent.putExtra("uniqueid", uniqueID);
						intent.putExtra("full_detail", true);
						intent.putExtra("dayOfWeek", weekDay);
						intent.putExtra("selectedDay", selectedDay + "");
						intent.putExtra("defaultLocation", default_location);
						intent.putExtra("dayPosition", dayPosition);
						intent.putExtra(UserData.KEY_TOKEN, token);
						startActivity(intent);
					}
				} catch (ItemNotFoundException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The list stays hidden until results arrive. isDataLoading keeps a second load from
		// starting while one is in progress.
		if (haveNet) {
			genericLoad = true;
			if (genericLoad && !isDataLoading) {
				if (mBookingTask != null) {
					mBookingTask.cancel(true);
				}
				mListView.setVisibility(View.GONE);
				isDataLoading = true;
				// The constructor argument does not affect the task, because BookingRestAsyncTask
				// always calls super with false.
				mBookingTask = new BookingRestAsyncTask(!genericLoad);
				mBookingTask.run(mBookingTask.setupRequest());
			}
		} else {
			offlineListView();
		}
		adLayout = (RelativeLayout) layout.findViewById(R.id.adsdkContent);
		return layout;
	}

	/**
	 * Walks every location row and keeps the name whose uniqueid equals the stored default
	 * location id; with several matches the last one wins. The title is upper-cased or capitalised
	 * by setting, and its size, colour and gravity come from app_settings. Any failure is only
	 * printed, so the header keeps whatever was already set.
	 */
	private void setHeaderTitle() {
		Cursor cursor = mDatabaseHelper.getLocations();
		cursor.moveToFirst();
		String title = "";
		while (cursor.isAfterLast() == false) {
			// default_location is reassigned only when the cursor has at least one row.
			default_location = mAppPreference.getString("default_location_id");
			if (cursor.getString(cursor.getColumnIndex("uniqueid")).equalsIgnoreCase(default_location)) {
				title = cursor.getString(cursor.getColumnIndex("name"));
			}
			cursor.moveToNext();
		}
		Utils.manageCursor(cursor);
		try {
			if (title == null) {
				title = "";
			}
			if (IPConstants.app_settings.containsKey("app_std_title_header_uppercase") && IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("yes")) {
				tvHeaderTitle.setText(title.toUpperCase(Locale.getDefault()));
			} else {
				tvHeaderTitle.setText(Utils.capitalizeFirstLetters(title));
			}
			if (IPConstants.app_settings.containsKey("app_std_title_header_size")) {
				tvHeaderTitle.setTextSize(Float.valueOf((IPConstants.app_settings.get("app_std_title_header_size"))));
			}
			tvHeaderTitle.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_header_color")));
			tvHeaderTitle.setGravity(getHeaderTitleGravity(IPConstants.app_settings.get("app_std_title_header_alignment_location_home")));
			((LinearLayout.LayoutParams) tvHeaderTitle.getLayoutParams()).gravity = getHeaderTitleGravity(IPConstants.app_settings.get("app_std_title_header_alignment_location_home"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps an alignment setting, matched case-insensitively, to Gravity flags; null, empty or
	 * unknown values give CENTER. For example, "RIGHT_TOP" yields RIGHT | TOP.
	 */
	private int getHeaderTitleGravity(String setting) {
		int gravity = Gravity.CENTER;
		if (setting != null && setting.length() > 0 && setting.compareToIgnoreCase("left_center") == 0) {
			gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		}

		if (setting != null && setting.length() > 0 && setting.compareToIgnoreCase("right_center") == 0) {
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		}

		if (setting != null && setting.length() > 0 && setting.compareToIgnoreCase("left_top") == 0) {
			gravity = Gravity.LEFT | Gravity.TOP;
		}

		if (setting != null && setting.length() > 0 && setting.compareToIgnoreCase("left_bottom") == 0) {
			gravity = Gravity.LEFT | Gravity.BOTTOM;
		}

		if (setting != null && setting.length() > 0 && setting.compareToIgnoreCase("right_top") == 0) {
			gravity = Gravity.RIGHT | Gravity.TOP;
		}

		if (setting != null && setting.length() > 0 && setting.compareToIgnoreCase("right_bottom") == 0) {
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
		}
		return gravity;
	}

	/**
	 * Builds one map per index of dataset2 by copying dataset2's entries and then dataset1's, so
	 * dataset1 wins on a shared key. dataset1 must have at least as many entries as dataset2. The
	 * caller passes the booking list as dataset1 and the data rows as dataset2; parseBookingJSON
	 * fills both lists in step.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mergeData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataset1, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataset2) {

		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> newDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

		for (int i = 0; i < dataset2.size(); i++) {
			ConcurrentHashMap<String, String> mergedList = new ConcurrentHashMap<String, String>();
			ConcurrentHashMap<String, String> map1 = dataset1.get(i);
			ConcurrentHashMap<String, String> map2 = dataset2.get(i);

			for (Map.Entry<String, String> entry : map2.entrySet()) {
				mergedList.put(entry.getKey(), entry.getValue());
			}

			for (Map.Entry<String, String> entry : map1.entrySet()) {
				mergedList.put(entry.getKey(), entry.getValue());
			}
			newDataSet.add(mergedList);
		}
		return newDataSet;
	}

	@Override
	public void offlineListView() {
		haveNet = false;
		Cursor cursor = null;
		try {
			cursor = mDatabaseHelper.getActivitiesItemsVersioned(default_location, selectedDay);
			try {
				if (cursor != null && cursor.getCount() > 0) {
					mOfflineDataSet = converter(cursor);
					Log("OFFLINE ARRAY SIZE: " + mOfflineDataSet.size());
					populateListView(mOfflineDataSet);
					mListView.setAdapter(sectionAdapter);
					mListView.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.GONE);
					if (haveNetConnection()) {
						handleErrorInFragment("nodata");
					} else {
						handleErrorInFragment("nonet");
					}
				}
				dismissPBar();
			} catch (Exception e) {
				e.printStackTrace();
				handleErrorInFragment("nodata");
			}
			dismissPBar();
			Utils.manageCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getRowLayout() {
		return R.layout.booking_list_row;
	}

	@Override
	public int getHeaderRowLayout() {
		return R.layout.section_view;
	}

	@Override
	public View getSectionHeaderView(String gravity) {
		View headerView = mLayoutInflater.inflate(getHeaderRowLayout(), null);
		try {
			RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			try {
				ImageView view = (ImageView) headerView.findViewById(R.id.section_icon);
				TextView view1 = (TextView) headerView.findViewById(R.id.section_title);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ImageView iv = (ImageView) headerView.findViewById(R.id.section_icon);
				TextView tv = (TextView) headerView.findViewById(R.id.section_title);

				ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
				tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
				ivParams.setMargins(5, 0, 5, 0);

				if (gravity != null && !gravity.equals("")) {
					if (gravity.equals("left")) {
						ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						tvParams.addRule(RelativeLayout.RIGHT_OF, R.id.section_icon);
					} else if (gravity.equals("center")) {
						ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						tvParams.addRule(RelativeLayout.LEFT_OF, R.id.section_icon);
					} else {
						ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						tvParams.addRule(RelativeLayout.LEFT_OF, R.id.section_icon);
					}

				}
				iv.setLayoutParams(ivParams);
				tv.setLayoutParams(tvParams);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return headerView;
	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		try {
			// When no pause window is active the system alert is hidden and the lock cleared. When
			// one is active, showAlertMessage has already set isSystemLocked, which the adapter
			// receives below.
			if (!showAlertMessage(systemRulesData)) {
				if (systemAlertView != null) {
					isSystemLocked = false;
					systemAlertView.setVisibility(View.GONE);
				}
			}

			mActivitiesArray = new CopyOnWriteArrayList<SectionListItem>();
			// A row becomes an item only if it has an "hour" key; the hour value is pre-padded by
			// Utils.prePadHour before it is used as the section key.
			for (final ConcurrentHashMap<String, String> mapData : dataSet) {
				for (Map.Entry<String, String> entry : mapData.entrySet()) {
					if (entry.getKey().equals("hour")) {
						mActivitiesArray.add(new SectionListItem(mapData, Utils.prePadHour(entry.getValue())));
					}
				}
			}

			boolean isActiveBooking = false;
			String gravity = "right";
			// Only the first row decides the section header gravity. If it has booking_active
			// "yes" the gravity is "left"; otherwise the setting is used, falling back to "right"
			// when the setting is empty or missing.
			if (dataSet.size() > 0) {
				if (dataSet.get(0).containsKey("booking_active") && dataSet.get(0).get("booking_active").equalsIgnoreCase("yes")) {
					isActiveBooking = true;
				} else {
					isActiveBooking = false;
				}
			}
			if (isActiveBooking == false) {
				Log("BOOKING OPTION IS NOT ACTIVE");
			}

			if (isActiveBooking) {
				gravity = "left";
			} else if (IPConstants.app_settings.containsKey("app_std_booking_section_header_gravity")) {
				gravity = IPConstants.app_settings.get("app_std_booking_section_header_gravity");
				if (Utils.isEmpty(gravity)) {
					gravity = "right";
				}
			}
			BookingArrayAdapter bookingAdapter = new BookingArrayAdapter(mContext, getRowLayout(), mActivitiesArray, haveNetConnection(), isSystemLocked);
			SectionedListAdapter mSectionedAdapter = new SectionedListAdapter(mLayoutInflater, "booking", gravity, bookingAdapter);
			sectionAdapter = mSectionedAdapter;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean haveNetConnection() {
		return Utils.haveNetConnection(mContext);
	}

	@Override
	public void resetParams() {
		isSystemLocked = false;
		dismissPBar();
		if (haveNetConnection()) {
			haveNet = true;
		} else {
			haveNet = false;
		}
		removePushExtras();
		ptrTriggered = true;
		isDataLoading = true;
	}

	@Override
	public void setVariablesForDataSets() {
	}

	@Override
	public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJSONData, String sectionKey) {
		return null;
	}

	/**
	 * Turns the planner response into two parallel lists stored under "DBDATA" and "BOOKINGDATA",
	 * and returns null if parsing throws. Along the way it also refills systemRulesData, adMap,
	 * nextDataUrl, mDeleteSet, loadMore and mOnlineDataSet.
	 */
	public HashMap<String, Object> parseBookingJSON(final String json) {
		HashMap<String, Object> bigMap = new HashMap<String, Object>();
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJsonDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJsonBookingDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		systemRulesData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			final JSONObject jObject = new JSONObject(json);
			final Iterator<?> keys = jObject.keys();
			while (keys.hasNext()) {
				final String currentKey = (String) keys.next();
				// Each child object of "rules" becomes one map of string values, added in
				// iteration order.
				if (currentKey.equalsIgnoreCase("rules")) {
					JSONObject rulesJObject = jObject.getJSONObject(currentKey);
					Iterator<?> ruleKeys = rulesJObject.keys();
					while (ruleKeys.hasNext()) {
						final String currentRuleKey = (String) ruleKeys.next();
						final ConcurrentHashMap<String, String> rulesMap = new ConcurrentHashMap<String, String>();
						JSONObject rulesInnerObject = rulesJObject.getJSONObject(currentRuleKey);
						Iterator<?> inneRuleKeys = rulesInnerObject.keys();
						while (inneRuleKeys.hasNext()) {
							final String key = (String) inneRuleKeys.next();
							rulesMap.put(key, rulesInnerObject.optString(key));
						}
						systemRulesData.add(rulesMap);
					}
				} else if (currentKey.equalsIgnoreCase("data")) {
					final JSONArray mJSONData = jObject.getJSONArray(currentKey);
					for (int i = 0; i < mJSONData.length(); i++) {
						final JSONObject innerJObject = mJSONData.getJSONObject(i);
						final Iterator<?> innerKeys = innerJObject.keys();
						final ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
						final ConcurrentHashMap<String, String> dataBookingMap = new ConcurrentHashMap<String, String>();
						while (innerKeys.hasNext()) {
							final String dataKey = (String) innerKeys.next();
							// Booking keys go into the separate booking map; every other key is
							// copied into the data row as a string.
							if (dataKey.equalsIgnoreCase("booking_options") || dataKey.equalsIgnoreCase("is_bookable")) {
								if (dataKey.equals("is_bookable")) {
									// Any is_bookable value other than "1" blanks the booking
									// fields and sets is_bookable to "no", whichever order the
									// keys arrive in. If booking_options was read first, its
									// values are overwritten here; if it comes later, the
									// containsKey check below skips it.
									if (!innerJObject.optString(dataKey).equals("1")) {
										dataBookingMap.put("is_bookable", "no");
										dataBookingMap.put("available", "");
										dataBookingMap.put("booked", "");
										dataBookingMap.put("queue", "");
										dataBookingMap.put("booking_id", "");
										dataBookingMap.put("closed", "");
										dataBookingMap.put("user_status", "");
										dataBookingMap.put("checked_in", "");
										dataBookingMap.put("user_can_checkin", "");
										dataMap.put("booking_active", "yes");
									}
								} else if (dataKey.equalsIgnoreCase("booking_options")) {
									if (!dataBookingMap.containsKey("is_bookable")) {
										JSONObject bookObj = innerJObject.getJSONObject(dataKey);
										Iterator<?> bookKeys = bookObj.keys();
										while (bookKeys.hasNext()) {
											final String curBookKey = (String) bookKeys.next();
											dataBookingMap.put(curBookKey, bookObj.optString(curBookKey));
											// is_bookable becomes "yes" only when booking_options
											// has at least one key; an empty options object leaves
											// the booking map empty.
											dataBookingMap.put("is_bookable", "yes");
											dataMap.put("booking_active", "yes");
										}
									}
								}
							} else {
								dataMap.put(dataKey, innerJObject.optString(dataKey));
							}
						}
						// Each row is tagged with the current location so rows stored in SQLite
						// can be found again by location.
						dataMap.put("location_id", default_location);
						mJsonDataSet.add(dataMap);
						mJsonBookingDataSet.add(dataBookingMap);
					}
				} else if (currentKey.equals("adv_settings")) {
					final JSONObject adJsonObj = jObject.getJSONObject("adv_settings");
					final Iterator<?> adKeys = adJsonObj.keys();
					while (adKeys.hasNext()) {
						final String currentInnerKey = (String) adKeys.next();
						final String optedString = adJsonObj.optString(currentInnerKey);
						if (Utils.isEmpty(optedString)) {
							adMap.put(currentInnerKey, "");
						} else {
							adMap.put(currentInnerKey, optedString);
						}
					}
				} else if (currentKey.equals("next")) {
					nextDataUrl = jObject.get(currentKey).toString();
				} else if ((!loadMore && currentKey.equalsIgnoreCase("deleted"))) {
					if (mDeleteSet != null) {
						mDeleteSet.clear();
					}
					final JSONArray mJSONDelete = jObject.getJSONArray(currentKey);
					for (int d = 0; d < mJSONDelete.length(); d++) {
						final String innerItem = mJSONDelete.optString(d);
						mDeleteSet.add(innerItem);
					}
				}
			}
			sizeLimit = mJsonDataSet.size();
			// Paging continues only with at least 10 rows and a "next" value that is non-empty and
			// not "EOF". For example, 12 rows with a next URL set loadMore true, while 9 rows
			// never do.
			if (sizeLimit > 9 && Utils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
				loadMore = true;
				ptrTriggered = false;
			} else {
				loadMore = false;
			}
			mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
			for (final ConcurrentHashMap<String, String> concurrentHashMap : mJsonDataSet) {
				mOnlineDataSet.add(concurrentHashMap);
			}

			Log("ONLINE ARRAY SIZE: " + mOnlineDataSet.size());
			bigMap.put("DBDATA", mJsonDataSet);
			bigMap.put("BOOKINGDATA", mJsonBookingDataSet);
			adBools = getAdBooleans(adMap);
		} catch (final Exception e) {
			e.printStackTrace();
			bigMap = null;
		}
		return bigMap;
	}

	/**
	 * Runs the planner request off the UI thread and posts results back with runOnUiThread; after
	 * a successful parse it also stores the rows in SQLite.
	 */
	private class BookingRestAsyncTask extends AsyncTask {

		BookingRestAsyncTask(boolean genericLoad) {
			super(mActivity, false);
		}

		@Override
		protected void onPostExecute(final Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			if (result != null && result.size() > 0) {
				populateListView(result);
				mListView.setAdapter(sectionAdapter);
				mListView.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.GONE);
				handleErrorInFragment("nodata");
			}
			mPullRefreshListView.onRefreshComplete();
			dismissPBar();
			haveData = false;
		}

		@Override
		public String setupRequest() {
			String url = "";

			if (hasInForYouLogin()) {
				String username = AppPreference.getInstance(mContext).getString("inforu_username");
				String password =  AppPreference.getInstance(mContext).getString("inforu_passwrod");
				String inforYouToken = getIn4UToken();
				if (Utils.isNotEmpty(username) && Utils.isNotEmpty(password) && Utils.isNotEmpty(inforYouToken)) {
					url = getBaseUrl("getplanner") + "&location_id=" + default_location + "&week_day=" + selectedDay + "&in4u_token="
							+Uri.encode(inforYouToken) + "&usr=" + Uri.encode(username) + "&pwd=" + Uri.encode(password) + "&app_version=2";
				} else {
					url = getBaseUrl("getplanner") + "&location_id=" + default_location + "&week_day=" + selectedDay + "&app_version=2" +"&anonymous=1";
				}
			} else {
				url = getBaseUrl("getplanner") + "&location_id=" + default_location + "&week_day=" + selectedDay + "&token=" + token + "&app_version=2";
			}
			return url;
		}

		@Override
		protected Void doInBackground(String... urls) {
			final String url = urls[0];
			// the request URL carries credentials and tokens, so it is not logged
			Log("BOOKING URL requested");
			try {
				boolean exceptionCase = false;
				if (haveNet) {
					try {
						// If parsing fails, bigMap is null and the following get throws; the catch
						// then sets exceptionCase, which sends control to the offline list.
						HashMap<String, Object> bigMap = parseBookingJSON(queryRESTurl(mActivity, url, offlineBody, pBarLayout));
						final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDBDataSet = (CopyOnWriteArrayList<ConcurrentHashMap<String, String>>) bigMap.get("DBDATA");
						final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mBookingDataSet = (CopyOnWriteArrayList<ConcurrentHashMap<String, String>>) bigMap.get("BOOKINGDATA");
						// Booking maps go in as the first argument so their fields override
						// same-named data fields.
						final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mListDataSet = mergeData(mBookingDataSet, mDBDataSet);
						if (mListDataSet != null) {
							try {
								if (mActivity != null) {
									mActivity.runOnUiThread(new Runnable() {
										public void run() {
											haveData = true;
											dismissProgressDialog(mProgressDialog);
											onPrePostExecute(mListDataSet);
										}
									});
								} else {
									haveData = false;
								}
							} catch (Exception e) {
								haveData = false;
								e.printStackTrace();
							}
							// Only the data rows without booking fields are stored, so the offline
							// list lacks the booking values. Deleted ids from the response are
							// removed afterwards.
							mDatabaseHelper.createOrUpdate(mDBDataSet, null, "app_activities_planning", "NO");
							mDatabaseHelper.deleteData(mDeleteSet, "app_activities_planning");
							isDataLoading = false;
							return null;
						} else {
							haveData = false;
							isDataLoading = false;
							return null;
						}
					} catch (Exception e) {
						exceptionCase = true;
						e.printStackTrace();
					}
				}
				final boolean bError = exceptionCase;
				// Reached only without network or after an exception, because the success path
				// returns above; the stored rows are then shown.
				if (!haveNet || bError || !haveData) {
					try {
						if (mActivity != null) {
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									offlineListView();
									dismissProgressDialog(mProgressDialog);
									mPullRefreshListView.onRefreshComplete();
								}
							});
						} else {
							handleErrorInFragment("nodata");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isDataLoading = false;
			return null;
		}
	}

	/**
	 * Delegates the window check to TimeDateUtils using the rule's start_time and stop_time
	 * strings.
	 */
	private boolean isSystemPaused(ConcurrentHashMap<String, String> rulesMap) {
		String start_time = rulesMap.get("start_time");
		String stop_time = rulesMap.get("stop_time");
		boolean isPaused = TimeDateUtils.isInsideThisTimeWindow(start_time, stop_time);
		return isPaused;
	}

	/**
	 * Looks only at the first rule, and only when it has more than one entry including start_time
	 * and stop_time. Inside that window it sets isSystemLocked, fills the alert text with both
	 * times and returns true; otherwise it returns false.
	 */
	private boolean showAlertMessage(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rulesData) {
		boolean alertShown = false;
		if (rulesData != null) {
			if (rulesData.size() > 0) {
				ConcurrentHashMap<String, String> rulesMap = rulesData.get(0);
				if (rulesMap != null) {
					if (rulesMap.size() > 1) {
						if (rulesMap.containsKey("start_time") && rulesMap.containsKey("stop_time")) {
							if (isSystemPaused(rulesMap)) {
								isSystemLocked = true;
								systemAlertView.setAlertMessage(getString(R.string.booking_system_alert_msg, rulesMap.get("start_time"), rulesMap.get("stop_time")));
								alertShown = isSystemLocked;
							}
						}
					}
				}
			}
		}
		return alertShown;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int getDeviceHeight() {
		return 0;
	}

	@Override
	public void Log(String message) {
		Logger.logD("TAG", message);
	}

	@Override
	public void onDestroy() {
		if (mBookingTask != null) {
			mBookingTask.cancel(true);
		}
		if (mManager != null) {
			mManager.release();
		}
		if (mAdView != null) {
			mAdView.release();
		}
		super.onDestroy();
	}

	/**
	 * Posts the error display to the UI thread so background callers can use it; it does nothing
	 * when the fragment has no activity.
	 */
	void handleErrorInFragment(final String errorType) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					handleExceptions(mListView, offlineBody, pBarLayout, errorType);
				}
			});
		}
	}

	@Override
	public void startActivityByPush(String activityName) {
	}

	/**
	 * Opens In4YouLoginActivity with the current activity's extras plus flags asking for only a
	 * token; nothing happens when the activity or its intent is null.
	 */
	private View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (v != null) {
					if (mActivity != null) {
						if (mActivity.getIntent() != null) {
							Intent intent = new Intent(mActivity, In4YouLoginActivity.class);
							intent.putExtras(mActivity.getIntent());
							intent.putExtra("fromInside", true);
							intent.putExtra("needOnlyToken", true);
							startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public boolean hasInForYouLogin() {
		return InforYouLoginHelper.hasInForYouLogin(mContext);
	}

}
