// Stand-in for the OIS in-stream video ad SDK's com.ois.android.controller.OISinstreamController
// (ad service, not rebuilt): no preroll is ever served, so onBeforeContent lets the content start
// at once (ResponseListener.proceedStart, posted to the main thread).
package com.ois.android.controller;

import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class OISinstreamController {

	public interface ResponseListener {
		void proceedStart();

		void proceedEnd();

		void updateProgress(int durationTime, int positionTime, int bufferPercent);

		void showControls();

		void hideControls();

		void linearPreparedToPlay();

		void willShowAd();

		void pauseContent(boolean isPause);

		boolean handleClickThru(String url);

		void midrollIsActive(boolean isActive);

		int[] updateDimensions(int newWidth, int newHeight);

		void didFailLoad();
	}

	public static class Config {
		private final List<String> prerolls = new ArrayList<String>();
		private int linearCloseButtonDelay;

		public void addPreroll(String url) {
			prerolls.add(url);
		}

		public void setLinearCloseButtonDelay(int seconds) {
			linearCloseButtonDelay = seconds;
		}
	}

	private final RelativeLayout holder;
	private final Config config = new Config();
	private ResponseListener listener;

	public OISinstreamController(RelativeLayout holder) {
		this.holder = holder;
	}

	public void setResponseListener(ResponseListener listener) {
		this.listener = listener;
	}

	public Config config() {
		return config;
	}

	public void onBeforeContent() {
		holder.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.proceedStart();
				}
			}
		});
	}

	/** Nothing is drawn in the holder, so there is nothing to resize. */
	public void resize() {
	}
}
