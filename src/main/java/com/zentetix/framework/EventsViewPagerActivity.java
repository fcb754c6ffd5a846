/*
 * Loads event listings and shows them in a ViewPager, either as one page per active tab defined by
 * the server's tab settings or as a single adapter over all events. onCreate sets up the views
 * through onCreateContentView, then starts EventsRestAsyncTask. Online, the task fetches and
 * caches the raw JSON, parses it, posts the rows to onPrePostExecute on the UI thread, and then
 * syncs the local database. Offline, it reads rows from the database and re-parses the cached JSON
 * to restore the tab settings. parseJSON fills the inherited tab settings that getTabData reads,
 * so it must run before onPrePostExecute; closing the category popup later rebinds whichever
 * adapter was chosen.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen controller for the events pager; most fields it uses (app settings views, cursors, flags,
 * datasets) come from ZenteTixListActivity.
 */
public class EventsViewPagerActivity extends ZenteTixListActivity {

	private EventsViewPagerAdapter mAdapter;
	private EventsSingleViewPagerAdapter mAdapterNew;
	private ViewPager mPager;
	private TitlePageIndicator mIndicator;
	private String request_type = "";

	private EventsRestAsyncTask eventAsyncTask;

	/**
	 * Replaced wholesale by the list getTabData returns each time onPrePostExecute runs; holds
	 * only the tabs that passed its filter.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> activeTabs = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	private ArrayList<String> events_tabs_title = new ArrayList<String>();

	/**
	 * Only ever set to true (in onPrePostExecute). It decides whether the popup's dismiss handler
	 * rebinds mAdapter or mAdapterNew.
	 */
	private boolean hasTabData;
	/**
	 * Kept current by PageListener so the indicator can return to the same page after a category
	 * change.
	 */
	protected int currentPage = 0;
	/**
	 * Capitalised "all categories" label; if the popup returns exactly this text, it is treated as
	 * no category filter, and an empty name is passed to the adapter.
	 */
	private String seeAll = "";
	/**
	 * Last created instance, assigned in onCreate and exposed through getPagerActivity.
	 */
	private static EventsViewPagerActivity pagerActivity;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.detailView = setContentView(R.layout.pageviewer_pagetitles_events, R.id.pageviewer_pagetitles_events);
		pagerActivity = this;

