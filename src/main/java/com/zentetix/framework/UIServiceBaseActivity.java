/*
 * Base activity that binds UIService through the application context and registers itself with
 * UIService from onCreate until onDestroy. It also restarts the beacon manager on every resume.
 * The bound service and the bound flag are static, so all subclass instances share them. Once the
 * flag is set, startActivity hands each intent to the service instead of the framework.
 */
package com.zentetix.framework;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

public class UIServiceBaseActivity extends NFCBaseActivity {

	public static boolean uiServiceBounded = false;
	public static UIService uiservice;

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The stop and start pair runs on every resume; any exception is only logged, so
			// resume continues.
			MainApplication.stopBeaconManager();
			MainApplication.startBeaconManager();
		} catch (Exception e) {
			Logger.logD(UIServiceBaseActivity.class.getSimpleName(), e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binding runs before super.onCreate, but the connection callback arrives later. Until
		// then the flag stays false and startActivity falls back to the framework.
		bindUIService();
		UIService.registerActivity(this);
		super.onCreate(savedInstanceState);
	}

	private void bindUIService() {
		if (!uiServiceBounded) {
			Intent serviceIntent = new Intent(this, UIService.class);
			getApplicationContext().bindService(serviceIntent, new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					if (service instanceof UIService.LocalUIServiceBinder) {
						UIService.LocalUIServiceBinder binder = (UIService.LocalUIServiceBinder) service;
						uiservice = binder.getService();
						uiServiceBounded = true;
					}
				}
			}, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onDestroy() {
		UIService.unregisterActivity(this);
		super.onDestroy();
	}

	// Once the UI service is bound, activity launches are routed through it
	@Override
	public synchronized void startActivity(Intent intent) {
		if (uiServiceBounded) {
			uiservice.launchActivity(intent);
		} else {
			super.startActivity(intent);
		}
	}

}
