package com.zentetix.framework;

import android.os.Bundle;

/**
 * Base of the UI-service activities (support FragmentActivity through BaseAppActivity). Keeps
 * UIService's level stack, which the navigation buttons read, in step with the live screens.
 */
public class NFCBaseActivity extends BaseAppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIService.addActivityToLevelStack(this);
	}

	@Override
	protected void onDestroy() {
		UIService.removeActivityToLevelStack(getClass().getSimpleName());
		super.onDestroy();
	}
}
