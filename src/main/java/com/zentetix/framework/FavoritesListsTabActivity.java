/*
 * Builds a tabbed favorites screen whose tabs each host a favorites list activity through a
 * LocalActivityManager. onCreate reads eight controller records from the settings database and
 * lets categories with a matching class_component replace them. It then adds one tab for each
 * record that is non-null and non-empty. The lifecycle overrides forward resume, pause, stop and
 * destroy to the manager so the embedded activities follow the host. Tab backgrounds are repainted
 * on every tab change: drawTabHost paints all tabs unselected, then drawSelectedTab repaints the
 * current one. The header receives a navbar image and a logo, which is optionally scaled to a
 * fraction of the screen width.
 */
package com.zentetix.framework;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FavoritesListsTabActivity extends ZenteTixActivity {
	private TabHost tabHost;
	/**
	 * Each controller map decides whether its tab is added; a null or empty map leaves that tab
	 * out.
	 */
	private ConcurrentHashMap<String, String> news_controller;
	private ConcurrentHashMap<String, String> events_controller;
	private ConcurrentHashMap<String, String> video_controller;
	private ConcurrentHashMap<String, String> locations_poi_controller;
	private ConcurrentHashMap<String, String> booking_controller;
	private ConcurrentHashMap<String, String> location_controller;
	private ConcurrentHashMap<String, String> ecom_controller;
	private ConcurrentHashMap<String, String> prod_controller;
	/**
	 * Defaults only; onCreate overwrites all three colors from app settings, and the tab drawing
	 * methods read them afterwards.
	 */
	private int light_color = Color.LTGRAY;
	private int dark_color = Color.DKGRAY;
	private int darken_color = Color.GRAY;
/**
 * Created first in onCreate; the lifecycle overrides check it for null before forwarding events.
 */
private LocalActivityManager alm;


	@Override
	protected void onResume() {
		// Resumes the embedded tab activities before the host's own resume.
		if( alm!=null ){
			 alm.dispatchResume();
		}

		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if( alm !=null ){
				// isFinishing tells the manager whether the embedded activities are being finished
				// or only paused.
				alm.dispatchPause( isFinishing());
		}
			super.onPause();
	}
	
	  @Override
	  public void onCreate(final Bundle savedInstanceState) {

		try {
			// With the second argument false, the manager may run several embedded activities, one
			// per tab. It must exist before dispatchCreate and tabHost.setup below.
			alm = new LocalActivityManager(this, false);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.favorites_view_layout);
			createMenu();
			setNavigationButtons();
			mMenuButton.setVisibility(View.VISIBLE);
			
			
			// These colors feed CustomShapeDrawable in drawTabHost and drawSelectedTab, which
			// first run after all tabs are added.
			light_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_android_light_color"));
			dark_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_android_dark_color"));
			darken_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_android_darken_color"));
			this.activity = this;
			density = Utils.getDensity(this);

			
			final ImageView backgroundContainer = (ImageView) findViewById(R.id.background_container);
			final ImageManager imageManager = new ImageManager(this.mContext);
			final Bitmap bitmap = imageManager.getImageF("main_bg");

			final BitmapDrawable containerBg = new BitmapDrawable(bitmap);

			backgroundContainer.setImageDrawable(containerBg);
			backgroundContainer.setScaleType(ImageView.ScaleType.FIT_XY);
			
			tabHost = (TabHost) findViewById(R.id.tabhost);

			// The manager gets the saved state before the TabHost is bound to it. Tabs whose
			// content is an Intent need a bound, created manager.
			alm.dispatchCreate(savedInstanceState);
			
			tabHost.setup(alm);


			
			// Each lookup uses a fixed activity name. checkFormCategoryComponents may replace any
			// of these results before the tab checks run.
			this.news_controller = SettingsManager.getInstance()
					.getControllerByNameFromDB("NewsListActivity");
			this.events_controller = SettingsManager.getInstance()
					.getControllerByNameFromDB("EventsViewPagerActivity");
			this.video_controller = SettingsManager.getInstance()
					.getControllerByNameFromDB("VideoGalleriesListActivity");
			this.booking_controller = SettingsManager.getInstance()
					.getControllerByNameFromDB("BookingDaySelectionActivity");
			this.location_controller = SettingsManager.getInstance()
					.getControllerByNameFromDB("LocationsListActivity");
			this.ecom_controller = SettingsManager.getInstance()
					.getControllerByNameFromDB("EComProductsListActivity");
			this.prod_controller = SettingsManager.getInstance()
					.getControllerByNameFromDB("ProductsListActivity");
			this.locations_poi_controller = SettingsManager.getInstance()
					.getControllerByNameFromDB("LocationsPOIsListActivity");

			/**
			 * Categories with components override the controllers above
			 */
			this.checkFormCategoryComponents();

			/**
			 * NEWS FAVORITES
			 */
			if(this.news_controller != null && this.news_controller.size() > 0){				
				// Tab tags tab1 to tab8 are fixed per content type, but tab indexes are not. For
				// example, with no news and no events tab, the video tab becomes index 0 and is
				// drawn with the left-rounded shape.
				final Intent newsIntent = new Intent(this.getActivity(),
						FavoritesNewsListActivity.class);

				final TabHost.TabSpec newTabSpec = tabHost
						.newTabSpec("tab1")
						.setIndicator(
								IPConstants.app_settings.get("app_std_news_view_title"))
						.setContent(newsIntent);
				tabHost.addTab(newTabSpec);
			}

			/**
			 * EVENTS FAVORITES
			 */
			if(this.events_controller != null && this.events_controller.size() > 0){			
				final Intent eventIntent = new Intent(this.getActivity(),
						FavoritesEventsListActivity.class);

				final TabHost.TabSpec newTabSpec = tabHost
						.newTabSpec("tab2")
						.setIndicator(
								IPConstants.app_settings.get("app_std_events_view_title"))
						.setContent(eventIntent);
				tabHost.addTab(newTabSpec);
			}

			/**
			 * VIDEO FAVORITES
			 */
			if(this.video_controller != null && this.video_controller.size() > 0){
				final Intent videoIntent = new Intent(this.getActivity(),
						FavoritesVideosListActivity.class);
				final TabHost.TabSpec newTabSpec = tabHost
						.newTabSpec("tab3")
						.setIndicator(
								IPConstants.app_settings
										.get("app_std_videogallery_view_title"))
						.setContent(videoIntent);
				tabHost.addTab(newTabSpec);
			}

			/**
			 * BOOKING FAVORITES
			 */
			if (this.booking_controller != null && this.booking_controller.size() > 0) {
				final Intent coursesIntent = new Intent(this.getActivity(),
						FavoritesBookingListActivity.class);

				final TabHost.TabSpec newTabSpec = tabHost
						.newTabSpec("tab4")
						.setIndicator(
								IPConstants.app_settings.get("app_std_courses_view_title"))
						.setContent(coursesIntent);
				tabHost.addTab(newTabSpec);
			}


			/**
			 * LOCATIONS FAVORITES
			 */
			if (this.location_controller != null && this.location_controller.size() > 0) {
				final Intent coursesIntent = new Intent(this.getActivity(),
						FavoritesLocationsListActivity.class);

				final TabHost.TabSpec newTabSpec = tabHost
						.newTabSpec("tab5")
						.setIndicator(
								IPConstants.app_settings.get("app_std_locations_view_title"))
						.setContent(coursesIntent);
				tabHost.addTab(newTabSpec);
			}
			
			/**
			 * ECOM PRODUCTS FAVORITES
			 */
			if (this.ecom_controller != null && this.ecom_controller.size() > 0) {
				final Intent coursesIntent = new Intent(this.getActivity(),
						FavoritesEComProductsListActivity.class);

				final TabHost.TabSpec newTabSpec = tabHost
						.newTabSpec("tab6")
						.setIndicator(
								IPConstants.app_settings.get("app_std_library_view_title"))
						.setContent(coursesIntent);
				tabHost.addTab(newTabSpec);
			}
			
			
			/**
			 * PRODUCTS FAVORITES
			 */
			if (this.prod_controller != null && this.prod_controller.size() > 0) {
				final Intent coursesIntent = new Intent(this.getActivity(),
						FavoritesProductsListActivity.class);

				final TabHost.TabSpec newTabSpec = tabHost
						.newTabSpec("tab7")
						.setIndicator(
								IPConstants.app_settings.get("app_std_product_view_title"))
						.setContent(coursesIntent);
				tabHost.addTab(newTabSpec);
			}
			
			/**
			 * POI FAVORITES
			 */
			if (this.locations_poi_controller != null && this.locations_poi_controller.size() > 0) {
			
				final Intent coursesIntent = new Intent(this.getActivity(),
						FavoritesPOIsListActivity.class);

				// This tab uses the same title key as the locations tab, so both indicators show
				// the same text.
				final TabHost.TabSpec newTabSpec = tabHost
						.newTabSpec("tab8")
						.setIndicator(
								IPConstants.app_settings.get("app_std_locations_view_title"))
						.setContent(coursesIntent);
				tabHost.addTab(newTabSpec);
			}
			
			// Paints the initial backgrounds once every tab exists; later repaints come from the
			// change listener below.
			this.drawSelectedTab(tabHost);
			
			tabHost.setOnTabChangedListener(
		            new TabHost.OnTabChangeListener() {
		            	  @Override
		                  public void onTabChanged(String tabId) {
		            		  FavoritesListsTabActivity.this.onTabSwitched(tabId);
		                  }
		            });

			// getChildCount counts the TabHost's direct child views, not its tabs. Each child gets
			// a 5dp left padding, for example 10px at density 2.
			final int count = tabHost.getChildCount();
			 int padding = (int) TypedValue.applyDimension(
					    TypedValue.COMPLEX_UNIT_DIP, 5, FavoritesListsTabActivity.this
					        .getApplication().getResources()
					        .getDisplayMetrics());
			 
			for (int i = 0; i < count; i++) {
				tabHost.getChildAt(i).setPadding(padding, 0, 0, 0);
			}

			
			final LinearLayout headerContainer = (LinearLayout) this
					.findViewById(R.id.favorites_header_container);

			// The navbar height must parse as an integer, or NumberFormatException jumps to the
			// catch and skips the header and logo setup. Only heights above 44 enlarge the header,
			// to 1.5 times height times density: 50 at density 2 gives 150px.
			if (Integer.parseInt(IPConstants.app_settings
					.get("app_navbar_height")) > 44) {
					final RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerContainer
							.getLayoutParams();
					headerParams.height = Math.round(
							Integer.parseInt(IPConstants.app_settings
									.get("app_navbar_height"))
									* (density + (density / 2)));
					headerContainer.setLayoutParams(headerParams);
			}

			final View header = FavoritesListsTabActivity.this.getLayoutInflater().inflate(
					R.layout.main_navbar, null);

			// The navbar view is inflated without a parent and added to the header container only
			// after its background is set.
			final BitmapDrawable navbarBg = (BitmapDrawable) BitmapLoader
					.getImage(IPConstants.app_settings.get("app_std_navbar_image_bg"),
							FavoritesListsTabActivity.this.getActivity());
			header.setBackgroundDrawable(navbarBg);
			headerContainer.addView(header);

			final ImageView logoContainer = (ImageView) header
					.findViewById(R.id.logo_container);

			final Drawable logoImg =  (BitmapDrawable) BitmapLoader
					.getImage(IPConstants.app_settings.get("app_logo"),
									FavoritesListsTabActivity.this.getActivity());

			// On screens with density below 1, the logo gets a fixed 119px width and wraps its
			// height.
			if (density < 1) {
				final RelativeLayout.LayoutParams logoViewLayout = (RelativeLayout.LayoutParams) logoContainer.getLayoutParams();
				logoViewLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				logoViewLayout.width = Math.round(119.0F);

				logoContainer.setLayoutParams(logoViewLayout);
			}

			// The logo is scaled only when scale_navbarlogo equals YES, ignoring case. When the
			// key is missing or has another value, the drawable is set unscaled.
			if (IPConstants.app_settings.containsKey("scale_navbarlogo")) {
				if (IPConstants.app_settings.get("scale_navbarlogo")
						.equalsIgnoreCase("YES")) {
					FavoritesListsTabActivity.this.scaleLogo(logoContainer, logoImg);
				} else {
					logoContainer.setImageDrawable(logoImg);
				}
			} else {
				logoContainer.setImageDrawable(logoImg);
			}

		} catch (final NumberFormatException e) {
			// Only a failed number parse is caught, so the screen keeps whatever was built before
			// the failure.
			e.printStackTrace();
		}

	}

	
	/**
	 * Replaces a controller with any category whose class_component matches a component name,
	 * ignoring case. A later matching category overwrites an earlier one.
	 */
	private void checkFormCategoryComponents(){
		final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> categoriesControllers = SettingsManager
					.getInstance().getCategoriesControllersWidthComponentsFromDB();
	
	// A null or empty category list leaves the database controllers in place.
	if (categoriesControllers != null && categoriesControllers.size() > 0) {
		for (int i = 0; i < categoriesControllers.size(); i++) {
			final ConcurrentHashMap<String, String> category = categoriesControllers
						.get(i);
			// Every category is tested against all eight component names. The names differ, so one
			// category replaces at most one controller.
			if (category.get("class_component") != null
					&& category.get("class_component").compareToIgnoreCase(
							"news") == 0) {
					this.news_controller = category;
				}

			if (category.get("class_component") != null
					&& category.get("class_component").compareToIgnoreCase(
							"events") == 0) {
					this.events_controller = category;
				}
			
			if (category.get("class_component") != null
					&& category.get("class_component").compareToIgnoreCase(
							"videos") == 0) {
					this.video_controller = category;
				}
			
			if (category.get("class_component") != null
					&& category.get("class_component").compareToIgnoreCase(
							"poi") == 0) {
					this.locations_poi_controller = category;
			}

			if (category.get("class_component") != null
					&& category.get("class_component").compareToIgnoreCase(
							"book") == 0) {
					this.booking_controller = category;
				}
			
			if (category.get("class_component") != null
					&& category.get("class_component").compareToIgnoreCase(
							"locations") == 0) {
					this.location_controller = category;
				}
			
			if (category.get("class_component") != null
					&& category.get("class_component").compareToIgnoreCase(
							"ecommerce_products") == 0) {
					this.ecom_controller = category;
				}

			if (category.get("class_component") != null
					&& category.get("class_component").compareToIgnoreCase(
							"products") == 0) {
					this.prod_controller = category;
				}
		}
	}
	}
	
	
	
	  @Override
	  protected void onStart()
	  {
	    super.onStart();

	    // Registers the analytics session on start; onStop closes it after the embedded activities
	    // are stopped.
	    Utils.registerFlurryAgent(this);

	  }
	  
	  @Override
	  protected void onStop()
	  {
	    if( alm!=null ){
	    	alm.dispatchStop();
	    }
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	  }

	  @Override
	  protected void onDestroy()
	  {
	    if( alm!=null ){
	    	alm.dispatchDestroy(isFinishing());
	    }
	    super.onDestroy();
	  }
	
	@Override
	public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet,
			String sectionKey) {

		// Rows are grouped by the value under sectionKey. The distinct values become both key and
		// value of groupItemMap, those values are sorted with ManipulateDataSets, and one
		// SectionListItem is emitted per matching row under each section. Example: rows with
		// sections B, A, B and the sort ordering A before B give the items A, B, B.
		final CopyOnWriteArrayList<SectionListItem> listData = new CopyOnWriteArrayList<SectionListItem>();
		final HashMap<String, String> groupItemMap = new HashMap<String, String>();
		final Iterator<ConcurrentHashMap<String, String>> it = mDataSet.iterator();

		while (it.hasNext()) {
			final ConcurrentHashMap<String, String> map = it.next();
			// Using the value as its own key collapses repeated section values into one group.
			groupItemMap.put(map.get(sectionKey), map.get(sectionKey));
		}

		final Map<String, String> sortedMap = ManipulateDataSets
				.sortMap(groupItemMap, "byValue");

		for (final Map.Entry<String, String> entry : sortedMap.entrySet()) {
			final String key = entry.getKey();

			final Iterator<ConcurrentHashMap<String, String>> iterator = mDataSet.iterator();

			while (iterator.hasNext()) {
				final Map<String, String> map = iterator.next();
				// The match ignores case. Rows keep their data-set order within a section, and
				// each section triggers a full scan of the data set.
				if (map.get(sectionKey).equalsIgnoreCase(key)) {
					final Map<String, String> newmap = new HashMap<String, String>();
					// Only the title, icon and controller fields are copied into each item.
					newmap.put("title_key", map.get("title_key"));
					newmap.put("icon_key", map.get("icon_key"));
					newmap.put("android_controller",
									map.get("android_controller"));

					final SectionListItem item = new SectionListItem(newmap, key);
					listData.add(item);;
				}
			}
		}
		return listData;
	}

	public void onTabSwitched(String tabId) {
		  this.drawSelectedTab(this.tabHost);
	}
	
	/**
	 * Paints every tab in the unselected colors with a 35dp height. Each radius array holds x and
	 * y pairs for the top-left, top-right, bottom-right and bottom-left corners. So left rounds
	 * the two left corners by 20, right rounds the two right corners, and center has square
	 * corners.
	 */
	public void drawTabHost(TabHost host){
		float left[] = {20,20,0,0,0,0,20,20};
		float center[] = {0,0,0,0,0,0,0,0};
		float right[] = {0,0,20,20,20,20,0,0};
		
	         float density =  this.getApplication().getResources().getDisplayMetrics().density;
	         for (int i = 0; i<host.getTabWidget().getTabCount();i++) {
	                 // The first tab is rounded on the left and the last on the right. With a
	                 // single tab, the first branch wins and only its left side is rounded.
	                 if (i==0) {
	                         RoundRectShape rr = new RoundRectShape(left, null, null);
	                         ShapeDrawable sh = new CustomShapeDrawable(rr, dark_color,darken_color,darken_color,2);
	                         host.getTabWidget().getChildAt(i).setBackgroundDrawable(sh);
	                 } else if (i==host.getTabWidget().getTabCount()-1) {
	                         RoundRectShape rr = new RoundRectShape(right, null, null);
	                         ShapeDrawable sh = new CustomShapeDrawable(rr, dark_color,darken_color,darken_color,2);
	                         host.getTabWidget().getChildAt(i).setBackgroundDrawable(sh);
	                 } else {
	                         RoundRectShape rr = new RoundRectShape(center, null, null);
	                         ShapeDrawable sh = new CustomShapeDrawable(rr, dark_color,darken_color,darken_color,2);
	                         host.getTabWidget().getChildAt(i).setBackgroundDrawable(sh);
	                 }

	                 // The height is written into the existing layout params object, for example
	                 // round(35 × 2) = 70px at density 2.
	                 host.getTabWidget().getChildAt(i).getLayoutParams().height = Math.round(35*density);
	         }
	}

	public void drawSelectedTab(TabHost host){

		float left[] = {20,20,0,0,0,0,20,20};
		float center[] = {0,0,0,0,0,0,0,0};
		float right[] = {0,0,20,20,20,20,0,0};
		 
		// Resetting every tab first removes the highlight from the previously selected tab before
		// the current one is repainted.
		this.drawTabHost(host);

	         // Chooses the shape by position with the same rules as drawTabHost, but paints the
	         // current tab with light_color as its first color.
	         if (host.getCurrentTab()==0) {
	        	 
	        	 
	                 RoundRectShape rr = new RoundRectShape(left, null, null);
	                 ShapeDrawable sh = new CustomShapeDrawable(rr, light_color,dark_color,darken_color, 2);
	                 host.getTabWidget().getChildAt(host.getCurrentTab()).setBackgroundDrawable(sh);;
	         } else if (host.getCurrentTab()==host.getTabWidget().getTabCount()-1) {
	        	 
	                 RoundRectShape rr = new RoundRectShape(right, null, null);
	                 ShapeDrawable sh = new CustomShapeDrawable(rr, light_color,dark_color,darken_color, 2);
	                 host.getTabWidget().getChildAt(host.getCurrentTab()).setBackgroundDrawable(sh);;
	         } else {
	        	 
	                 RoundRectShape rr = new RoundRectShape(center, null, null);
	                 ShapeDrawable sh = new CustomShapeDrawable(rr, light_color,dark_color,darken_color, 2);
	                 host.getTabWidget().getChildAt(host.getCurrentTab()).setBackgroundDrawable(sh);;
	         }
	}

	@Override
	public int getDeviceWidth() {
		return this.getApplication().getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * The logo width becomes the device width divided by 2.15, and the height keeps the drawable's
	 * aspect ratio. Example: a 1080px screen and a 200×80 logo give a 502px width, a scale of
	 * about 2.51, and a height of 201px.
	 */
	public void scaleLogo(ImageView logoContainer, Drawable logoImg){
		final int width = logoImg.getMinimumWidth();
		final int height = logoImg.getMinimumHeight();

		final float scale = (float) (this.getDeviceWidth() / 2.15) / width;
		final int newHeight = Math.round(height * scale);
	
		final android.widget.RelativeLayout.LayoutParams logoViewLay = (android.widget.RelativeLayout.LayoutParams) logoContainer.getLayoutParams();
		logoViewLay.height = newHeight;
		logoViewLay.width = (int) Math.round(this.getDeviceWidth() / 2.15);
		// An addRule value of 0 removes the vertical centering rule from the logo's layout params.
		logoViewLay.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		
		logoContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
		logoContainer.setLayoutParams(logoViewLay);
		logoContainer.setImageDrawable(logoImg);
	}

	/**
	 * Tab contents come from the embedded activities, so this hook builds nothing.
	 */
	@Override
	public void onCreateContentView() {
	}
	
	@Override
	public boolean hasInForYouLogin() {
		return InforYouLoginHelper.hasInForYouLogin(mContext);
	}

}
