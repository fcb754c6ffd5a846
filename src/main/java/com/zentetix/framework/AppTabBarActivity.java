package com.zentetix.framework;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tab-bar root: one tab per controller (NavigationFactory order), labelled with the setting under
 * its "title_key" and the image under its "icon_key". A push (extras "c" and "section_uniqueid")
 * selects the controller's tab and hands it both extras; "activity_selected_name" (set by a local
 * notification) is opened over the tabs, as DashBoardActivity does.
 */
public class AppTabBarActivity extends CustomTabActivity {

	private static AppTabBarActivity appTabBarActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appTabBarActivity = this;

		TabHost tabHost = getTabHost();
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = NavigationFactory.getControllers(this);
		Intent currentIntent = getIntent();
		String sectionName = currentIntent.getStringExtra("c");
		String sectionUniqueid = currentIntent.getStringExtra("section_uniqueid");
		int pushTab = (Utils.isNotEmpty(sectionName) && Utils.isNotEmpty(sectionUniqueid))
				? Utils.getControllerIndexInArray(controllers, sectionName) : -1;

		for (int i = 0; controllers != null && i < controllers.size(); i++) {
			ConcurrentHashMap<String, String> controller = controllers.get(i);
			// A copy, so the push extras stay off the shared intent of NavigationFactory.
			Intent content = new Intent(NavigationFactory.getIntent(this, i));
			if (i == pushTab) {
				content.putExtra("c", sectionName);
				content.putExtra("section_uniqueid", sectionUniqueid);
			}
			String titleKey = controller.get(IControllersTable.TITLEKEY);
			String iconKey = controller.get(IControllersTable.ICOKEY);
			Drawable icon = iconKey != null ? BitmapLoader.getImage(IPConstants.app_settings.get(iconKey), this) : null;
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i))
					.setIndicator(titleKey != null ? IPConstants.app_settings.get(titleKey) : null, icon)
					.setContent(content));
		}

		if (pushTab > 0) {
			tabHost.setCurrentTab(pushTab);
		}
		tabHost.setOnTabChangedListener(this);
		if (tabHost.getTabWidget().getTabCount() > 0) {
			drawSelectedTab(tabHost);
		}

		// Opens the activity named by a local notification; a name that is no class is ignored.
		try {
			String activitySelectedName = currentIntent.getStringExtra("activity_selected_name");
			if (Utils.isNotEmpty(activitySelectedName)) {
				Intent inte = new Intent(this, Class.forName(ClassUtils.getActivityPath(activitySelectedName)));
				if (UIServiceBaseActivity.uiServiceBounded) {
					UIServiceBaseActivity.uiservice.launchActivity(inte);
				} else {
					startActivity(inte);
				}
			}
		} catch (Exception e) {
		}
		if (UIServiceBaseActivity.uiServiceBounded) {
			UIServiceBaseActivity.uiservice.showPushFromStack();
		}
	}

	@Override
	protected void onDestroy() {
		if (appTabBarActivity == this) {
			appTabBarActivity = null;
		}
		super.onDestroy();
	}

	public static AppTabBarActivity getAppTabBarActivity() {
		return appTabBarActivity;
	}
}
