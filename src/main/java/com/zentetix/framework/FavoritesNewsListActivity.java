/*
 * Lists the user's stored news favorites and opens a detail screen for a tapped row. onCreate
 * builds the listener and queries, then dismisses the progress bar. onRestart re-reads the list
 * through requery. requery loads the "news" favorites and either shows the no-favorite message or
 * fills the list with NewsArrayAdapter. A swipe on a row passes its unique id to onCancelAlert,
 * and a plain tap opens NewsDetailActivity.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;

import org.apache.commons.lang3.StringUtils;

public final class FavoritesNewsListActivity extends FavoritesListActivity {

	@Override
	protected void onResume() {
		try {
			// Clears the container background on each resume; any exception here is swallowed, so
			// the resume still proceeds.
			this.mainContainer.setBackgroundColor(0);
		} catch (final Exception e) {
		}
		super.onResume();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		this.mContext = this;
		this.onCreateContentView();
		// The progress bar is dismissed only after the content view and first query have run.
		this.dismissPBar();
	}

	@Override
	public void onCreateContentView() {

		FavoritesNewsListActivity.this.mainContainer.setBackgroundColor(0);
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view,
					final int position, final long id) {

				String uniqueID = null;
				try {
					// The row id is narrowed to an int to look up the unique id. A missing item is
					// logged and the tap is ignored.
					uniqueID = FavoritesNewsListActivity.this.getUniqueId(NumberUtils
							.safeLongToInt(id));
					if (FavoritesNewsListActivity.this.swipeDetector.swipeDetected()) {
						FavoritesNewsListActivity.this.onCancelAlert(uniqueID,
								FavoritesNewsListActivity.this.mContext);
					} else {
						// Navigation happens only for a non-empty id, with the favorite flag and
						// id passed as string extras.
						if (StringUtils.isNotEmpty(uniqueID)) {
							final Intent intent = new Intent(
									FavoritesNewsListActivity.this.getActivity(),
									NewsDetailActivity.class);
							intent.putExtra("from_favorite", "yes");
							intent.putExtra("uniqueid", uniqueID);
							FavoritesNewsListActivity.this.startActivity(intent);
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

		// Re-reads the favorites on return from stopped, so the list reflects changes made
		// meanwhile.
		this.requery();
	}

	@Override
	public void query() {
		this.requery();
	}

	@Override
	public void requery() {

		// Exceptions from the database read are not caught in this method and reach the caller.
		final Cursor cursor = this.mDatabaseHelper.getFavorites("news");

		// An empty result hides the list and shows the "nofavorite" state. Otherwise the rows are
		// converted before the list becomes visible.
		if (cursor.getCount() == 0) {
			FavoritesNewsListActivity.this.mListView.setVisibility(View.GONE);
			FavoritesNewsListActivity.this
					.handleExceptions(FavoritesNewsListActivity.this.offlineBody,
							FavoritesNewsListActivity.this.pBarLayout,"nofavorite");
		} else if (cursor.getCount() > 0) {
			FavoritesNewsListActivity.this.mOfflineDataSet = this.converter(cursor);

			FavoritesNewsListActivity.this.mListView.setVisibility(View.VISIBLE);
			FavoritesNewsListActivity.this.offlineBody.setVisibility(View.GONE);
			FavoritesNewsListActivity.this.mListView
					.setAdapter(new NewsArrayAdapter(this.getActivity(),
							R.layout.news_list_row,
							FavoritesNewsListActivity.this.mOfflineDataSet));
		}

		// The cursor is handed to manageCursor after either branch.
		Utils.manageCursor(cursor);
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
