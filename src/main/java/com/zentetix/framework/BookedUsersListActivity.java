/*
 * Shows a pull-to-refresh list of users booked on one instance, whose id comes from the
 * "instance_id" extra read in onCreate. onCreateContentView wires the retry and refresh handlers
 * and starts a LoadUsersTask. The task builds its URL in setupRequest, fetches and parses with
 * parseJSON off the UI thread, then passes the rows to onPrePostExecute on the UI thread, which
 * builds or extends the adapter. Inherited flags (haveNet, genericLoad, ptrTriggered, loadMore,
 * isDataLoading) decide whether rows replace or extend the list and which empty-state message
 * shows. A running task is cancelled before a replacement starts and in onDestroy.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BookedUsersListActivity extends ZenteTixListActivity {

	private String instance_id = "";
	private BookedUsersArrayAdapter mUsersArrayAdapter;
	private LoadUsersTask loadUsersTask;
	private LoadUsersTask loadMoreTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		instance_id = in.getStringExtra("instance_id");

		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {

		try {

			// The row layout id is kept so onPrePostExecute can build the adapter with it.
			row = getRowLayout();

			if (IPConstants.app_settings.containsKey("app_custom_news_bg")) {
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_news_bg"), true, null);
			}

			tvRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retry reloads only when a connection exists. genericLoad is set to true so
					// the result replaces the adapter. The old task is cancelled first so only one
					// load writes to the list.
					if (haveNetConnection()) {
						haveNet = true;

						if (offlineBody != null) {
							offlineBody.setVisibility(View.GONE);
						}

						showPBar();
						genericLoad = true;
						ptrTriggered = false;

						if (loadUsersTask != null) {
							loadUsersTask.cancel(true);
						}

						loadUsersTask = new LoadUsersTask(genericLoad);
						loadUsersTask.run(loadUsersTask.setupRequest());
					} else {
						haveNet = false;
					}
				}
			});

			setTableHeaderTitle("scheduler");

			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {

					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					// ptrTriggered makes onPrePostExecute discard the old adapter, because
					// resetParams has just set genericLoad to false.
					ptrTriggered = true;

					resetParams();

					if (loadUsersTask != null) {
						loadUsersTask.cancel(true);
					}

					// The constructor does not keep its argument; the task reads the activity's
					// genericLoad when results arrive.
					loadUsersTask = new LoadUsersTask(genericLoad);
					loadUsersTask.run(loadUsersTask.setupRequest());
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				}
			});

			mListView.setSelector(R.drawable.list_selector);

			genericLoad = true;
			ptrTriggered = false;

			if (loadUsersTask != null) {
				loadUsersTask.cancel(true);
			}

			if (loadMoreTask != null) {
				loadMoreTask.cancel(true);
			}

			loadUsersTask = new LoadUsersTask(genericLoad);
			// A load starts only when haveNet is already true and no load is in flight; otherwise
			// the offline or no-data state shows. The list stays hidden until onPrePostExecute has
			// rows to show.
			if (haveNet && genericLoad && !isDataLoading) {
				haveNet = true;
				mListView.setVisibility(View.GONE);
				loadUsersTask.run(loadUsersTask.setupRequest());
			} else {
				offlineListView();
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class LoadUsersTask extends AsyncTask {

		LoadUsersTask(boolean genericLoad) {
			super(getActivity(), false);
		}

		@Override
		protected Void doInBackground(String... urls) {

			Log("URL CALLED: " + urls[0]);
			// The fetch and parse run on the background thread. The results are posted back with
			// runOnUiThread because only that thread may touch the views.
			if (haveNet) {
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(
						getActivity(), urls[0], offlineBody, pBarLayout));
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
						dismissProgressDialog(mProgressDialog);
						offlineListView();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			try {

				if (result != null) {
					// Refresh and first load rebuild the adapter; for example, 10 old rows and 10
					// new ones leave 10. With loadMore set and the adapter kept, the 10 new rows
					// are appended, giving 20.
					if (ptrTriggered || genericLoad) {
						if (mUsersArrayAdapter != null) {
							mUsersArrayAdapter.clear();
							mUsersArrayAdapter = null;
						}
					}

					if (mUsersArrayAdapter == null) {
						mUsersArrayAdapter = new BookedUsersArrayAdapter(getActivity(), row, result);
					} else if (loadMore) {
						for (ConcurrentHashMap<String, String> item : result) {
							mUsersArrayAdapter.add(item);
						}
					}

					if (genericLoad) {
						offlineBody.setVisibility(View.GONE);
					}
					mListView.setAdapter(mUsersArrayAdapter);

					if (loadMore) {
						// After a page is appended the selection lands near the join; with 20 rows
						// it selects row 11.
						mListView.setSelection(mUsersArrayAdapter.getCount() - 9);
					}

					if (nextDataUrl.equalsIgnoreCase("EOF")) {
						mListView.setSelection(mUsersArrayAdapter.getCount() - 1);
					}

					if (!loadMore) {
						tableFooter.setVisibility(View.GONE);

						if (genericLoad) {
							mListView.setSelection(0);
						}
					}
				}

				mPullRefreshListView.onRefreshComplete();
				dismissPBar();

				// The footer is detached once hidden and not paging, and any failure to remove it
				// is ignored.
				if (tableFooter.getVisibility() == View.GONE && !loadMore) {
					try {
						mListView.removeFooterView(tableFooter);
					} catch (Exception e) {

					}
				}

				// A null result, from a parse failure, and an empty list both lead to the "nodata"
				// state.
				if (result != null && result.size() != 0) {
					mListView.setVisibility(View.VISIBLE);
				} else {
					handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
				}

			} catch (Exception e) {
				e.printStackTrace();
				isDataLoading = false;
				dismissProgressDialog(mProgressDialog);
			}
			// The progress dialog is dismissed and isDataLoading cleared on every path, including
			// after a caught exception, so a later load is not blocked.
			dismissProgressDialog(mProgressDialog);
			isDataLoading = false;
		}

		@Override
		public String setupRequest() {
			// The token parameter is added only for a logged-in user. With id 42 this gives the
			// base URL plus "&instance_id=42&in4u_token=…"; otherwise it stops after the id.
			return hasInForYouLogin() ? getBaseUrl("getusersbyinstance") + "&instance_id=" + instance_id + "&"
					+ "in4u_token=" + getIn4UToken(mContext) : getBaseUrl("getusersbyinstance") + "&instance_id="
					+ instance_id;
		}
	}

	@Override
	public void resetParams() {
		// The adapter is discarded only when there is a connection. Otherwise haveNet tells whether
		// there is one, and the current rows stay in the adapter.
		genericLoad = false;
		loadMore = false;
		if (mUsersArrayAdapter != null && haveNetConnection()) {
			haveNet = true;
			mUsersArrayAdapter.clear();
			mUsersArrayAdapter = null;
		} else {
			haveNet = haveNetConnection();
		}

		removePushExtras();
		nextDataUrl = "";
	}

	@Override
	public void offlineListView() {
		// The message depends on a live connectivity check: "nodata" when connected, "nonet" when
		// not.
		haveNet = false;
		mListView.setVisibility(View.GONE);

		if (haveNetConnection()) {
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		} else {
			handleExceptions(mListView, offlineBody, pBarLayout, "nonet");
		}

		dismissPBar();
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

	}

	@Override
	public void setVariablesForDataSets() {

	}

	@Override
	public int getRowLayout() {
		return R.layout.booked_users_list_row;
	}

	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {
		// Only the "data" key, matched ignoring case, is read. Each object in its array becomes a
		// map of key to optString value, so {"data":[{"name":"A","id":3}]} yields one map {name=A,
		// id=3}.
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			JSONObject jObject = new JSONObject(json);

			Iterator<?> keys = jObject.keys();
			nextDataUrl = "";
			String currentKey;

			while (keys.hasNext()) {

				currentKey = (String) keys.next();

				if (currentKey.equalsIgnoreCase("data")) {
					JSONObject innerJObject;
					JSONArray mJSONData = jObject.getJSONArray(currentKey);
					String currentInnerKey;

					for (int i = 0; i < mJSONData.length(); i++) {
						innerJObject = mJSONData.getJSONObject(i);
						Iterator<?> innerKeys = innerJObject.keys();

						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();

						while (innerKeys.hasNext()) {
							currentInnerKey = (String) innerKeys.next();
							dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
						}

						mDataSetJSON.add(dataMap);
					}
				}
			}

			// sizeLimit records this page's row count, and the rows are also added to
			// mOnlineDataSet. Any parse exception returns null instead.
			sizeLimit = mDataSetJSON.size();
			mOnlineDataSet.addAll(mDataSetJSON);

			return mDataSetJSON;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				return null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {

		// Both tasks are cancelled so neither outstanding load keeps running after the activity is
		// destroyed.
		if (loadUsersTask != null) {
			loadUsersTask.cancel(true);
		}

		if (loadMoreTask != null) {
			loadMoreTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Ending the Flurry session here pairs with the registration in onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}
}
