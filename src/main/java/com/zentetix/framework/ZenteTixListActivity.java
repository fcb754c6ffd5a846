/*
 * Adds list behaviour on top of the base frame. onCreate reads the category and navigation extras,
 * puts a pull-to-refresh list straight into the body, and adds the table header, a hidden loading
 * footer and two hidden navigation-bar buttons. parseJSON reads each page: rows, ad settings, the
 * next-page url and deleted ids. It keeps the loadMore, sizeLimit and nextDataUrl paging state and
 * the mOnlineDataSet rows, which getUniqueId then reads by position. The rest of the paging flags
 * are fields for subclasses to drive.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the list screens: a pull-to-refresh list in the body with the table header and a
 * "load more" footer, the online/offline row sets, paging state and the list hooks of IList.
 */
public abstract class ZenteTixListActivity extends ZenteTixActivity implements IList {

	/** Currency code read from a product's "prices" object. */
	public static final String DEF_CURRENCY = "EUR";

	public PullToRefreshListView mPullRefreshListView;
	public LinearLayout tableHeader;
	public TextView tvHeaderTitle;
	public LinearLayout tableFooter;
	public TextView tvFooterDate;
	public int row = 0;
	public boolean genericLoad = false;
	public boolean loadMore = false;
	public boolean ptrTriggered = false;
	public boolean isDataLoading = false;
	public String nextDataUrl = "";
	public int sizeLimit = 0;
	public int mCurrentScrollState = 0;
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOfflineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	public CopyOnWriteArrayList<String> mDeleteSet = new CopyOnWriteArrayList<String>();
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> tabSettingsDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> detailSettingsDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	public boolean wantGPS = false;
	public View mappa, spinner;
	public View.OnClickListener mapListener, backListener;
	public boolean isCategorised = false, isFromDashBoard = false, isOneTier = false, skipTraditionalHeader = false, isNewPrice = false;
	public String category_id = "", break_tree = "", parent_id = "", component = "", categoryName = "";
	public CategoryPopup window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// After super.onCreate the frame exists, so bodyContainer and header can be used below.
		super.onCreate(savedInstanceState);
		final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT, WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

		// the launching controller asks for distances (and the map) with has_distance "yes"
		wantGPS = "yes".equalsIgnoreCase(in.getStringExtra(IControllersTable.HAS_DISTANCE));
		// Each extra falls back to the field's initial value when absent.
		isCategorised = in.getBooleanExtra("isCategorised", isCategorised);
		isFromDashBoard = in.getBooleanExtra("isFromDashBoard", isFromDashBoard);
		isOneTier = in.getBooleanExtra("isOneTier", isOneTier);
		category_id = extra("category_id", category_id);
		categoryName = extra("categoryName", categoryName);
		break_tree = extra("break_tree", break_tree);
		parent_id = extra("parent_id", parent_id);
		component = extra("component", component);

		mPullRefreshListView = new PullToRefreshListView(this);
		mPullRefreshListView.setId(R.id.pull_refresh_list);
		// The list goes straight into bodyContainer, so a later setContentView(int,int) call would
		// remove it along with any other body content.
		bodyContainer.addView(mPullRefreshListView, new FrameLayout.LayoutParams(MATCH, MATCH));
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setHeaderDividersEnabled(false);
		mListView.setScrollingCacheEnabled(false);
		mListView.setSelector(R.drawable.list_selector);
		setListRowDivider();
		// Margins apply only when the setting exists and is not yes. A missing setting leaves the
		// list full width. The 10 px margins and the padding are raw pixels, not scaled by
		// density.
		if (IPConstants.app_settings.get("app_std_table_full_width") != null
				&& !IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes")) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPullRefreshListView.getLayoutParams();
			lp.setMargins(10, 10, 10, 10);
			mPullRefreshListView.setLayoutParams(lp);
			mListView.setPadding(1, 1, 1, 5);
		}

		tableHeader = (LinearLayout) mLayoutInflater.inflate(R.layout.cc_table_header, null);
		tvHeaderTitle = (TextView) tableHeader.findViewById(R.id.table_title_header);
		View alert = tableHeader.findViewById(R.id.system_alert);
		if (alert != null) alert.setVisibility(View.GONE);
		// skipTraditionalHeader is read here, so only a value set before onCreate runs, such as a
		// subclass field initializer, changes the result. Without the header, the view is hidden
		// and never added to the list, but tvHeaderTitle still refers to it.
		if (!skipTraditionalHeader && "yes".equalsIgnoreCase(IPConstants.app_settings.get("app_has_header"))) {
			mListView.addHeaderView(tableHeader, null, false);
		} else {
			tableHeader.setVisibility(View.GONE);
		}

