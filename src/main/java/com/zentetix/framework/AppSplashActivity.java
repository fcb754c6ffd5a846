package com.zentetix.framework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Launcher screen: shows the splash, loads the configuration and the settings
 * (SettingsTaskLoader) and opens the root screen chosen by the setting
 * app_std_root_controller_type.
 */
public class AppSplashActivity extends UIServiceBaseActivity implements BaseAsyncTask.OnBaseAsyncTaskListener,
		SettingsTaskLoader.OnSettingsListener {

	private static final long WAIT_FOR_SERVICE = 100;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_view_layout);
		handler = new Handler();
		new SettingsTaskLoader(this, this, this).run();
	}

	@Override
	public void onSettingsLoadinComplete() {
		// The loader calls back on its background thread.
		runOnUiThread(openRoot);
	}

	private final Runnable openRoot = new Runnable() {
		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			// The root screen and the login are opened through the UI service.
			if (!uiServiceBounded) {
				handler.postDelayed(this, WAIT_FOR_SERVICE);
				return;
			}
			// Opened from a push: the root shows its section from the push stack.
			String c = getIntent().getStringExtra("c");
			if (Utils.isNotEmpty(c) && !NavigationFactory.getControllers(AppSplashActivity.this).isEmpty()) {
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = NavigationFactory.getControllers(AppSplashActivity.this);
				HashMap<String, String> extras = new HashMap<String, String>();
				extras.put("c", c);
				extras.put("ctrl", c);
				extras.put("section_uniqueid", getIntent().getStringExtra("section_uniqueid"));
				UIService.addPushToStack(AppSplashActivity.this, controllers.get(Utils.getControllerIndexInArray(controllers, c)).get("android_controller"), extras);
			}
			uiservice.launchNavigationActivity(IPConstants.app_settings.get(NavigationHelper.NAVIGATION_TYPE));
			// The app's stored actions run once the settings are loaded.
			for (HashMap<String, Object> action : NotificationCenter.getInstance(AppSplashActivity.this).getAllActions()) {
				ActionDataManager.executeAction(AppSplashActivity.this, action);
			}
			uiservice.checkStartLogin();
			// The club's pre-roll ad plays over the root screen (SmartClipActivity's "splash" parent).
			if (Utils.isNotEmpty(IPConstants.app_settings.get("app_std_smart_clip_adv_publisher_id"))) {
				startActivity(new Intent(AppSplashActivity.this, SmartClipActivity.class).putExtra("parent", "splash"));
			}
			finish();
		}
	};

	@Override
	public void onResourcesDescriptorLoaded() {
	}

	@Override
	public void onError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppSplashActivity.this, "App configuration not found", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute() {
	}
}
