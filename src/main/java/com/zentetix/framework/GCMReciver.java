/*
 * Tells the GCM broadcast receiver which service handles messages, building the class name from
 * ClassUtils.BASEPACKAGENAME and GCMIntentService's simple name.
 */
package com.zentetix.framework;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReciver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName (Context context) {
		
		return ClassUtils.BASEPACKAGENAME + GCMIntentService.class.getSimpleName();
	}
	
}
