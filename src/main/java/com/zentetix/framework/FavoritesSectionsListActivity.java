/*
 * Builds the favourites menu: one row for each content section that has a controller configured,
 * and tapping a row opens that section's favourites list. createAdapter loads each section's
 * controller map by activity name, then lets category entries replace those maps. It tags each
 * usable map with the simple class name of its favourites activity and appends it to the favorites
 * list in a fixed order. The click handler relies on that order, because it uses the list position
 * to pick the map and resolves the stored name to an activity class. The adapter is built once and
 * reused.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FavoritesSectionsListActivity extends ZenteTixActivity {
    /**
     * Key added to each section's controller map to hold the simple class name of the favourites
     * activity that the row opens.
     */
    private static String FAVORITES_ACTIVITY_NAME = "fav_ac_name";
    private ConcurrentHashMap<String, String> news_controller;
    private ConcurrentHashMap<String, String> events_controller;
    private ConcurrentHashMap<String, String> video_controller;
    private ConcurrentHashMap<String, String> locations_poi_controller;
    private ConcurrentHashMap<String, String> booking_controller;
    private ConcurrentHashMap<String, String> location_controller;
    private ConcurrentHashMap<String, String> prod_controller;
    private ConcurrentHashMap<String, String> ecom_controller;
    /**
     * Backing list of the adapter; the row index matches the index in this list, which is how the
     * click handler finds the tapped section.
     */
    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> favorites = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
    private FavoritestSectionsListAdapter adapter;
    private ListView favList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateContentView();
        dismissPBar();

    }


    @Override
    public void onCreateContentView() {
        // The layout must be set before fav_list can be looked up.
        setContentView(R.layout.favorites_list_layout, R.id.wrapper);
        // The mix objects list view here
        favList = (ListView) findViewById(R.id.fav_list);

        FavoritestSectionsListAdapter myAdapter = createAdapter();
        favList.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();


        favList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {



                    // The tapped row's position indexes favorites directly, so rows and list
                    // entries must keep the same order.
                    ConcurrentHashMap<String, String> fav = favorites.get(position);


                    String fav_list_name = fav.get(FAVORITES_ACTIVITY_NAME);

                    // The stored simple class name, such as "FavoritesNewsListActivity" for a news
                    // row, is turned into a full class path and loaded by reflection.
                    String destClass = ClassUtils.getActivityPath(fav_list_name);

                    Intent liste_intent = new Intent(mContext, Class.forName(destClass));

                    // The opened list is asked to show a navigation bar, with an empty navigation
                    // type.
                    liste_intent.putExtra("have_navigation_bar",true);
                    liste_intent.putExtra(NavigationFactory.NAVIGATION_TYPE, "");

                    startActivity(liste_intent);


                } catch (Exception e) {

                }
            }

        });

    }

    private FavoritestSectionsListAdapter createAdapter() {
        // Once an adapter exists it is returned as is, so the controller lookups and the additions
        // to favorites happen only on the first call.
        if (adapter != null) {
            return adapter;

        }


        news_controller = SettingsManager.getInstance().getControllerByNameFromDB("NewsListActivity");
        events_controller = SettingsManager.getInstance().getControllerByNameFromDB("EventsViewPagerActivity");

        video_controller = SettingsManager.getInstance().getControllerByNameFromDB("VideoGalleriesListActivity");
        booking_controller = SettingsManager.getInstance().getControllerByNameFromDB("BookingDaySelectionActivity");

        location_controller = SettingsManager.getInstance().getControllerByNameFromDB("LocationsListActivity");
        ecom_controller = SettingsManager.getInstance().getControllerByNameFromDB("EComProductsListActivity");
        prod_controller = SettingsManager.getInstance().getControllerByNameFromDB("ProductsListActivity");
        locations_poi_controller = SettingsManager.getInstance().getControllerByNameFromDB("LocationsPOIsListActivity");
        // Runs after the lookups by name, so a category entry with a matching component replaces
        // the map that was found by activity name.
        checkFormCategoryComponents();

        // News
        if (news_controller != null && news_controller.size() > 0) {
            news_controller.put(FAVORITES_ACTIVITY_NAME, FavoritesNewsListActivity.class.getSimpleName());
            favorites.add(news_controller);
        }
        // events
        if (events_controller != null && events_controller.size() > 0) {
            events_controller.put(FAVORITES_ACTIVITY_NAME, FavoritesEventsListActivity.class.getSimpleName());
            favorites.add(events_controller);
        }
        // videogalleries
        if (video_controller != null && video_controller.size() > 0) {
            video_controller.put(FAVORITES_ACTIVITY_NAME, FavoritesVideosListActivity.class.getSimpleName());
            favorites.add(video_controller);
        }

        // has booking
        if (booking_controller != null && booking_controller.size() > 0) {
            booking_controller.put(FAVORITES_ACTIVITY_NAME, FavoritesBookingListActivity.class.getSimpleName());
            favorites.add(booking_controller);
        }
        // has locations.
        if (location_controller != null && location_controller.size() > 0) {
            location_controller.put(FAVORITES_ACTIVITY_NAME, FavoritesLocationsListActivity.class.getSimpleName());
            favorites.add(location_controller);
        }
        //has ecommerce
        if (ecom_controller != null && ecom_controller.size() > 0) {
            ecom_controller.put(FAVORITES_ACTIVITY_NAME, FavoritesEComProductsListActivity.class.getSimpleName());
            favorites.add(ecom_controller);
        }

        // has products
        if (prod_controller != null && prod_controller.size() > 0) {
            prod_controller.put(FAVORITES_ACTIVITY_NAME, FavoritesProductsListActivity.class.getSimpleName());
            favorites.add(prod_controller);
        }


        //has poi.
        if (locations_poi_controller != null && locations_poi_controller.size() > 0) {
            locations_poi_controller.put(FAVORITES_ACTIVITY_NAME, FavoritesPOIsListActivity.class.getSimpleName());
            favorites.add(locations_poi_controller);
        }


        // wantGps is passed as false, so the adapter's bindView always takes its disclosure branch
        // for these rows.
        adapter = new FavoritestSectionsListAdapter(getActivity(), R.layout.favorites_sections_list_row, favorites, false, haveNet, gps);

        return adapter;

    }


    private void checkFormCategoryComponents() {
        // Loads the category controllers that carry a "class_component" value.
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> root_categories = SettingsManager.getInstance().getCategoriesControllersWidthComponentsFromDB();

        if (root_categories != null && root_categories.size() > 0) {
            // Each entry is compared case-insensitively on its "class_component" value. A later entry
            // with the same component overwrites an earlier one.
            for (int i = 0; i < root_categories.size(); i++) {
                ConcurrentHashMap<String, String> cont = root_categories.get(i);

                // Each entry is tested against all eight component names, so for example an entry
                // whose "class_component" is "Events" replaces events_controller.
                if (cont.get("class_component") != null && cont.get("class_component").compareToIgnoreCase("news") == 0)
                    news_controller = cont;

                if (cont.get("class_component") != null && cont.get("class_component").compareToIgnoreCase("events") == 0)
                    events_controller = cont;

                if (cont.get("class_component") != null && cont.get("class_component").compareToIgnoreCase("videos") == 0)
                    video_controller = cont;

                if (cont.get("class_component") != null && cont.get("class_component").compareToIgnoreCase("poi") == 0)
                    locations_poi_controller = cont;

                if (cont.get("class_component") != null && cont.get("class_component").compareToIgnoreCase("book") == 0)
                    booking_controller = cont;

                if (cont.get("class_component") != null && cont.get("class_component").compareToIgnoreCase("locations") == 0)
                    location_controller = cont;

                if (cont.get("class_component") != null && cont.get("class_component").compareToIgnoreCase("ecommerce_products") == 0)
                    ecom_controller = cont;

                if (cont.get("class_component") != null && cont.get("class_component").compareToIgnoreCase("products") == 0)
                    prod_controller = cont;

            }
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
        // Flurry registration follows super.onStart.
        Utils.registerFlurryAgent(this);

    }
}
