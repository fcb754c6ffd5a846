// Stand-in for the ad SDK's com.adsdk.sdk.AdManager (interstitial ad service, not rebuilt): no ad
// is ever served; a request tells the listener noAdFound.
package com.adsdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdManager {

	private AdListener listener;
	private boolean released;

	public AdManager(Context context, String requestURL, String publisherId, boolean includeLocation) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void requestAdAndShow(long timeout) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!released && listener != null) {
					listener.noAdFound();
				}
			}
		});
	}

	public void release() {
		released = true;
	}
}
