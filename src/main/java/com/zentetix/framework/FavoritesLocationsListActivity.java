/*
 * Lists the user's stored location favorites and opens a detail screen for a tapped row. onCreate
 * and onRestart both reach requery, directly or through query. requery loads the "location"
 * favorites and either shows the no-favorite message or fills the list with LocationsArrayAdapter.
 * A tap looks up the row's unique id; a swipe passes it to onCancelAlert, and a plain tap opens
 * LocationDetailActivity.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;

import org.apache.commons.lang3.StringUtils;

public final class FavoritesLocationsListActivity extends FavoritesListActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		this.mContext = this;

		// The list views are available once super.onCreate has run, so the click listener and
		// first query come after it.
		this.onCreateContentView();
	}

	@Override
	public void onCreateContentView() {

		FavoritesLocationsListActivity.this.mainContainer.setBackgroundColor(0);
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view,
					final int position, final long id) {

				String uniqueID = null;
				try {
					// The row id is narrowed to an int to look up the unique id. An
					// ItemNotFoundException is logged and the tap does nothing.
					uniqueID = FavoritesLocationsListActivity.this.getUniqueId(NumberUtils
							.safeLongToInt(id));
					if (FavoritesLocationsListActivity.this.swipeDetector.swipeDetected()) {
						FavoritesLocationsListActivity.this.onCancelAlert(uniqueID,
								FavoritesLocationsListActivity.this.mContext);
					} else {
						// A null or empty id opens nothing.
						if (StringUtils.isNotEmpty(uniqueID)) {
							final Intent intent = new Intent(
									FavoritesLocationsListActivity.this.getActivity(),
									LocationDetailActivity.class);
							// Passes a favorite flag and the unique id to the detail screen as
							// string extras.
							intent.putExtra("from_favorite", "yes");
							intent.putExtra("uniqueid", uniqueID);
							FavoritesLocationsListActivity.this.startActivity(intent);
						}
					}
				} catch (final ItemNotFoundException e) {
					e.printStackTrace();
				}

			}
		});
		this.query();
	}

	@Override
	public void onRestart() {
		super.onRestart();

		this.activity = this;
		this.mContext = this;

		// Re-reads the favorites when the activity returns from being stopped, so the list
		// reflects changes made meanwhile.
		this.requery();
	}

	@Override
	public void query() {
		this.requery();
	}

	@Override
	public void requery() {

		try {
			final Cursor cursor = this.mDatabaseHelper.getFavorites("location");

			// An empty result hides the list and shows the "nofavorite" state through
			// handleExceptions.
			if (cursor.getCount() == 0) {
				FavoritesLocationsListActivity.this.mListView.setVisibility(View.GONE);
				FavoritesLocationsListActivity.this.handleExceptions(
						FavoritesLocationsListActivity.this.offlineBody,
						FavoritesLocationsListActivity.this.pBarLayout,
						"nofavorite");
			} else if (cursor.getCount() > 0) {
				FavoritesLocationsListActivity.this.mListView.setVisibility(View.VISIBLE);
				FavoritesLocationsListActivity.this.offlineBody.setVisibility(View.GONE);
				FavoritesLocationsListActivity.this.mOfflineDataSet = this.converter(cursor);

				FavoritesLocationsListActivity.this.mListView
						.setAdapter(new LocationsArrayAdapter(this.getActivity(),
								R.layout.locations_list_row,
								FavoritesLocationsListActivity.this.mOfflineDataSet));
			}
			// The cursor is handed to manageCursor after either branch. Any exception in this
			// method is logged, leaving the list as it was.
			Utils.manageCursor(cursor);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		// The analytics session ends before super.onStop; onStart opens it after super.onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Utils.registerFlurryAgent(this);
	}

}
