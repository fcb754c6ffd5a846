package com.zentetix.framework;

import android.content.Context;
import android.content.Intent;

/**
 * Stops the location service when the app leaves its root screen.
 */
public class SilentGPSOnOff {

	public static void quitGPS(Context context) {
		context.stopService(new Intent(context, GPSTracker.class));
	}
}
