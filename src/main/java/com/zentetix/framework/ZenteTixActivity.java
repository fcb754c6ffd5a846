/*
 * Builds one screen frame in code and gives subclasses helpers around it. onCreate first gathers
 * the context, preferences, database, screen size, GPS, image loader and font. It then builds the
 * frame, and only after that sets up the side menu and navigation buttons, which need the bar's
 * buttons to exist. Subclasses put their layout into the body with setContentView(int,int), toggle
 * the progress and error views through showPBar, dismissPBar and handleExceptions, and turn cursor
 * or JSON rows into lists of string maps. Ads follow the settings kept in adMap, and setAd and
 * hideAd post their view work to the UI thread.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.mkh.customdialogs.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's screens. onCreate builds one frame for every screen: background image,
 * navigation bar (main_navbar) with back and menu buttons, a body where setContentView(int,int)
 * puts the screen's layout, the progress and error views over the body, and an ad holder below.
 * Subclasses call onCreateContentView() themselves after super.onCreate.
 */
public abstract class ZenteTixActivity extends UIServiceBaseActivity implements IAppView {

	/**
	 * Static, so it points to whichever screen ran onCreate last, which is not always the screen
	 * reading it.
	 */
	public static Activity activity;
	public Context mContext;
	public Intent in;
	/**
	 * Set once in onCreate. Nothing here updates it when connectivity changes later.
	 */
	public boolean haveNet = false;
	public float density = 1.0f;
	/**
	 * Pixel size captured in onCreate. getDeviceWidth and getDeviceHeight read the current metrics
	 * instead, so after rotation the two can differ.
	 */
	public int widthDevice, heightDevice;
	public LayoutInflater mLayoutInflater;
	public SQLiteHelper mDatabaseHelper;
	public AppPreference mAppPreference;
	public GPSTracker gps;
	public ImageLoader imageLoader;
	public Typeface webFont;
	public AssetManager mAsset;
	public boolean hasBookingLabelImage = false;

	public MemCacheableImageView bgContainer;
	public View header;
	public LinearLayout headerContainer;
	public CustomNavButton mBackButton;
	public CustomNavButton mMenuButton;
	public LinearLayout pBarLayout;
	public ErrorView offlineBody;
	public Button tvRetry;
	public ListView mListView;
	public ScrollView mScrollView;
	public View detailView;
	public ImageView mPic;
	/**
	 * Detail rows and gallery image paths that subclasses fill. Nothing in this class reads them.
	 */
	public ConcurrentHashMap<String, String> detailMap = new ConcurrentHashMap<String, String>();
	public CopyOnWriteArrayList<String> mGalleryImages = new CopyOnWriteArrayList<String>();
	public GoogleMap googleMap;
	public double currentLat, currentLng;

	/** Holds the screen's own layout, below the navigation bar. */
	protected FrameLayout bodyContainer;

	//BANNERS AND ADS
	public AdView mAdView;
	public AdManager mManager;
	public RelativeLayout adLayout;
	public HashMap<String, String> adMap = new HashMap<String, String>();
	/**
	 * Uses the same indexes as getAdBooleans: server url, banner id, interstitial id. Each showAd
	 * call replaces it.
	 */
	public Boolean[] adBools = {false, false, false};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The frame is built after the base activity's onCreate and before any subclass code runs
		// after super.onCreate, because subclasses fill bodyContainer.
		super.onCreate(savedInstanceState);
		activity = this;
		mContext = this;
		in = getIntent();

