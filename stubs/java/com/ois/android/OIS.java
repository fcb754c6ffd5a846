// Stand-in for the OIS in-stream video ad SDK's com.ois.android.OIS (ad service, not rebuilt).
package com.ois.android;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.ois.android.controller.OISinstreamController;

public class OIS {

	public OIS(Activity activity) {
	}

	public OISinstreamController instreamController(RelativeLayout holder) {
		return new OISinstreamController(holder);
	}
}
