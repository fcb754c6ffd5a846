// Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver (push service,
// not rebuilt): forwards a push-service intent to the service class named by
// getGCMIntentServiceClassName.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String className = getGCMIntentServiceClassName(context);
		intent.setComponent(new ComponentName(context.getPackageName(), className));
		context.startService(intent);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