		mAppPreference = AppPreference.getInstance(this);
		mDatabaseHelper = SQLiteHelper.getInstance(this);
		mLayoutInflater = getLayoutInflater();
		density = Utils.getDensity(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		widthDevice = dm.widthPixels;
		heightDevice = dm.heightPixels;
		gps = new GPSTracker(this);
		haveNet = haveNetConnection();
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton. Only the first screen that finds it
		// uninitialised configures it, and later screens reuse that configuration.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		webFont = FontManager.getInstance(this).getFont("webFont.ttf");
		mAsset = getAssets();
		// Only the value yes, in any letter case, turns it on. A missing setting compares against
		// null and leaves it false.
		hasBookingLabelImage = "yes".equalsIgnoreCase(IPConstants.app_settings.get("app_booking_has_image_icon"));

		// The order matters: createMenu and setNavigationButtons use the header, mBackButton and
		// mMenuButton that buildBaseLayout creates.
		buildBaseLayout();
		createMenu();
		setNavigationButtons();
	}

	/**
	 * Layers the frame in one FrameLayout. A full-size background image sits under a vertical
	 * column holding the navigation bar, the body and the ad holder. Inside the body, the error
	 * and progress views are centred over bodyContainer, so showing them covers the screen's
	 * layout without moving it.
	 */
	private void buildBaseLayout() {
		final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT, WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
		FrameLayout root = new FrameLayout(this);

		bgContainer = new MemCacheableImageView(this, null);
		bgContainer.setId(R.id.background_container);
		bgContainer.setScaleType(SCALE_CENTER_CROP);
		root.addView(bgContainer, new FrameLayout.LayoutParams(MATCH, MATCH));
		if (IPConstants.app_settings.containsKey("main_bg")) {
			bgContainer.loadImage(IPConstants.app_settings.get("main_bg"), true, null);
		}

		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		root.addView(main, new FrameLayout.LayoutParams(MATCH, MATCH));

		// navigation bar
		headerContainer = new LinearLayout(this);
		headerContainer.setId(R.id.header_container);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		// The default is 44 dp in pixels, which is 88 at density 2. A setting above 44 is scaled
		// by 1.5 times the density: 50 at density 2 gives 50 × 3 = 150 px. A setting of 44 or less
		// keeps the default.
		int navbarHeight = Math.round(44 * density);
		// A missing or non-numeric setting makes parseInt throw, and the catch keeps the default
		// height.
		try {
			if (Integer.parseInt(IPConstants.app_settings.get("app_navbar_height")) > 44) {
				navbarHeight = Math.round(Integer.parseInt(IPConstants.app_settings.get("app_navbar_height")) * (density + (density / 2)));
			}
		} catch (Exception e) {
		}
		main.addView(headerContainer, new LinearLayout.LayoutParams(MATCH, navbarHeight));
		header = mLayoutInflater.inflate(R.layout.main_navbar, headerContainer, false);
		// The inflated bar fills its holder, so the holder's navbarHeight alone decides the bar's
		// height.
		header.setLayoutParams(new LinearLayout.LayoutParams(MATCH, MATCH));
		headerContainer.addView(header);
		if (IPConstants.app_settings.containsKey("app_std_navbar_image_bg")) {
			android.graphics.drawable.Drawable navbarBg = BitmapLoader.getImage(IPConstants.app_settings.get("app_std_navbar_image_bg"), this);
			// The background is replaced only when the image loads. Otherwise the layout's own
			// background stays.
			if (navbarBg != null) header.setBackgroundDrawable(navbarBg);
		}
		ImageView logoContainer = (ImageView) header.findViewById(R.id.logo_container);
		if (IPConstants.app_settings.containsKey("app_logo")) {
			logoContainer.setImageDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_logo"), this));
		}
		mBackButton = (CustomNavButton) header.findViewById(R.id.back_button);
		mMenuButton = (CustomNavButton) header.findViewById(R.id.menu_button);

		// body: the screen's layout, with the progress and error views over it
		FrameLayout body = new FrameLayout(this);
		// Zero height with weight 1 makes the body take all the height left over by the bar and
		// the ad holder.
		main.addView(body, new LinearLayout.LayoutParams(MATCH, 0, 1f));
		bodyContainer = new FrameLayout(this);
		body.addView(bodyContainer, new FrameLayout.LayoutParams(MATCH, MATCH));

		offlineBody = new ErrorView(this);
		offlineBody.setId(R.id.eView);
		offlineBody.setVisibility(View.GONE);
		// The error view stays hidden until showError makes it visible. It is centred and wraps
		// its height.
		body.addView(offlineBody, new FrameLayout.LayoutParams(MATCH, WRAP, Gravity.CENTER));
		tvRetry = (Button) offlineBody.findViewById(R.id.tvButtonRetry);

		pBarLayout = new LinearLayout(this);
		pBarLayout.setId(R.id.pBar_layout);
		pBarLayout.setOrientation(LinearLayout.VERTICAL);
		pBarLayout.setGravity(Gravity.CENTER);
		// 12 dp of padding, converted to pixels with the same density used elsewhere in the frame.
		int pad = Math.round(12 * density);
		pBarLayout.setPadding(pad, pad, pad, pad);
		pBarLayout.addView(new ProgressBar(this), new LinearLayout.LayoutParams(WRAP, WRAP));
		TextView pBarText = new TextView(this);
		pBarText.setId(R.id.pBar_text);
		pBarText.setText(R.string.loading);
		// The label text goes through CustomProgressBar before it is added, and the holder's
		// background is set by CustomProgressBar.setBg.
		pBarLayout.addView(CustomProgressBar.setCustomCentertedPBarText(pBarText, this), new LinearLayout.LayoutParams(WRAP, WRAP));
		CustomProgressBar.setBg(pBarLayout);
		pBarLayout.setVisibility(View.GONE);
		body.addView(pBarLayout, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER));