		tableFooter = new LinearLayout(this);
		tableFooter.setOrientation(LinearLayout.HORIZONTAL);
		tableFooter.setGravity(Gravity.CENTER);
		tableFooter.setPadding(10, 10, 10, 10);
		tableFooter.addView(new ProgressBar(this), new LinearLayout.LayoutParams(WRAP, WRAP));
		tvFooterDate = new TextView(this);
		tvFooterDate.setPadding(10, 0, 0, 0);
		tableFooter.addView(tvFooterDate, new LinearLayout.LayoutParams(WRAP, WRAP));
		tableFooter.setVisibility(View.GONE);
		// The footer is added as a non-selectable list footer and stays hidden until a subclass
		// shows it while loading more.
		mListView.addFooterView(tableFooter, null, false);

		// map and category buttons of the navigation bar: the map shows when wantGPS, the
		// category filter where a screen shows it; each screen wires (or hides) them
		mappa = navButton("f041", R.id.img_btn2);
		// The map button is shown only when distances were asked for. The filter button stays
		// hidden here.
		if (wantGPS) mappa.setVisibility(View.VISIBLE);
		// Placed left of the map button, which sits left of img_btn2. The casts in navButton need
		// the bar's root to be a RelativeLayout.
		spinner = navButton("f0b0", mappa.getId());

		mapListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the GPS position as read when the button is tapped.
				Intent mapIntent = new Intent(getActivity(), LocationsOnMapActivity.class);
				mapIntent.putExtra("CurLat", gps.getLatitude());
				mapIntent.putExtra("CurLng", gps.getLongitude());
				startActivity(mapIntent);
			}
		};
		backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
	}

	/**
	 * Returns the string extra, or def when the extra is absent.
	 */
	private String extra(String key, String def) {
		String v = in.getStringExtra(key);
		return v != null ? v : def;
	}

	/**
	 * Makes a hidden square button 44 dp on each side with a generated id, vertically centred in
	 * the bar and to the left of the view whose id is given.
	 */
	private View navButton(String icon, int leftOf) {
		CustomNavButton b = new CustomNavButton(this);
		b.setId(View.generateViewId());
		b.setIcon(icon);
		b.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(44 * density), Math.round(44 * density));
		lp.addRule(RelativeLayout.LEFT_OF, leftOf);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		((RelativeLayout) header).addView(b, lp);
		return b;
	}

	/** Views are bound in onCreate; subclasses build their content here. */
	@Override
	public void onCreateContentView() {
	}

	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {
		// Reads one page. For example, a first page with 10 rows and a next url sets loadMore, so
		// the following call appends to mOnlineDataSet. A page of 9 rows, or a next of EOF, stops
		// paging.
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		// a first page replaces the online rows, a next page is appended to them
		final boolean firstPage = !loadMore;
		try {
			final JSONObject jObject = new JSONObject(json);
			@SuppressWarnings("unchecked")
			final Iterator<String> keys = jObject.keys();
			while (keys.hasNext()) {
				String currentKey = keys.next();
				if (currentKey.equals("data")) {
					final JSONArray mJSONData = jObject.getJSONArray("data");
					for (int i = 0; i < mJSONData.length(); i++) {
						final JSONObject innerJObject = mJSONData.getJSONObject(i);
						@SuppressWarnings("unchecked")
						final Iterator<String> innerKeys = innerJObject.keys();
						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
						while (innerKeys.hasNext()) {
							String currentInnerKey = innerKeys.next();
							dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
						}
						mDataSetJSON.add(dataMap);
					}
				} else if (currentKey.equals("adv_settings")) {
					final JSONObject adJsonObj = jObject.getJSONObject("adv_settings");
					@SuppressWarnings("unchecked")
					final Iterator<String> adKeys = adJsonObj.keys();
					while (adKeys.hasNext()) {
						String currentInnerKey = adKeys.next();
						String optedString = adJsonObj.optString(currentInnerKey);
						// Empty ad values are stored as an empty string, and keys from earlier
						// responses stay in adMap.
						adMap.put(currentInnerKey, Utils.isEmpty(optedString) ? "" : optedString);
					}
				} else if (currentKey.equals("next")) {
					// A response without next keeps the previous value of nextDataUrl.
					nextDataUrl = jObject.get("next").toString();
				} else if (!loadMore && currentKey.equals("deleted")) {
					// Deleted ids are read only from a first page, and mDeleteSet keeps growing
					// across calls because nothing here clears it.
					final JSONArray mJSONDelete = jObject.getJSONArray("deleted");
					for (int d = 0; d < mJSONDelete.length(); d++) {
						mDeleteSet.add(mJSONDelete.optString(d));
					}
				}
			}

			// more pages are expected only when a full page came back and a next url is given
			sizeLimit = mDataSetJSON.size();
			// More than 9 rows means at least 10 rows: 10 rows plus a next url that is neither
			// empty nor EOF (in any case) turn paging on.
			if (sizeLimit > 9 && Utils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
				loadMore = true;
				ptrTriggered = false;
			} else {
				loadMore = false;
			}
			// The online rows are cleared only after the whole response parsed, so a failed parse
			// leaves them as they were.
			if (firstPage) {
				mOnlineDataSet.clear();
			}
			mOnlineDataSet.addAll(mDataSetJSON);
			return mDataSetJSON;
		} catch (Exception ex) {
			// On failure, nextDataUrl and adMap may already hold values from this response, while
			// loadMore, sizeLimit and the rows keep their old values.
			Logger.logD(tag, ex);
		}
		return null;
	}

	@Override
	public String getUniqueId(int position) throws ItemNotFoundException {
		// Throws only when both sets are null or empty.
		if ((mOfflineDataSet == null || mOfflineDataSet.size() == 0) && (mOnlineDataSet == null || mOnlineDataSet.size() == 0)) {
			throw new ItemNotFoundException();
		}
		String uniqueId = "";
		try {
			// The online rows win whenever they exist, so a position always indexes that set then.
			// A position out of range is caught and logged, and an empty string is returned.
			ConcurrentHashMap<String, String> map = (mOnlineDataSet != null && mOnlineDataSet.size() > 0)
					? mOnlineDataSet.get(position) : mOfflineDataSet.get(position);
			uniqueId = map.get("uniqueid");
		} catch (Exception e) {
			Logger.logD(tag, e);
		}
		return uniqueId;
	}

	@Override
	public void removePushExtras() {
		if (in != null) {
			// Removes the push-target extras from the held intent, so later reads of it no longer
			// see them.
			if (in.hasExtra("ctrl")) in.removeExtra("ctrl");
			if (in.hasExtra("section_uniqueid")) in.removeExtra("section_uniqueid");
		}
	}

	@Override
	public void startActivityByPush(String action) {
	}

	public void setTableHeaderTitle(String component) {
		CustomTableHeader.setBackGroundOfTableHeader(this, tableHeader, component);
		// The component name forms the settings key: news gives app_std_news_view_title. A missing
		// key falls back to the component name itself, and a key mapped to null gives an empty
		// title.
		String key = "app_std_" + component + "_view_title";
		String title = IPConstants.app_settings.containsKey(key) ? IPConstants.app_settings.get(key) : component;
		if (title == null) title = "";
		if ("yes".equalsIgnoreCase(IPConstants.app_settings.get("app_std_title_header_uppercase"))) {
			title = title.toUpperCase(Locale.getDefault());
		}
		tvHeaderTitle.setText(title);
	}

	public void setListRowDivider() {
		// The default spacing is 1 px. A non-numeric setting keeps that default.
		int rowSpace = 1;
		try {
			if (IPConstants.app_settings.containsKey("app_std_table_row_space")) {
				rowSpace = Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_space"));
			}
		} catch (NumberFormatException e) {
		}
		String sep = IPConstants.app_settings.get("app_std_table_row_separator_color");
		// A missing separator colour or the value clear gives a transparent divider, which still
		// takes up rowSpace pixels of height.
		if (sep == null || sep.equalsIgnoreCase("clear")) {
			mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		} else {
			mListView.setDivider(new ColorDrawable(ColorParser.parseColor(sep)));
		}
		mListView.setDividerHeight(rowSpace);
	}
}
