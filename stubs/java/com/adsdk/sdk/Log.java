// Stand-in for the ad SDK's com.adsdk.sdk.Log (ad service): writes to the Android log.
package com.adsdk.sdk;

public final class Log {

	private Log() {
	}

	public static void v(String msg) {
		android.util.Log.v("ADSDK", msg);
	}
}