		adLayout = new RelativeLayout(this);
		// Hidden until showAd adds a banner, so a screen without ads loses no space at the bottom.
		adLayout.setVisibility(View.GONE);
		main.addView(adLayout, new LinearLayout.LayoutParams(MATCH, WRAP));

		// The inherited setContentView(View) is called because this class's
		// setContentView(int,int) only fills the body.
		super.setContentView(root);
	}

	/**
	 * Puts the layout into the body (replacing what was there) and returns its root view; the
	 * container id names the layout's content view.
	 */
	@Override
	public View setContentView(int layoutRes, int containerId) {
		// Removes everything in the body, including views a subclass added straight to
		// bodyContainer, such as the pull-to-refresh list of ZenteTixListActivity.
		bodyContainer.removeAllViews();
		// The layout is inflated against the container so its layout attributes resolve, but it is
		// not attached. It is then added with full-size params that take the place of its root's
		// own size.
		View view = mLayoutInflater.inflate(layoutRes, bodyContainer, false);
		bodyContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public Activity getActivity() {
		return this;
	}

	public void showPBar() {
		// Does nothing when the frame has not been built yet.
		if (pBarLayout != null) {
			pBarLayout.setVisibility(View.VISIBLE);
		}
	}

	public void dismissPBar() {
		if (pBarLayout != null) {
			pBarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean haveNetConnection() {
		return Utils.haveNetConnection(mContext);
	}

	/** Shows the error view of the type and hides the progress view (on the UI thread). */
	@Override
	public void handleExceptions(final View eView, final View pBar, final String errorType) {
		// Posted to the UI thread so background callers can report failures. The views are passed
		// in, so any pair of error and progress views works, not only offlineBody and pBarLayout.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showError(null, eView, pBar, errorType);
			}
		});
	}

	/** As handleExceptions(eView, pBar, type), and hides the content in its place. */
	public void handleExceptions(final View content, final View eView, final View pBar, final String errorType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showError(content, eView, pBar, errorType);
			}
		});
	}

	private void showError(View content, View eView, View pBar, String errorType) {
		if (eView != null) {
			// The error type only reaches an ErrorView. Any other view is just made visible.
			if (eView instanceof ErrorView) {
				((ErrorView) eView).setSymbolicImage(errorType);
			}
			eView.setVisibility(View.VISIBLE);
			// The content is hidden only when there is an error view to show in its place.
			if (content != null) {
				content.setVisibility(View.GONE);
			}
		}
		if (pBar != null) {
			pBar.setVisibility(View.GONE);
		}
	}

	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converter(Cursor c) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		// For an empty cursor, isAfterLast is true right after moveToFirst, so the loop is skipped
		// and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
			// column 0 is skipped; SQL NULLs are left out
			for (int i = 1; i < c.getColumnCount(); i++) {
				String value = c.getString(i);
				if (value != null) {
					dataMap.put(c.getColumnName(i), value);
				}
			}
			mDataSet.add(dataMap);
			c.moveToNext();
		}
		return mDataSet;
	}

	/** Rows of the "data" array as string maps; null on error. */
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {
		// Each element of data becomes one map. Values come from optString, so numbers turn into
		// their text and nested objects into their JSON text: {"data":[{"id":3}]} gives [{id:
		// "3"}]. An empty data array gives an empty list rather than null.
		try {
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
			JSONArray data = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
				@SuppressWarnings("unchecked")
				Iterator<String> keys = item.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, item.optString(key));
				}
				rows.add(map);
			}
			return rows;
		} catch (Exception e) {
			// Bad JSON or a missing data key ends here: the exception is logged and null is
			// returned.
			Logger.logD(tag, e);
		}
		return null;
	}

	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(String json) {
		// Returns null unless a subclass overrides it.
		return null;
	}

	public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, String tag) {
		// Returns null unless a subclass overrides it. Both parameters are ignored here.
		return null;
	}

	@Override
	public void Log(String msg) {
		Logger.logD(tag, msg);
	}

	@Override
	public int getDeviceWidth() {
		// Reads the current display metrics each time, unlike widthDevice, which holds the value
		// from onCreate.
		return getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getDeviceHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public float getDensity() {
		return getResources().getDisplayMetrics().density;
	}

	@Override
	public void showAlertDialog() {
		// Unlike showErrorDialog, this does not post itself to the UI thread, so it has to be
		// called from that thread.
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.std_error_title);
		builder.setMessage(R.string.std_error_connection_message);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}

	@Override
	public void showNoConnectionDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.std_error_title2);
		builder.setMessage(R.string.std_error_connection_message2);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}

	@Override
	public void showAlertBoxForWIFI() {
		final CustomDialog.Builder alertbox = new CustomDialog.Builder(getActivity());
		alertbox.setTitle(R.string.internet_dialog_title);
		alertbox.setMessage(R.string.internet_dialog_message);
		// The positive button opens the system Wi-Fi settings over this screen. The negative
		// button only cancels the dialog.
		alertbox.setPositiveButton(R.string.gps_dialog_positive_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});
		alertbox.setNegativeButton(R.string.gps_dialog_negative_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertbox.show();
	}

	/** Error dialog with the message (on the UI thread). */
	public void showErrorDialog(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				builder.setTitle(R.string.std_error_title);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.ok, null);
				builder.create().show();
			}
		});
	}

	public void showOpenGLDialogAndBack(Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.std_error_title);
		builder.setMessage("This map needs OpenGL ES 2.0, which this device does not support.");
		// OK finishes this activity, whatever context the dialog was built with.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	private void toast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showOfflineToast() {
		toast(getString(R.string.std_error_connection_message_toast));
	}

	@Override
	public void showOfflineSavedContentToast() {
		toast(getString(R.string.std_error_connection_message3_toast));
	}

	public void showMapOfflineToast() {
		toast("No network connection: the map is not available.");
	}

	public void showOfflineToastForDefaultLocation() {
		toast("No network connection: the default location cannot be loaded.");
	}

	public void addedToFavToast() {
		toast("Added to favorites");
	}

	public void existedInFavToast() {
		toast("Already in favorites");
	}

	public void addedToCalendarToast() {
		toast("Added to calendar");
	}

	public void errorToAddCalendarToast() {
		toast("Could not add to calendar");
	}

	public void existsInCalendarToast() {
		toast("Already in calendar");
	}

	public void showToast(int msgRes, int duration, String iconSetting, int gravity, int yOffset, String mode) {
		// CustomToast builds the toast against the window's content view, and a null result is
		// skipped rather than shown.
		Toast t = CustomToast.getToast(this, findViewById(android.R.id.content), getString(msgRes), duration, iconSetting, gravity, yOffset, mode);
		if (t != null) {
			t.show();
		}
	}

	public boolean hasInForYouLogin() {
		return InforYouLoginHelper.hasInForYouLogin(mContext);
	}

	public String getIn4UToken(Context context) {
		// Reads auth_success from the preferences of the given context rather than mContext.
		return AppPreference.getInstance(context).getString("auth_success");
	}

	/** Shows the title in the navigation bar in place of the logo. */
	public void ableNavText(String title, int color) {
		// Hides the logo and shows the centred title. Font and size are applied only when their
		// settings exist, while the colour is always set. The size setting is parsed as a float
		// each call.
		final TextView name = (TextView) header.findViewById(R.id.text_center);
		final ImageView logo = (ImageView) header.findViewById(R.id.logo_container);
		logo.setVisibility(View.GONE);
		name.setVisibility(View.VISIBLE);
		name.setText(title);
		if (IPConstants.app_settings.containsKey("app_std_navbar_title_font")) {
			name.setTypeface(FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_navbar_title_font")));
		}
		if (IPConstants.app_settings.containsKey("app_std_navbar_title_font_size")) {
			name.setTextSize(Float.parseFloat(IPConstants.app_settings.get("app_std_navbar_title_font_size")));
		}
		name.setTextColor(color);
	}

	public void ableNavTextColor(String title, int color) {
		// Same as ableNavText.
		ableNavText(title, color);
	}

	public void disableNavText() {
		header.findViewById(R.id.text_center).setVisibility(View.GONE);
		header.findViewById(R.id.logo_container).setVisibility(View.VISIBLE);
	}

	/** The side menu of the menu navigation (as ComponentContainer sets it up). */
	public void createMenu() {
		// The menu is set up here only for menu navigation. The menu button's listener still
		// builds it on every tap, whatever the navigation type.
		if (NavigationHelper.isMenuNavigation()) {
			initMenu();
		}
	}

	private MIASlidingMenu initMenu() {
		// The menu comes from getInstance(this) and is initialised again, and its listener is
		// replaced on every call, so it acts for the screen that called last.
		MIASlidingMenu slidingMenu = MIASlidingMenu.getInstance(this);
		slidingMenu.init();
		slidingMenu.setOnMenuListener(new MIASlidingMenu.OnMenuListener() {
			@Override
			public void onMenuClickListener(String activityName, int position, Intent intent) {
				// A null intent keeps this screen. Otherwise the new screen opens and this one
				// finishes, so menu navigation does not stack screens.
				if (intent != null) {
					startActivity(intent);
					finish();
				}
			}
		});
		return slidingMenu;
	}

	/**
	 * Back goes back, menu opens the side menu; which of them shows is decided by
	 * NavigationFactory for this screen and the intent that opened it.
	 */
	public void setNavigationButtons() {
		// The button set is looked up by this class's simple name together with the opening
		// intent.
		HashMap<String, String> nav = NavigationFactory.getNavigationButton(getClass().getSimpleName(), getIntent());
		// The inflated bar may lack either button, so each one is wired only when found.
		if (mBackButton != null) {
			mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			// Buttons are only made visible here, never hidden, so the bar layout's own visibility
			// applies whenever the lookup leaves a key out. A back button without an icon entry
			// gets icon type 1.
			if (nav.containsKey(NavigationFactory.NAVIGATION_BUTTON_BACK)) {
				mBackButton.setIcon(nav.containsKey(NavigationFactory.NAVIGATION_BACK_ICON)
						? nav.get(NavigationFactory.NAVIGATION_BACK_ICON) : NavigationFactory.NAVIGATION_BACK_ICON_TYPE_1);
				mBackButton.setVisibility(View.VISIBLE);
			}
		}
		if (mMenuButton != null) {
			mMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// built again for this screen, as the menu is shared by all screens
					initMenu().showMenu();
				}
			});
			if (nav.containsKey(NavigationFactory.NAVIGATION_BUTTON_MENU)) {
				mMenuButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/** The ScrollView of the screen's layout. */
	public void setScrollView() {
		// Searches the body's views, so it finds nothing from the screen's layout until
		// setContentView(int,int) has put that layout there.
		mScrollView = Utils.findViewOfType(bodyContainer, ScrollView.class);
	}

	/**
	 * Index 0 means a server url is set, 1 a banner id and 2 an interstitial id.
	 */
	public Boolean[] getAdBooleans(HashMap<String, String> adMap) {
		// The server url gates everything: indexes 1 and 2 can be true only when index 0 is. For
		// example, a non-empty url with an empty banner id and a non-empty interstitial id gives
		// {true, false, true}. An empty url gives all false even when both ids are set. Both the
		// url key and the banner key must be present.
		Boolean[] adBools = {false, false, false};
		if (adMap != null && adMap.size() >= 2 && adMap.containsKey("adv_srv_url") && adMap.containsKey("banner_pub_id")) {
			if (Utils.isNotEmpty(adMap.get("adv_srv_url"))) {
				adBools[0] = true;
				if (Utils.isNotEmpty(adMap.get("banner_pub_id"))) {
					adBools[1] = true;
				}
				if (adMap.containsKey("interstitial_pub_id") && Utils.isNotEmpty(adMap.get("interstitial_pub_id"))) {
					adBools[2] = true;
				}
			}
		}
		return adBools;
	}

	/** Banner (and interstitial manager) from the ad settings in adMap (on the UI thread). */
	public void setAd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAd();
			}
		});
	}

	private void showAd() {
		// The settings are read again on each call, so changes that parsing made to adMap take
		// effect the next time setAd runs.
		adBools = getAdBooleans(adMap);
		// With no banner id, nothing here removes a banner that is already shown. hideAd does
		// that.
		if (adBools[1]) {
			// The old banner is released before it is replaced, so at most one AdView lives in
			// adLayout.
			if (mAdView != null) mAdView.release();
			mAdView = new AdView(this, adMap.get("adv_srv_url"), adMap.get("banner_pub_id"), false, false);
			adLayout.removeAllViews();
			adLayout.addView(mAdView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			adLayout.setVisibility(View.VISIBLE);
		}
		// The interstitial manager is created only once per screen. Later settings do not replace
		// it.
		if (adBools[2] && mManager == null) {
			mManager = new AdManager(this, adMap.get("adv_srv_url"), adMap.get("interstitial_pub_id"), false);
		}
	}

	/** Removes the banner (on the UI thread). */
	public void hideAd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeAd();
			}
		});
	}

	private void removeAd() {
		// Both null checks allow this to run before any banner exists, or twice in a row.
		if (mAdView != null) {
			mAdView.release();
			mAdView = null;
		}
		if (adLayout != null) {
			adLayout.removeAllViews();
			adLayout.setVisibility(View.GONE);
		}
	}

	public void finishPopups() {
		// Finishes every registered popup activity, then empties the list so those finished
		// activities are not held or finished again. The booking pagers below are handled the same
		// way.
		for (Activity a : ActivitiesHolder.iPops) {
			a.finish();
		}
		ActivitiesHolder.iPops.clear();
	}

	public void finishBookingViewPagers() {
		for (Activity a : ActivitiesHolder.iActivities) {
			a.finish();
		}
		ActivitiesHolder.iActivities.clear();
	}
}
