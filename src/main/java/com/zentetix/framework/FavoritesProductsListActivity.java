/*
 * Shows the user's saved product favourites in the inherited list, reading them from the database
 * under the "product" type. onCreate sets the shared activity and context references, then builds
 * the content view. onCreateContentView first runs the parent's setup, then installs the row click
 * handler and loads the rows through query, which delegates to requery. Tapping a row opens
 * ProductDetailActivity for that favourite, while a swipe is passed to onCancelAlert. Flurry
 * analytics runs between onStart and onStop.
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
 * Favourite products management.
 *
 */
public final class FavoritesProductsListActivity extends FavoritesListActivity {

    /**
     * {@inheritDoc}
     *
     * @param savedInstanceState is used to resume previous states
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Both references are set before the content view is built, because the click handler
        // hands mContext to onCancelAlert.
        mContext = this;
        onCreateContentView();
    }

    /*(non-Javadoc)
     * @see com.zentetix.framework.ZenteTixActivity#onCreateContentView()
     */
    @Override
    public void onCreateContentView() {
        // The parent's content setup runs before this screen changes mainContainer and mListView.
        super.onCreateContentView();
        mainContainer.setBackgroundColor(Color.TRANSPARENT);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // The row id is narrowed to an int and mapped to the favourite's unique id; an
                    // ItemNotFoundException is printed and the tap is dropped.
                    String uniqueId = getUniqueId(NumberUtils.safeLongToInt(id));
                    if (swipeDetector.swipeDetected()) {
                        onCancelAlert(uniqueId, mContext);

                    } else {
                        // Only a non-empty unique id leads to the detail screen.
                        if (StringUtils.isNotEmpty(uniqueId)) {
                            Intent news_intent = new Intent(getActivity(), ProductDetailActivity.class);
                            // The detail screen receives "from_favorite" set to "yes" and the id
                            // under "uniqueid".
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
        // Re-reads the favourites each time the activity restarts, so the list matches the
        // database.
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
            Cursor cursor = mDatabaseHelper.getFavorites("product");

            // An empty result hides the list and has handleExceptions show the "nofavorite" state;
            // a non-empty result converts the rows, shows the list and binds a new
            // ProductsArrayAdapter.
            if (cursor.getCount() == 0) {
                mListView.setVisibility(View.GONE);
                handleExceptions(offlineBody, pBarLayout, "nofavorite");
            } else if (cursor.getCount() > 0) {
                mOfflineDataSet = converter(cursor);
                mListView.setVisibility(View.VISIBLE);
                offlineBody.setVisibility(View.GONE);
                mListView.setAdapter(new ProductsArrayAdapter(this.getActivity(), R.layout.products_list_row2, mOfflineDataSet));
            }

            // The cursor is passed to Utils.manageCursor whether or not any rows were found.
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
        // The Flurry session is ended before the parent's onStop runs.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.registerFlurryAgent(this);

    }
}
