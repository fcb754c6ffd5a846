/*
 * Shows the user's saved point-of-interest favourites in the inherited list, loading them from the
 * database under the "poi" type. onCreate sets the shared activity and context references, then
 * builds the content view. onCreateContentView installs the row click handler and calls query,
 * which only delegates to requery. Tapping a row opens POIDetailActivity for that favourite, while
 * a swipe on the row goes to onCancelAlert instead. Flurry analytics is registered in onStart and
 * its session is ended in onStop.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;

import org.apache.commons.lang3.StringUtils;

/**
 * Favourite Locations POIs management.
 *
 */
public final class FavoritesPOIsListActivity extends FavoritesListActivity {

    /**
     * {@inheritDoc}
     *
     * @param savedInstanceState is used to resume previous states
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click handler passes mContext to onCancelAlert, so both references are assigned
        // before onCreateContentView runs.
        activity = this;
        mContext = this;
        onCreateContentView();

    }

    /*(non-Javadoc)
     * @see com.zentetix.framework.ZenteTixActivity#onCreateContentView()
     */
    @Override
    public void onCreateContentView() {
        mainContainer.setBackgroundColor(Color.TRANSPARENT);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // The adapter row id is narrowed to an int and looked up as the favourite's
                    // unique id; if that lookup throws ItemNotFoundException, the trace is printed
                    // and the tap does nothing.
                    String uniqueId = getUniqueId(NumberUtils.safeLongToInt(id));
                    if (swipeDetector.swipeDetected()) {
                        onCancelAlert(uniqueId, mContext);

                    } else {
                        // A row whose unique id is null or empty opens nothing.
                        if (StringUtils.isNotEmpty(uniqueId)) {

                            Intent locationDetailIntent = new Intent(getActivity(), POIDetailActivity.class);
                            // The detail screen receives the "from_favorite" flag set to "yes" and
                            // the favourite's id under "uniqueid".
                            locationDetailIntent.putExtra("from_favorite", "yes");
                            locationDetailIntent.putExtra("uniqueid", uniqueId);
                            startActivity(locationDetailIntent);
                        }

                    }

                } catch (ItemNotFoundException e) {
                    e.printStackTrace();
                }
            }

        });
        query();

    }

    /*(non-Javadoc)
     * @see com.zentetix.framework.ZenteTixActivity#onRestart()
     */
    @Override
    public void onRestart() {
        super.onRestart();
        activity = this;
        mContext = this;
        // Reloads from the database whenever the activity comes back, so the list shows the
        // favourites as they are now.
        requery();

    }

    /*(non-Javadoc)
     * @see com.zentetix.framework.ZenteTixActivity#query()
     */
    @Override
    public void query() {
        requery();
    }


    /*(non-Javadoc)
     * @see com.zentetix.framework.ZenteTixActivity#requery()
     */
    @Override
    public void requery() {

        try {
            Cursor cursor = mDatabaseHelper.getFavorites("poi");

            // With zero rows the list is hidden and handleExceptions is given the "nofavorite"
            // key; with rows, the list is shown, the offline body is hidden and a new
            // LocationsArrayAdapter is built over the converted rows.
            if (cursor.getCount() == 0) {
                mListView.setVisibility(View.GONE);
                handleExceptions(offlineBody, pBarLayout, "nofavorite");

            } else if (cursor.getCount() > 0) {
                mListView.setVisibility(View.VISIBLE);
                offlineBody.setVisibility(View.GONE);
                mOfflineDataSet = converter(cursor);
                mListView.setAdapter(new LocationsArrayAdapter(this.getActivity(), R.layout.locations_list_row, mOfflineDataSet));
            }

            // The cursor goes to Utils.manageCursor on both branches, after converter has copied
            // its rows into mOfflineDataSet.
            Utils.manageCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*(non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {

        // The Flurry session is ended before super.onStop; registration in onStart happens after
        // super.onStart.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.registerFlurryAgent(this);

    }
}
