/*
 * Shows a splash background, then picks a navigation controller from the locally stored controller
 * list and launches it, either at once or after a one-time notification dialog. onCreate sets the
 * static instance and context fields that onCreateContentView, onClickStartActivity and
 * registerUserToServer rely on. appMap, chosen in onCreateContentView, is the map later handed to
 * ClassUtils.getController. Answering yes in the dialog also starts push registration through
 * GCMRegistrar, which may send the id to the server on an AsyncTask. The lifecycle callbacks
 * maintain the static foreground flag, start and end the Flurry session, and stop GPS tracking.
 */
package com.zentetix.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.mkh.customdialogs.CustomDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public final class SlidingNavigationActivity extends UIServiceBaseActivity implements IPush, PackageComponents {

	// Splash screen image background container
	private MemCacheableImageView bgContainer;
	private boolean isNotFromBtnPush = false;
	private GPSTracker gps;
	private AppPreference mAppPreference;
	protected float density;
	protected Context mContext;
	protected SQLiteHelper mDatabaseHelper;
	/**
	 * Static handle returned by getActivity and getMenuActivity; it is null until the first
	 * onCreate runs.
	 */
	private static SlidingNavigationActivity mTabActivity;

	// to make sure activity is open or not.
	private static boolean isActiveOnForeGround = false;

	/**
	 * Created only when a registration id already exists but GCMRegistrar reports it is not yet
	 * registered on the server.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	// The controller chosen in onCreateContentView, opened as it is (not re-read by class name).
	private ConcurrentHashMap<String, String> appMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_view_layout);
		// Must be set before onCreateContentView, because the dialog code checks getActivity() and
		// onClickStartActivity passes mTabActivity to ClassUtils.getController.
		mTabActivity = this;
		mContext = this;
		mAppPreference = AppPreference.getInstance(mContext);
		density = Utils.getDensity(this);
		gps = new GPSTracker(mContext);
		// Stores the app's version code under the "dbversion" preference on every create.
		mAppPreference.putInt("dbversion", Utils.getVersionCode(mContext));
		density = Utils.getDensity(mContext);
		isActiveOnForeGround = true;
		bgContainer = (MemCacheableImageView) findViewById(R.id.background_container);

		
		isNotFromBtnPush = true;
		if(isNotFromBtnPush){
			setSplashBg();
		}

		// Runs last, once the preference instance, context and background view are ready.
		onCreateContentView();
	}

	// Setup Splash Screen Background image.
	private void setSplashBg() {
		bgContainer.setVisibility(View.VISIBLE);
		bgContainer.loadImage(IPConstants.app_settings.get("app_std_splash_bg"),
				true, null);
		bgContainer.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	// Setup Splash Screen content.
	private void onCreateContentView() {
		// The SettingsManager singleton is created lazily, only when no instance exists yet.
		if (SettingsManager.getInstance() == null) {
			SettingsManager.createInstance(mContext);
		}
		// retrieve all controller from local database
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = NavigationFactory.getControllers(mContext);
		// default tab index 0
		int curTabIndex = 0;
		Intent currentIntent = getIntent();

		// Both extras must be present, but only "c" is read; it names the section whose controller
		// index replaces the default 0.
		if (currentIntent.hasExtra("c")
				&& currentIntent.hasExtra("section_uniqueid")) {

			String sectionName = currentIntent.getStringExtra("c");
			curTabIndex = Utils.getControllerIndexInArray(mDataSet, sectionName);
		}

		// Bounds check on the chosen index: with 3 controllers and index 5, appMap is null,
		// nothing is launched and the splash stays on screen.
		appMap = (mDataSet != null && mDataSet.size() > curTabIndex)
				? mDataSet.get(curTabIndex) : null;
		// If do not come from push notifications click them we show splash
		// screen and wait for jumping main navigation
		if (isNotFromBtnPush) {
			if (mDataSet != null && mDataSet.size() > 0) {
				if (appMap != null && appMap.size() > 0
						&& appMap.containsKey("android_controller")) {
					final String viewName = appMap.get("android_controller");
					if (StringUtils.isNotEmpty(viewName)) {
						// Both dialog buttons set this preference to true, so the dialog appears
						// only until the user answers it once; after that the controller starts
						// directly.
						boolean askForPermission = mAppPreference
								.getBoolean("askUserforPermissionNotification");
						if (askForPermission) {
							onClickStartActivity(viewName);
						} else {
							askForNotificationPermission(viewName);
						}
					}
				}
			}
		}
	}

	private void askForNotificationPermission(final String viewName) {
		boolean askForPermission = mAppPreference
				.getBoolean("askUserforPermissionNotification");
		if (!askForPermission) {
			try {
				// getActivity() returns the static instance, which is null before any onCreate.
				if (getActivity() != null) {
					CustomDialog.Builder dialog = new CustomDialog.Builder(this);
					dialog.setTitle(R.string.notification_title);
					dialog.setMessage(getString(R.string.notification_message,
							MainApplication.getResourceDescriptor()
									.getApp_name()));
					dialog.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Yes: records the answer, launches the controller, then
									// registers for push.
									mAppPreference.putBoolean(
											"askUserforPermissionNotification",
											true);
									onClickStartActivity(viewName);
									registerUserToServer();
								}
							});
					dialog.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// No: records the answer too, so the dialog will not appear
									// again, but skips push registration.
									mAppPreference.putBoolean(
											"askUserforPermissionNotification",
											true);
									dialog.dismiss();
									onClickStartActivity(viewName);
								}
							});
					dialog.show();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	// Go to Main Navigation
	private void onClickStartActivity(String viewName) {
		Intent controller = null;
		try {
			// If the class cannot be found, controller stays null: nothing is started and this
			// activity is not finished.
			controller = ClassUtils.getController(appMap, mTabActivity);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		if (controller != null) {
			// startActivity goes through the UI service when it is bound, else starts directly.
			startActivity(controller);
			// Then the activity a local notification named, as DashBoardActivity does.
			try {
				// Optional extra naming a second activity to open on top, resolved through
				// ClassUtils.getActivityPath; any failure is ignored so the main launch still
				// completes.
				String selected = getIntent().getStringExtra("activity_selected_name");
				if (Utils.isNotEmpty(selected))
					startActivity(new Intent(this, Class.forName(ClassUtils.getActivityPath(selected))));
			} catch (Exception e) {
			}
			// A push held by the bound UI service is shown now; the splash is then closed.
			if (uiServiceBounded)
				uiservice.showPushFromStack();
			finish();
		}

	}

	private void registerUserToServer() {

		try {
			// Any exception from here on is caught below, which stops the rest of the
			// registration.
			GCMRegistrar.checkManifest(getActivity());
			// The receiver is registered before asking for an id so the broadcast for that id can
			// be received.
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.mybrand.DISPLAY_MESSAGE"));
			final String regId = GCMRegistrar.getRegistrationId(getActivity());
			// An empty id means the device is not registered with GCM yet, so registration is
			// requested; with an id that the server lacks, Utils.register sends the user id and
			// that id in the background.
			if (regId.equals("")) {
				GCMRegistrar
						.register(getActivity(), "YOUR_GCM_SENDER_ID");
			} else {
				if (!GCMRegistrar.isRegisteredOnServer(getActivity())) {
					mRegisterTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							Utils.register(SlidingNavigationActivity.this,
									IPConstants.app_settings.get("userid"),
									regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {

						}
					};

					try {
						// From Honeycomb on, the task runs on the thread pool executor; older
						// versions use plain execute. A rejected task is ignored.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mRegisterTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						} else {
							mRegisterTask.execute(new Void[] { null, null,
									null });
						}
					} catch (RejectedExecutionException e) {

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// handle push notification
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("message");

			WakeLocker.acquire(mContext);
			WakeLocker.release();
		}
	};

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws when the receiver was never registered; that exception is
			// swallowed, and GCMRegistrar.onDestroy is then skipped.
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(mContext);
		} catch (Exception e) {
		}
		if (gps != null) {
			gps.stopUsingGPS();
		}
		stopService(new Intent(this, GPSTracker.class));
		isActiveOnForeGround = false;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag stays true while paused; only onStop and onDestroy clear it.
		isActiveOnForeGround = true;
	}

	/**
	 * Register Flurry analytics
	 * 
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isActiveOnForeGround = true;
		// flurry
		 Utils.registerFlurryAgent(this);
	}

	/**
	 * UnRegister Flurry analytics
	 * 
	 */
	@Override
	protected void onStop() {
		try {
			if (gps != null) {
				gps.setCanGetLocation(false);
				gps.stopUsingGPS();
			}
			SilentGPSOnOff.quitGPS(getApplicationContext());
			// flurry
			 FlurryAgent.onEndSession(this);
			// Cleared only if the GPS and Flurry calls before it did not throw.
			isActiveOnForeGround = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	public static SlidingNavigationActivity getActivity() {
		return mTabActivity;
	}

	public static boolean isActiveOnForeGround() {
		return isActiveOnForeGround;
	}

	public static SlidingNavigationActivity getMenuActivity() {
		return mTabActivity;
	}

	/**
	 * Empty override, so the back button does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

}
