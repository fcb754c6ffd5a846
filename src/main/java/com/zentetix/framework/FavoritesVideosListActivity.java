/*
 * Shows the user's saved video favourites in the inherited list, reading them from the database
 * under the "video" type. onCreate sets the shared activity and context references, then
 * onCreateContentView installs the row click handler and loads the rows through query, which
 * delegates to requery. Tapping a row opens VideoDetailActivity for that favourite; a swipe on the
 * row is passed to onCancelAlert instead. Flurry analytics is registered in onStart and its
 * session ended in onStop.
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
 * Favourite videos management.
 *
 */
public final class FavoritesVideosListActivity extends FavoritesListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this;
        // These are assigned before the content view is built, because the click handler passes
        // mContext to onCancelAlert.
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
                    // The row id is narrowed to an int and mapped to the favourite's unique id; an
                    // ItemNotFoundException is printed and the tap is ignored.
                    String uniqueId = getUniqueId(NumberUtils.safeLongToInt(id));
                    if (swipeDetector.swipeDetected()) {
                        onCancelAlert(uniqueId, mContext);

                    } else {
                        // A row with an empty or null unique id opens nothing.
                        if (StringUtils.isNotEmpty(uniqueId)) {


                            Intent news_intent = new Intent(FavoritesVideosListActivity.this, VideoDetailActivity.class);
                            // The detail screen gets "from_favorite" set to "yes" and the
                            // favourite id under "uniqueid".
                            news_intent.putExtra("from_favorite", "yes");
                            news_intent.putExtra("uniqueid", uniqueId);
                            startActivity(news_intent);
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
        // Reloads the favourites when the activity restarts, so the list reflects the database.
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

        // There is no try block here, so an exception from the query or the adapter propagates to
        // the caller.
        Cursor cursor = mDatabaseHelper.getFavorites("video");

        // Zero rows hide the list and show the "nofavorite" state through handleExceptions;
        // otherwise the rows are converted, the list is shown and a new VideosArrayAdapter is
        // bound.
        if (cursor.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            handleExceptions(offlineBody, pBarLayout, "nofavorite");
        } else if (cursor.getCount() > 0) {
            mOfflineDataSet = converter(cursor);
            mListView.setVisibility(View.VISIBLE);
            offlineBody.setVisibility(View.GONE);
            mListView.setAdapter(new VideosArrayAdapter(this.getActivity(), R.layout.video_galleries_list_row, mOfflineDataSet));
        }
        // The cursor is passed to Utils.manageCursor after either branch.
        Utils.manageCursor(cursor);

    }

    /*(non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {

        // The Flurry session is ended before the parent's onStop.
        FlurryAgent.onEndSession(this);

        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.registerFlurryAgent(this);

    }
}
