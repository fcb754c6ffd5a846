// Stand-in for the ad SDK's com.adsdk.sdk.banner.AdView (banner ad service, not rebuilt): an empty
// view; no ad is ever served, so the listener is told noAdFound.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.adsdk.sdk.AdListener;

public class AdView extends FrameLayout {

	private boolean released;

	public AdView(Context context, String requestURL, String publisherId, boolean includeLocation, boolean animation) {
		super(context);
	}

	public void setAdListener(final AdListener listener) {
		post(new Runnable() {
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
