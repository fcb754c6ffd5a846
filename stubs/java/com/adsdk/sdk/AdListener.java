// Stand-in for the ad SDK's com.adsdk.sdk.AdListener (ad service, not rebuilt).
package com.adsdk.sdk;

public interface AdListener {
	void adClicked();

	void adClosed(Ad ad, boolean completedView);

	void adLoadSucceeded(Ad ad);

	void adShown(Ad ad, boolean succeeded);

	void noAdFound();
}
