/*
 * Builds a list page in code, with a list, an ErrorView and a centred spinner, and fills it from
 * event rows passed as arguments or through an EventsTask. Online, the task follows nextDataUrl
 * page by page; offline, it converts the database's events cursor. Both paths end in
 * populateListView on the UI thread, which filters by categoryName into shown and installs an
 * EventsArrayAdapter over it. Clicks index the same shown list, so the two must stay in step.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One page of the events screen: the events of a tab (asked from getevents with the tab's
 * language key as request_type, following "next" pages; offline the stored events) or the given
 * event rows, of the category categoryName when it is set. A row opens EventDetailActivity.
 */
public class EventsListFragment extends GenericFragment {

	/**
	 * Owned by this page: it is cleared and refilled on every populate, and the installed adapter
	 * holds this same instance.
	 */
	private final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> shown = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	private String categoryName = "";

	public static android.support.v4.app.Fragment newInstance(ConcurrentHashMap<String, String> tab, int position, String category,
			CharSequence title, String categoryName) {
		Bundle args = new Bundle();
		// A copy is stored, so later changes to the caller's tab map do not reach the page.
		args.putSerializable("tab", new HashMap<String, String>(tab));
		args.putInt("position", position);
		args.putString("category", category);
		// A null title is stored as "".
		args.putString("title", title == null ? "" : title.toString());
		args.putString("categoryName", categoryName);
		EventsListFragment f = new EventsListFragment();
		f.setArguments(args);
		return f;
	}

	/** A page over the given events (no request). */
	public static android.support.v4.app.Fragment newInstance(ArrayList<HashMap<String, String>> events, String category, String categoryName) {
		Bundle args = new Bundle();
		args.putSerializable("rows", events);
		args.putString("category", category);
		args.putString("categoryName", categoryName);
		EventsListFragment f = new EventsListFragment();
		f.setArguments(args);
		return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mContext = mActivity;
		mLayoutInflater = inflater;
		mDatabaseHelper = SQLiteHelper.getInstance(mContext);
		categoryName = getArguments().getString("categoryName");
		FrameLayout root = new FrameLayout(mContext);
		mListView = new ListView(mContext);
		root.addView(mListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		offlineBody = new ErrorView(mContext);
		offlineBody.setVisibility(View.GONE);
		root.addView(offlineBody, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		pBarLayout = new android.widget.LinearLayout(mContext);
		pBarLayout.addView(new ProgressBar(mContext));
		root.addView(pBarLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is looked up in shown by its item id, so the adapter's ids must equal
				// indexes into shown.
				ConcurrentHashMap<String, String> row = shown.get((int) id);
				Intent intent = new Intent(mActivity, EventDetailActivity.class);
				intent.putExtra("uniqueid", row.get("uniqueid"));
				// The row is sent as a HashMap copy so the detail screen gets it as a serializable
				// extra.
				intent.putExtra("row", new HashMap<String, String>(row));
				startActivity(intent);
			}
		});
		// The rows argument takes precedence: when it is present, no request is made.
		Serializable rows = getArguments().getSerializable("rows");
		if (rows != null) {
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
			// Each HashMap is copied into a ConcurrentHashMap, the type populateListView and the
			// adapter take.
			for (HashMap<String, String> r : (ArrayList<HashMap<String, String>>) rows) {
				data.add(new ConcurrentHashMap<String, String>(r));
			}
			populateListView(data);
		} else {
			Map<String, String> tab = (Map<String, String>) getArguments().getSerializable("tab");
			// A tab without tab_language_key sends an empty request_type.
			String type = tab.get("tab_language_key") != null ? tab.get("tab_language_key") : "";
			EventsTask task = new EventsTask();
			task.run(task.getBaseUrl("getevents") + "&date=" + TimeDateUtils.getDateToday() + "&request_type=" + type);
		}
		return root;
	}

	private class EventsTask extends AsyncTask {
		EventsTask() {
			super(mActivity, false);
		}

		@Override
		public String setupRequest() {
			return null;
		}

		@Override
		protected Void doInBackground(String... urls) {
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
			if (haveNetConnection()) {
				String url = urls[0];
				// Before each request nextDataUrl is reset to "EOF", so the loop continues only if
				// a new value is stored there while the page is fetched or parsed. An empty url,
				// "EOF" or cancellation ends the loop.
				while (Utils.isNotEmpty(url) && !"EOF".equalsIgnoreCase(url) && !isCancelled()) {
					nextDataUrl = "EOF";
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> page = parseJSON(queryRESTurl(mActivity, url, offlineBody, pBarLayout));
					// A failed page ends paging but keeps the pages gathered so far.
					if (page == null) break;
					data.addAll(page);
					url = nextDataUrl;
				}
			} else {
				Cursor c = mDatabaseHelper.getEvents();
				data = converter(c);
				// The cursor is released once its rows are converted.
				Utils.manageCursor(c);
			}
			// doInBackground runs off the UI thread, so the result is posted through
			// onPrePostExecute rather than applied here.
			onPrePostExecute(data);
			return null;
		}

		@Override
		public void onPrePostExecute(final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The fragment may be detached before the result arrives; isAdded skips
						// populating in that case.
						if (isAdded()) populateListView(result);
					}
				});
			}
		}
	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		// The spinner is dismissed first, so it is gone whether rows or the error view are shown.
		dismissPBar();
		shown.clear();
		for (ConcurrentHashMap<String, String> row : dataSet) {
			// An empty categoryName keeps every row; otherwise only rows whose "category" equals
			// it exactly, so "Yoga" keeps category "Yoga" but not "yoga".
			if (Utils.isEmpty(categoryName) || categoryName.equals(row.get("category"))) shown.add(row);
		}
		if (shown.isEmpty()) {
			// When no row passes the filter, handleExceptions is given the "noevents" type instead
			// of an empty list.
			handleExceptions(mListView, offlineBody, pBarLayout, "noevents");
		} else {
			offlineBody.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// A fresh adapter is installed over shown on each populate.
			mListView.setAdapter(new EventsArrayAdapter(mContext, getRowLayout(), shown));
		}
	}

	@Override
	public int getRowLayout() {
		return R.layout.events_list_row2;
	}

	@Override
	public int getDeviceHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public void Log(String msg) {
		Logger.logD(tag, msg);
	}

	@Override
	public void offlineListView() {
	}

	@Override
	public void resetParams() {
	}

	@Override
	public void setVariablesForDataSets() {
	}

	@Override
	public void startActivityByPush(String action) {
	}

	@Override
	public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, String tag) {
		return null;
	}
}
