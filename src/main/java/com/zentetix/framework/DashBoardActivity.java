/*
 * Builds the app's home dashboard from the controller list returned by NavigationFactory and shows
 * it in one of three layouts: pages with a circle indicator, one flat grid, or one grid per
 * category stacked in a scroll view. When the launching intent carries both "ctrl" and
 * "section_uniqueid", no layout is built and the dashboard goes straight to the matching
 * controller. Taps on a grid cell read the controller id stored in the cell's tag and open it
 * through onClickStartActivity. A prompt can register the device for push messages, and the
 * lifecycle callbacks keep a static foreground flag and a static reference to the newest instance,
 * and stop GPS tracking.
 */
package com.zentetix.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.mkh.customdialogs.CustomDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

/**
 * Acts as the section-list host as well, though most of the list callbacks are empty because the
 * dashboard draws grids instead.
 */
public class DashBoardActivity extends ZenteTixListActivity implements
        PackageComponents, ISectionedList {

    private ScrollView mScrollView;

    private DashBoardGridViewAdapter mDashBoardGridViewAdapter;

    private String activitySelectedName;

    public AsyncTask<Void, Void, Void> mRegisterTask;

    static final String DISPLAY_MESSAGE_ACTION = "com.mybrand.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Set to each new instance in onCreate and handed out by getDashBoardActivity.
     */
    protected static DashBoardActivity dashActivity;

    /**
     * Set true in onCreate and onStart and false in onStop and onDestroy; other code reads it
     * through isActiveOnForeGround().
     */
    private static boolean isActiveOnForeGround = false;
   
    /**
     * Registered in registerUserToServer for DISPLAY_MESSAGE_ACTION and unregistered in onDestroy;
     * each broadcast briefly acquires and then releases a wake lock through WakeLocker.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString(
                    com.zentetix.framework.DashBoardActivity.EXTRA_MESSAGE);
            WakeLocker.acquire(mContext);
            WakeLocker.release();
        }
    };

    @Override
    public void resetParams() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dashActivity = this;
        // When the intent has no extras, getExtras() returns null and the exception is swallowed,
        // leaving activitySelectedName null so the launch step in onCreateContentView is skipped.
        try {
            activitySelectedName = getIntent().getExtras().getString(
                    "activity_selected_name");
        } catch (Exception e) {
        }
        
        headerContainer.setVisibility(View.GONE);
        dismissPBar();
        
        // The background is requested before setContentView and before the content is built.
        setDashBoardBg();
        setContentView(R.layout.main_tab_tools, R.id.gvTools);
        gps = new com.zentetix.framework.GPSTracker(getActivity());

        // store the build version in preference
        mAppPreference.putInt("dbversion", Utils.getVersionCode(mContext));
        isActiveOnForeGround = true;

        // May be null if the layout lacks this view, so every later use checks for null before
        // changing its visibility.
        mScrollView = (ScrollView) findViewById(R.id.gvScrollTools);

        // Runs last because its layout branches toggle the grid, pager and scroll view found
        // above.
        onCreateContentView();
    }

    /**
     * Chooses between forwarding to a controller named in the intent and drawing the dashboard,
     * then in both cases may launch a requested activity and shows queued push messages.
     */
    @Override
    public void onCreateContentView() {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = NavigationFactory.getControllers(this);
    	Intent currentIntent = getIntent();
    	 if(currentIntent.hasExtra("ctrl") && currentIntent.hasExtra("section_uniqueid")){
    		 String sectionName =  currentIntent.getStringExtra("ctrl");
    		 String section_uniqueid = currentIntent.getStringExtra("section_uniqueid");
    		 if(Utils.isNotEmpty(sectionName) && Utils.isNotEmpty(section_uniqueid)){
                 // The index is wrapped by the list size, so for a non-negative index it always
                 // lands in range; for example index 7 in a list of 5 picks entry 2.
                 int curTabIndex = Utils.getControllerIndexInArray(mDataSet, sectionName);
                
               ConcurrentHashMap<String, String> map = mDataSet.get(curTabIndex % mDataSet.size());
              // Only entries that name an Android controller are opened; their "id" is used to
              // look the controller up again in SettingsManager.
              if (map != null && map.size() > 0 && map.containsKey("android_controller")) {
                    onClickStartActivity(map.get("id"), true);
               }
    		   
    	 }}
    	else{
    		
        GridView gridView = (GridView) findViewById(R.id.gvTool);

        
        RelativeLayout pagerLayout  = (RelativeLayout)  findViewById(R.id.pager_dashboard_layout);
       
        // Paginated mode hides both the flat grid and the grouped scroll view and shows the pager
        // layout instead.
        if(NavigationHelper.isPaginatedDashBoard())
        {
        	pagerLayout.setVisibility(View.VISIBLE);
        	gridView.setVisibility(View.GONE);
        	if(mScrollView!=null)
        	mScrollView.setVisibility(View.GONE);
        	
        	RelativeLayout pagerContainer = (RelativeLayout) findViewById(R.id.pager_layout);
        	pagerContainer.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_pager_view_bg_color")));
        	
            HackyViewPager pager = (HackyViewPager)  findViewById(R.id.dash_board_pager);


             // The pager receives the whole data set and the same cell layout as the flat grid.
             pager.setAdapter(new DashBoardPagerAdapter(this.getActivity(),mContext,
                     mDataSet,getRowLayout()));
            
            CirclePageIndicator mIndicator = (CirclePageIndicator)  findViewById(R.id.dashboard_indicator);
            mIndicator.setViewPager(pager);
            
            
            // Default indicator radius used when the setting is absent, empty or not a number.
            float radius = 4.0f;
            
            if(IPConstants.app_settings.containsKey("dashboard_indicator_circle_radius"))
            {
            	String radiusStr = IPConstants.app_settings.get("dashboard_indicator_circle_radius");
            	if(StringUtils.isNotEmpty(radiusStr))
            	{
            		try {
                		
            			// A value such as "abc" throws NumberFormatException, which is printed and
            			// leaves the default in place.
            			radius = Float.valueOf(radiusStr);
            		
            		} catch (NumberFormatException e) {
            			e.printStackTrace();
            		}
            		
            	}
            }
            
            // The radius is scaled by screen density, so a setting of "6" on a density of 2.0
            // gives 12 pixels.
            mIndicator.setRadius(density*radius);
           
            
            // Unlike the radius, the stroke width is passed on without density scaling, so "2"
            // stays 2 on every screen.
            float strokeWidth = 1.0f;
            
            if(IPConstants.app_settings.containsKey("dashboard_indicator_stroke_width"))
            {
            	
            	String str = IPConstants.app_settings.get("dashboard_indicator_stroke_width");
            	if(StringUtils.isNotEmpty(str))
            	{
            		try {
                		
            			strokeWidth = Float.valueOf(str);
            		
            		} catch (NumberFormatException e) {
            			e.printStackTrace();
            		}
            		
            	}
            }
            
            mIndicator.setStrokeWidth(strokeWidth);
            mIndicator.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_bg_color")));
            
            mIndicator.setPageColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_page_color")));
            
            mIndicator.setFillColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_fill_color")));

            mIndicator.setStrokeColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_stroke_color")));
                	
        }
        else if (!NavigationHelper.isGrouped()) {
        	
        	 // Flat mode: one grid for all controllers, with the grouped scroll view hidden.
        	 gridView.setVisibility(View.VISIBLE);
            if(mScrollView!=null)
            	mScrollView.setVisibility(View.GONE);
            
            // A transparent cache hint and no scrolling cache let the dashboard background show
            // through while the grid scrolls.
            gridView.setFadingEdgeLength(0);
            gridView.setScrollingCacheEnabled(false);
            gridView.setCacheColorHint(Color.TRANSPARENT);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setHorizontalScrollBarEnabled(false);

            // Kept in a field, unlike the per-section adapters that populateGridView creates.
            mDashBoardGridViewAdapter = new DashBoardGridViewAdapter(
                    this.getActivity(), getRowLayout(), mDataSet);

            gridView.setAdapter(mDashBoardGridViewAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                        int position, long id) {
                    // The tag is set by DashBoardGridViewAdapter.getView from the item's "id";
                    // cells with no id are ignored.
                    String controller_id = (String) view
                            .getTag(R.id.uniqueid);
                    if (StringUtils.isNotEmpty(controller_id)) {
                        onClickStartActivity(controller_id, false);
                    }
                }
            });
        } else {
        	// Grouped mode: the single grid is hidden and one titled grid per category is added
        	// inside the scroll view.
        	gridView.setVisibility(View.GONE);
            if(mScrollView!=null)
            	mScrollView.setVisibility(View.VISIBLE);
            populateGridView(mDataSet);
        }
        // Reached only when the dashboard is drawn, never when forwarding to a controller.
        askForNotificationPermission();
    	}
        // Launches the activity named in the launch extras only while the UI service is bound; a
        // bad name or a missing class is swallowed.
        try {

            if (activitySelectedName != null
                    && activitySelectedName.length() > 0
                    && uiServiceBounded) {
                String activityPath = ClassUtils
                        .getActivityPath(activitySelectedName);
                Intent inte = new Intent(this, Class.forName(activityPath));
                uiservice.launchActivity(inte);
            }
        } catch (Exception e) {
        }

        // Runs on both the forwarding and the drawing path.
        uiservice.showPushFromStack();
    }
    
    /**
     * Does nothing unless a dashboard background image is configured and the background container
     * exists.
     */
    public void setDashBoardBg()
    {
    	if(IPConstants.app_settings.containsKey("app_std_dashboard_bg") && bgContainer!=null)
        	bgContainer.loadImage(IPConstants.app_settings.get("app_std_dashboard_bg"),true,null);
    }

    /**
     * Shown while the preference is false; both buttons set it to true, so after either answer the
     * prompt does not return, and only "yes" starts push registration.
     */
    private void askForNotificationPermission() {
        boolean askForPermission = mAppPreference
                .getBoolean("askUserforPermissionNotification");
        if (!askForPermission) {
            try {
                if (getActivity() != null) {
                    CustomDialog.Builder dialog = new CustomDialog.Builder(this);
                    dialog.setTitle(R.string.notification_title);
                    dialog.setMessage(getString(
                            R.string.notification_message, MainApplication
                                    .getResourceDescriptor().getApp_name()));
                    dialog.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    mAppPreference
                                            .putBoolean(
                                                    "askUserforPermissionNotification",
                                                    true);
                                    registerUserToServer();
                                }
                            });
                    dialog.setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    mAppPreference
                                            .putBoolean(
                                                    "askUserforPermissionNotification",
                                                    true);
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Looks up the controller settings by id, builds its intent through ClassUtils and marks it
     * with "from_dashboard"; a missing class is printed and any other failure is silently dropped.
     */
    private void onClickStartActivity(String controller_id, boolean hasPush) {
        // get the selected activity name
        Map<String, String> controllerByName = SettingsManager.getInstance()
                .getControllerById(controller_id);
        try {
            Intent intent = ClassUtils.getController(controllerByName,
                    activity);
            intent.putExtra("from_dashboard", true);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

    }

    private void registerUserToServer() {
        try {
            // checkManifest throws when the manifest is not set up for push messages, which the
            // outer catch prints and which ends registration before the receiver is registered.
            GCMRegistrar.checkManifest(getActivity());
            // Register custom Broadcast receiver to show messages on screen
            registerReceiver(
                    mHandleMessageReceiver,
                    new IntentFilter(
                            com.zentetix.framework.DashBoardActivity.DISPLAY_MESSAGE_ACTION));
            // Get GCM registration id
            final String regId = GCMRegistrar.getRegistrationId(getActivity());
            // Check if regid already presents
            if (regId.equals("")) {
                // Registration is not present, register now with GCM
                GCMRegistrar.register(getActivity(), "YOUR_GCM_SENDER_ID");
            } else {
                // Device is already registered on GCM
                if (GCMRegistrar.isRegisteredOnServer(getActivity())) {
                    // Skips registration.

                } else {
                    // Try to register again, but not in the UI thread.
                    final Context context = this;
                    // This path runs when the device already has a registration id that the app
                    // server does not yet know; the id is sent with the user id off the UI thread,
                    // and the task is kept in a field so onDestroy can cancel it.
                    mRegisterTask = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            // Register on our server
                            Utils.register(
                                    context,
                                    MainApplication
                                            .getResourceDescriptor()
                                            .getUser_id(), regId);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                        }

                    };

                    // execute AsyncTask
                    // using executeOnExecutor on Android 3.0+

                    try {
                        // From Honeycomb on, plain execute() runs tasks one at a time on a shared
                        // thread, so the thread pool is chosen to avoid waiting behind other
                        // tasks; a rejected task simply skips this registration attempt.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mRegisterTask.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            mRegisterTask.execute(null, null, null);
                        }
                    } catch (RejectedExecutionException e) {
                        // Do Nothing
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void populateListView(
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
    }

    /**
     * Groups the controllers into sections by the value under sectionKey, in the order given by
     * ManipulateDataSets.sortMap, and the LinkedHashMap keeps that order for the caller.
     */
    public Map<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> getSectionedHeaderGridViewData(
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet,
            String sectionKey) {
        // Keeps the sorted order of the sections.
        Map<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> gridDataSet = new java.util.LinkedHashMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>>();

        // Keys and values are both the section name, so duplicates collapse and sortMap can order
        // by value.
        HashMap<String, String> groupItemMap = new HashMap<String, String>();
        for (ConcurrentHashMap<String, String> map : mDataSet) {
            groupItemMap.put(map.get(sectionKey), map.get(sectionKey));
        }

        Map<String, String> sortedMap = ManipulateDataSets.sortMap(groupItemMap,
                "byValue");
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> oneGridData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
            String key = entry.getKey();
            for (Map<String, String> map : mDataSet) {
                // Matching ignores case, so entries under "News" and "news" give two sections that
                // each list both entries.
                if (map.get(sectionKey).equalsIgnoreCase(key)) {
                    ConcurrentHashMap<String, String> newmap = new ConcurrentHashMap<String, String>();
                    newmap.put("title_key", map.get("title_key"));
                    newmap.put("icon_key", map.get("icon_key"));
                    newmap.put("android_controller",
                            map.get("android_controller"));
                    // the grid adapter tags each cell with "id" for click handling
                    if (map.get("id") != null) {
                        // ConcurrentHashMap rejects null values, so an entry without an id is
                        // copied without that key rather than failing.
                        newmap.put("id", map.get("id"));
                    }
                    oneGridData.add(newmap);
                }
            }
            gridDataSet.put(key, oneGridData);

        }
        return gridDataSet;
    }


    @Override
    public void offlineListView() {
    }

    @Override
    public void setVariablesForDataSets() {
    }

    /**
     * Adds one header and one grid per section to the grouped container; an empty or null data set
     * adds nothing.
     */
    private void populateGridView(
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
        if (dataSet == null || dataSet.size() <= 0) {
            return;
        }

        // Only "center" in any case centers the headers horizontally; any other value leaves them
        // left-aligned and only vertically centered.
        String gravity = "left";

        if (IPConstants.app_settings
                .containsKey("app_std_dashboard_section_header_gravity")) {

            gravity = IPConstants.app_settings
                    .get("app_std_dashboard_section_header_gravity");

            if (Utils.isEmpty(gravity)) {
                gravity = "left";
            }

        }

        LinearLayout gridViewContaner = (LinearLayout) findViewById(R.id.gvGroupTools);

        Map<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> gridData = getSectionedHeaderGridViewData(
                dataSet, "mainCategory");

        for (Map.Entry<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> entry : gridData
                .entrySet()) {
            TextView tvSection = new TextView(mContext);

            // The header height is a fixed 80 pixels and is not scaled by density.
            LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 80);

            tvSection.setLayoutParams(tvparams);
            // Each header is added just before its grid, so every section title sits directly
            // above its cells.
            gridViewContaner.addView(tvSection);
            tvSection.setText(WordUtils.capitalize(entry.getKey()));
            if (gravity.equalsIgnoreCase("center")) {
                tvSection.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);
            } else {
                tvSection.setGravity(Gravity.CENTER_VERTICAL);
            }
            tvSection.setTypeface(null, Typeface.BOLD);

            if (IPConstants.app_settings
                    .containsKey("app_std_dashboard_section_header_text_size")) {
                tvSection.setTextSize(Float
                        .valueOf(IPConstants.app_settings
                                .get("app_std_dashboard_section_header_text_size")));
            }

            if (IPConstants.app_settings
                    .containsKey("app_std_dashboard_title_table_font_color")) {
                tvSection
                        .setTextColor(ColorParser
                                .parseColor(IPConstants.app_settings
                                        .get("app_std_dashboard_title_table_font_color")));
            }

            // Every section grid has four columns, and the height below is computed from the same
            // count.
            int columnNumber = 4;
            // GridView

            GridView gridView = new GridView(mContext);

            gridViewContaner.addView(gridView);

            gridView.setNumColumns(columnNumber);
            gridView.setHorizontalSpacing(10);
            gridView.setVerticalSpacing(15);

            gridView.setSelector(R.drawable.main_ae_btn_item);
            gridView.setFadingEdgeLength(0);
            gridView.setScrollingCacheEnabled(false);
            gridView.setCacheColorHint(Color.TRANSPARENT);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setHorizontalScrollBarEnabled(false);

            DashBoardGridViewAdapter mDashBoardGridViewAdapter = new DashBoardGridViewAdapter(
                    mContext, getRowLayout(), entry.getValue());
            gridView.setAdapter(mDashBoardGridViewAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                        int position, long id) {
                    String controller_id = (String) view
                            .getTag(R.id.uniqueid);
                    if (StringUtils.isNotEmpty(controller_id)) {
                        onClickStartActivity(controller_id, false);
                    }
                }
            });

                // At least one row is reserved even for an empty section.
                int numRows = NumberUtils.roundToNextInteger(entry.getValue()
                        .size(), columnNumber);
                if (numRows == 0) {
                    numRows = 1;
                }
                // The height is rows times 115 times density, so 2 rows at density 1.5 give 345
                // pixels; the cast drops any fraction.
                int height = (int) (numRows * 115 * density);
                LinearLayout.LayoutParams gvparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height);
                gridView.setLayoutParams(gvparams);
                // Returning false leaves every touch to the grid's normal handling.
                gridView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return false;
                    }
                });
            
        }
    }

    @Override
    public int getRowLayout() {
        return R.layout.main_tab_tools_item;
    }

    @Override
    public View getSectionHeaderView(String gravity) {
        return null;
    }

    @Override
    public int getHeaderRowLayout() {
        return R.layout.section_view;
    }

    @Override
    protected void onDestroy() {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(mContext);
        } catch (Exception e) {
        }
        if (gps != null) {
            gps.stopUsingGPS();
        }
        // Stops the GPS service as well as this activity's tracker.
        Intent service = new Intent(this, GPSTracker.class);
        stopService(service);
        isActiveOnForeGround = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the flag true while paused.
        isActiveOnForeGround = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActiveOnForeGround = true;
        // onStop ends the analytics session with FlurryAgent.onEndSession.
        Utils.registerFlurryAgent(this);
    }

    @Override
    protected void onStop() {
        if (gps != null) {
            gps.setCanGetLocation(false);
            gps.stopUsingGPS();
        }
        SilentGPSOnOff.quitGPS(getApplicationContext());
        FlurryAgent.onEndSession(this);
        isActiveOnForeGround = false;

        super.onStop();
    }

    /**
     * Returns the instance set by the most recent onCreate.
     */
    public static DashBoardActivity getDashBoardActivity() {
        return dashActivity;
    }

    public static boolean isActiveOnForeGround() {
        return isActiveOnForeGround;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