		try {

			// Must be set before the task runs, because onPrePostExecute hands it to the
			// single-page adapter.
			seeAll = WordUtils.capitalize(getString(R.string.all_categories));

			onCreateContentView();

			// Cancels any earlier task before creating a new one, so two loads never feed the
			// pager at once.
			if (eventAsyncTask != null)
				eventAsyncTask.cancel(true);
			eventAsyncTask = new EventsRestAsyncTask(request_type, false);
			eventAsyncTask.run(eventAsyncTask.setupRequest());

		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure falls back to the "nodata" offline view instead of leaving an
			// empty screen.
			handleExceptions(offlineBody, pBarLayout, "nodata");
		}

	}

	@Override
	public void onCreateContentView() {

		try {

			// The header is shown only when "app_has_header" exists and equals "yes" in any case;
			// a missing key hides it.
			if (IPConstants.app_settings.containsKey("app_has_header") && IPConstants.app_settings.get("app_has_header").equalsIgnoreCase("yes")) {


				if (IPConstants.app_settings.containsKey("app_has_custom_header") && IPConstants.app_settings.get("app_has_custom_header").equalsIgnoreCase("yes")) {
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), tableHeader, "events");
				} else {
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), tableHeader, null);
				}

				// An uncategorised screen shows the configured events title, while a categorised
				// one shows the component name; both are optionally upper-cased by the same
				// setting.
				if (!isCategorised) {
					if (IPConstants.app_settings.containsKey("app_std_title_header_uppercase") && IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("yes")) {
						tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_events_view_title").toUpperCase(Locale.getDefault()));
					} else {
						tvHeaderTitle.setText(IPConstants.app_settings.get("app_std_events_view_title"));
					}
				} else {
					if (IPConstants.app_settings.containsKey("app_std_title_header_uppercase") && IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("yes")) {
						tvHeaderTitle.setText(component.toUpperCase(Locale.getDefault()));
					} else {
						tvHeaderTitle.setText(Utils.capitalizeFirstLetters(component));
					}
				}

			} else {

				tableHeader.setVisibility(View.GONE);

				// Exceptions from removing the header view are ignored so the rest of the setup
				// still runs.
				try {
					mListView.removeHeaderView(tableHeader);
				} catch (Exception e) {
				}


			}


			if (IPConstants.app_settings.containsKey("app_custom_events_bg")) {
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_events_bg"), true, null);
			}


			// The back button appears for categorised or dashboard entry; dashboard entry also
			// swaps its icon.
			if (isCategorised || isFromDashBoard) {
				if (mBackButton != null) {
					mBackButton.setVisibility(View.VISIBLE);
					mBackButton.setOnClickListener(backListener);
					if (isFromDashBoard)
						mBackButton.setIcon("f053");
				}

			}

			// The category picker is offered only on the uncategorised screen; tapping it opens
			// the category popup.
			if (isCategorised) {
				spinner.setVisibility(View.GONE);
			} else {
				spinner.setVisibility(View.VISIBLE);
				spinner.setOnClickListener(changeCategoryListener);
			}


			// Retry resets the loading flags, records the current connectivity in haveNet, hides
			// the offline view, shows progress, and starts a fresh task instance.
			tvRetry.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					try {

						genericLoad = true;
						ptrTriggered = false;

						if (haveNetConnection()) {
							haveNet = true;
						} else {
							haveNet = false;
						}

						if (offlineBody != null) {
							offlineBody.setVisibility(View.GONE);
						}

						if (pBarLayout != null) {
							showPBar();
						}

						if (eventAsyncTask != null)
							eventAsyncTask.cancel(true);
						eventAsyncTask = new EventsRestAsyncTask(request_type, false);
						eventAsyncTask.run(eventAsyncTask.setupRequest());

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
			// Hidden until onPrePostExecute finds at least one active tab.
			mIndicator.setVisibility(View.GONE);

			// Reads "app_event_tabs_color" without a containsKey check, unlike the optional colour
			// below.
			mIndicator.setBackgroundDrawable(new ColorDrawable(ColorParser.parseColor(IPConstants.app_settings.get("app_event_tabs_color"))));


			// When present, one colour is used for the text, the footer and the selected title.
			if (IPConstants.app_settings.containsKey("app_std_title_event_tabs_color")) {
				mIndicator.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_event_tabs_color")));
				mIndicator.setFooterColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_event_tabs_color")));
				mIndicator.setSelectedColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_event_tabs_color")));
			}


			mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
			mIndicator.setFooterIndicatorHeight(10f);
			mIndicator.setFooterLineHeight(5f);
			// Keeps currentPage in step with page swipes.
			mIndicator.setOnPageChangeListener(new PageListener());

		} catch (Exception e) {
			e.printStackTrace();
		}




		// Set outside the try block, so the map button works even if the setup above threw. It
		// sends the current GPS position, the events table name and, when present, the category
		// extra.
		mappa.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {

				final Intent mapIntent = new Intent(getActivity(), LocationsOnMapActivity.class);
				mapIntent.putExtra("CurLat", gps.getLatitude());
				mapIntent.putExtra("CurLng", gps.getLongitude());
				mapIntent.putExtra("table", "app_events");

				if (in.hasExtra("category"))
					mapIntent.putExtra("category", in.getStringExtra("category"));

				startActivity(mapIntent);



			}
		});




	}

	/**
	 * Background loader that fetches or reads the events and decides how the pager is built.
	 */
	private class EventsRestAsyncTask extends AsyncTask {

		private String request_type = "";

		EventsRestAsyncTask(String request_type, boolean genericLoad) {
			super(getActivity(),false);
		}

		@Override
		protected Void doInBackground(String... urls) {

			try {


				// urls[0] is the URL built by setupRequest.
				Log("URL CALLED VIEW PAGER: " + urls[0]);

				// Online path: cache the raw response, parse it (which also refreshes the tab
				// settings and the deleted IDs), show it on the UI thread, then write to the
				// database. The screen is updated before the database work finishes.
				if (haveNetConnection()) {

					String offlineJson = queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout);

					saveToSharedPref(offlineJson);

					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(offlineJson);


					runOnUiThread(new Runnable() {
						public void run() {
							onPrePostExecute(mDataSet);
						}
					});

					mDatabaseHelper.createOrUpdate(mDataSet, null, "app_events", "NO");

					mDatabaseHelper.deleteData(mDeleteSet, "app_events");

				} else {

					// Offline path: rows come from the events table. The cached JSON is parsed
					// only for its side effects (tab settings, ads, paging, deletions), and its
					// returned rows are discarded.
					Cursor eventsCursor = mDatabaseHelper.getEvents();

					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = Utils.parseDataFromCursor(eventsCursor);


					if (data != null && data.size() > 0) {

						if (Utils.isNotEmpty(mAppPreference.getString("offline_eventview_settings_json")))
							parseJSON(mAppPreference.getString("offline_eventview_settings_json"));
						runOnUiThread(new Runnable() {
							public void run() {
								onPrePostExecute(data);
							}
						});

					} else {
						// An empty or null cache is reported as "nonet", not "nodata".
						handleExceptions(offlineBody, pBarLayout, "nonet");
					}

				}


			} catch (Exception e) {
				e.printStackTrace();
				handleExceptions(offlineBody, pBarLayout, "nodata");
			}

			return null;
		}

		/**
		 * Runs on the UI thread through runOnUiThread. Tabs are rebuilt from tabSettingsDataSet,
		 * which parseJSON must already have filled.
		 */
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSource) {

			try {

				final Object[] objs = getTabData();

				events_tabs_title = (ArrayList<String>) objs[0];
				activeTabs = (CopyOnWriteArrayList<ConcurrentHashMap<String, String>>) objs[1];

				if (activeTabs.size() > 0) {
					hasTabData = true;
				}

				mPager = (HackyViewPager) findViewById(R.id.pager);


				// Tab mode: one adapter receives the titles and tab maps in matching order, and
				// the indicator is attached at page 0 and shown.
				if (hasTabData) {

					mPager.setOnPageChangeListener(new PageListener());

					mAdapter = new EventsViewPagerAdapter(getSupportFragmentManager(), events_tabs_title, activeTabs);
					mPager.setAdapter(mAdapter);
					mAdapter.setmCategoryName(categoryName);

					mIndicator.setViewPager(mPager, 0);


					mIndicator.setVisibility(View.VISIBLE);

				} else {

					mPager = (HackyViewPager) findViewById(R.id.pager);


					// No-tab mode: each ConcurrentHashMap row is copied into a plain HashMap for
					// EventsSingleViewPagerAdapter. For example, three events become three
					// HashMaps in the same order.
					if (dataSource != null && dataSource.size() > 0) {


						ArrayList<HashMap<String, String>> safeDataSource = new ArrayList<HashMap<String, String>>();

						for (ConcurrentHashMap<String, String> ccMap : dataSource) {

							HashMap<String, String> map = new HashMap<String, String>();
							for (Map.Entry<String, String> items : ccMap.entrySet()) {
								map.put(items.getKey(), items.getValue());
							}


							safeDataSource.add(map);


						}


						mAdapterNew = new EventsSingleViewPagerAdapter(getSupportFragmentManager(), safeDataSource);
						mAdapterNew.setCategory(seeAll);
						mAdapterNew.setmCategoryName(categoryName);
						mPager.setAdapter(mAdapterNew);

					} else {

						// With no rows, haveNet chooses between the "nodata" and "nonet" messages.
						if (haveNet) {
							handleExceptions(offlineBody, pBarLayout, "nodata");
						} else {
							handleExceptions(offlineBody, pBarLayout, "nonet");

						}

					}






				}



			} catch (Exception e) {
				e.printStackTrace();

			}

			// Reached on every path, including caught exceptions, so the progress bar never stays
			// up.
			dismissPBar();


		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
		}

		@Override
		public String setupRequest() {

			// For example: the "getevents" base URL, then "&date=" with today's date, then
			// "&request_type=" with this task's own field.
			return getBaseUrl("getevents") + "&date=" + TimeDateUtils.getDateToday() + "&request_type=" + request_type;

		}

	}

	private class PageListener extends ViewPager.SimpleOnPageChangeListener {
		public void onPageSelected(int position) {
			currentPage = position;
		}

	}

	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {

		final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

		try {

			final JSONObject jObject = new JSONObject(json);
			Iterator<?> keys = jObject.keys();

			while (keys.hasNext()) {
				final String currentKey = (String) keys.next();

				if (currentKey.equalsIgnoreCase("settings")) {
					// Cleared only when a "settings" key is present; a response without it keeps
					// the previous tab settings.
					tabSettingsDataSet.clear();
					detailSettingsDataSet.clear();
					final JSONObject jSettingsObject = jObject.getJSONObject(currentKey);
					Iterator<?> settingKeys = jSettingsObject.keys();

					while (settingKeys.hasNext()) {

						final String currentSettingsKey = (String) settingKeys.next();

						if (currentSettingsKey.equalsIgnoreCase("tab_settings")) {

							final JSONArray tabSettingArray = jSettingsObject.getJSONArray(currentSettingsKey);

							if (tabSettingArray != null && tabSettingArray.length() > 0) {

								for (int i = 0; i < tabSettingArray.length(); i++) {

									final JSONObject obj = tabSettingArray.getJSONObject(i);

									final Iterator<?> tabKeys = obj.keys();
									final ConcurrentHashMap<String, String> tabSettings = new ConcurrentHashMap<String, String>();

									while (tabKeys.hasNext()) {

										final String currentInnerKey = (String) tabKeys.next();

										tabSettings.put(currentInnerKey, obj.optString(currentInnerKey));

									}

									tabSettingsDataSet.add(tabSettings);
								}

							}
						} else if (currentSettingsKey.equalsIgnoreCase("detail_settings")) {

							final JSONArray detailSettingArray = jSettingsObject.getJSONArray(currentSettingsKey);

							if (detailSettingArray != null && detailSettingArray.length() > 0) {

								for (int i = 0; i < detailSettingArray.length(); i++) {

									final JSONObject obj = detailSettingArray.getJSONObject(i);

									final Iterator<?> detailKeys = obj.keys();
									final ConcurrentHashMap<String, String> detailSettings = new ConcurrentHashMap<String, String>();

									while (detailKeys.hasNext()) {

										final String currentInnerKey = (String) detailKeys.next();

										detailSettings.put(currentInnerKey, obj.optString(currentInnerKey));

									}

									detailSettingsDataSet.add(detailSettings);
								}

							}

						}


					}

				} else {

					// Each element of "data" becomes one map, so N elements give N rows in array
					// order.
					if (currentKey.equalsIgnoreCase("data")) {

						final JSONArray mJSONData = jObject.getJSONArray(currentKey);

						if (mJSONData.length() > 0) {
							for (int i = 0; i < mJSONData.length(); i++) {

								final JSONObject innerJObject = mJSONData.getJSONObject(i);
								final Iterator<?> innerKeys = innerJObject.keys();
								final ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();

								while (innerKeys.hasNext()) {

									final String currentInnerKey = (String) innerKeys.next();

									dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));

								}

								mDataSetJSON.add(dataMap);
							}
						}

					}
				}



				// A separate if-chain, checked for every key, including "settings" and "data",
				// which simply match nothing here.
				if (currentKey.equalsIgnoreCase("adv_settings")) {

					final JSONObject adJsonObj = jObject.getJSONObject(currentKey);
					Iterator<?> adKeys = adJsonObj.keys();

					while (adKeys.hasNext()) {

						String currentInnerKey = (String) adKeys.next();

						String optedString = adJsonObj.optString(currentInnerKey);

						// Empty ad values are normalised to "" before setAd applies the map.
						if (Utils.isEmpty(optedString)) {
							adMap.put(currentInnerKey, "");
						} else {
							adMap.put(currentInnerKey, optedString);
						}

					}

					setAd();


				} else if (currentKey.equalsIgnoreCase("next")) {
					nextDataUrl = jObject.optString(currentKey);

				} else if (!loadMore && currentKey.equalsIgnoreCase("deleted")) {

					// Clears the IDs from the previous response so only this response's deletions
					// reach deleteData.
					if (mDeleteSet != null) {
						mDeleteSet.clear();
					}


					final JSONArray mJSONDelete = jObject.getJSONArray(currentKey);

					if (mJSONDelete.length() > 0) {
						for (int d = 0; d < mJSONDelete.length(); d++) {

							final String innerItem = mJSONDelete.optString(d);
							mDeleteSet.add(innerItem);
						}
					}

				}
			}

			// Paging continues only when more than 9 rows arrived and "next" is non-empty and not
			// "EOF". For example, 10 rows with a next URL set loadMore to true, while 9 rows set
			// loadMore to false and force nextDataUrl to "EOF".
			sizeLimit = mDataSetJSON.size();

			if (sizeLimit > 9 && Utils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
				loadMore = true;
				ptrTriggered = false;
			} else {
				loadMore = false;
				nextDataUrl = "EOF";
			}


		} catch (Exception e) {
			// On any parse error the "nodata" view is shown and null is returned; onPrePostExecute
			// treats a null list like an empty one.
			e.printStackTrace();
			handleExceptions(offlineBody, pBarLayout, "nodata");
			return null;
		}

		return mDataSetJSON;
	}

	@Override
	public void setVariablesForDataSets() {

	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

	}

	@Override
	public int getRowLayout() {
		// No list row layout is supplied; rows are drawn by the pager's fragments.
		return 0;
	}

	@Override
	public void resetParams() {

	}

	/**
	 * Returns [titles, tabs] as two new parallel lists. A tab is kept only when "active" is
	 * exactly "1". Its title is "tab_name", or, if that is empty, the string mapped from
	 * "tab_language_key"; a tab with neither is skipped. For example, {active 1, tab_name "Music"}
	 * and {active 1, tab_language_key "past_tab"} give two titles, and an {active 0} tab is
	 * dropped.
	 */
	private Object[] getTabData() {

		ArrayList<String> events_tabs_title = new ArrayList<String>();
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> activeTabs = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

		 final Object[] objs = new Object[] {
				 events_tabs_title,
				 activeTabs
		 };

		 // Null or empty settings give two empty lists, which leads onPrePostExecute into
		 // single-adapter mode.
		 if(tabSettingsDataSet == null || tabSettingsDataSet.size() <= 0)return objs;

			for (ConcurrentHashMap<String, String> tabMap : tabSettingsDataSet) {

				if (tabMap.containsKey("active") && tabMap.get("active") != null) {

						if(tabMap.get("active").equals("1")) {

							if(Utils.isEmpty(tabMap.get("tab_name"))){

									if(Utils.isNotEmpty(tabMap.get("tab_language_key"))) {

										// An unrecognised key gives a null title, but the tab is
										// still added.
										String title = getStringKey(tabMap.get("tab_language_key"));
										events_tabs_title.add(title);
										activeTabs.add(tabMap);

									}


							}else {
								events_tabs_title.add(tabMap.get("tab_name"));
								activeTabs.add(tabMap);
							}


						}

				}

			}

		 return objs;

	}


	/**
	 * Maps five tab keys, compared case-insensitively, to string resources; any other or empty key
	 * returns null.
	 */
	private String getStringKey(String jsonComponent){

		if(Utils.isNotEmpty(jsonComponent)){

			if(jsonComponent.equalsIgnoreCase("today_tab")){
				return getString(R.string.app_events_tab_name_today);
			}else if(jsonComponent.equalsIgnoreCase("current_tab")){
				return getString(R.string.app_events_tab_name_present);
			}else if(jsonComponent.equalsIgnoreCase("future_tab")){
				return getString(R.string.app_events_tab_name_future);
			}else if(jsonComponent.equalsIgnoreCase("past_tab")){
				return getString(R.string.app_events_tab_name_past);
			}else if(jsonComponent.equalsIgnoreCase("occurrent_tab")){
				return getString(R.string.app_events_tab_name_ocurrent);
			}

		}

		return null;

	}

	/**
	 * Stores the whole raw response so the offline path can rebuild its settings later.
	 */
	private boolean saveToSharedPref(String offlineJson) {
		return mAppPreference.putString("offline_eventview_settings_json", offlineJson);
	}

	@Override
	public void offlineListView() {

	}

	/**
	 * Returns null until onCreate has run at least once.
	 */
	public static EventsViewPagerActivity getPagerActivity(){
		return pagerActivity;
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {

		// Stops a running load so it does not post results to a destroyed screen.
		if (eventAsyncTask != null)
			eventAsyncTask.cancel(true);

		super.onDestroy();


	}

	@Override
	protected void onStop() {
		// Ends the analytics session; it is paired with the registration in onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();

	}

	@Override
	protected void onStart() {
		super.onStart();

		Utils.registerFlurryAgent(this);

	}

	private View.OnClickListener changeCategoryListener = new View.OnClickListener() {

		public void onClick(View v) {

			showPopup(EventsViewPagerActivity.this);

		}

	};

	/**
	 * Lists categories from the database for the "location_id" extra and keeps the popup in the
	 * inherited window field. On dismiss, a non-empty choice sets the adapter's category (seeAll
	 * meaning ""), then the adapter is reattached to rebuild its pages. Tab mode also restores the
	 * indicator to currentPage.
	 */
	private void showPopup(EventsViewPagerActivity ctx) {
		if (ctx != null) {
			try {

				Cursor cursor = mDatabaseHelper.getEventsCategory(in.getStringExtra("location_id"));

				window = new CategoryPopup(ctx,
						cursor);

				window.setOnDismissListener(new PopupWindow.OnDismissListener() {

					public void onDismiss() {

						CategoryPopup window = EventsViewPagerActivity.this.window;
						try {
							if (window != null) {
								String category_name = EventsViewPagerActivity.this.window.getCategory();
								if (Utils.isNotEmpty(category_name)) {
									if(hasTabData) {
										if (category_name.equals(seeAll)) {
											mAdapter.setmCategoryName("");
										} else {
											mAdapter.setmCategoryName(category_name);
										}
										mAdapter.notifyDataSetChanged();
										mPager.setAdapter(mAdapter);
										mIndicator.setViewPager(mPager, currentPage);
									}else{
										if (category_name.equals(seeAll)) {
											mAdapterNew.setmCategoryName("");
										} else {
											mAdapterNew.setmCategoryName(category_name);
										}
										mAdapterNew.notifyDataSetChanged();
										mPager.setAdapter(mAdapterNew);
									}

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});


				// Called right after the popup is built from this cursor.
				Utils.manageCursor(cursor);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
