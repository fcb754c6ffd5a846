// Stand-in for the OIS in-stream video ad SDK's com.ois.android.controller.OISinstreamController
// (ad service, not rebuilt): onBeforeContent asks each pre-roll ad tag for its clip URL (JSON
// {"clip": url}; [random] filled in), keeps the clips (nothing is played), then lets the content start
// (ResponseListener.proceedStart, posted to the main thread); a tag that fails reports didFailLoad.
package com.ois.android.controller;

import android.widget.RelativeLayout;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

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

	private final List<String> clips = new ArrayList<String>();

	public void onBeforeContent() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean failed = false;
				for (String tag : config.prerolls) {
					try {
						clips.add(fetchClip(tag.replace("[random]", String.valueOf(new Random().nextInt(1000000000)))));
					} catch (Exception e) {
						failed = true;
					}
				}
				final boolean fail = failed;
				holder.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null)
							return;
						if (fail)
							listener.didFailLoad();
						listener.proceedStart();
					}
				});
			}
		}).start();
	}

	private static String fetchClip(String tag) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(tag).openConnection();
		try {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			return new JSONObject(out.toString("UTF-8")).getString("clip");
		} finally {
			c.disconnect();
		}
	}

	/** The clip URLs the ad tags answered. */
	public List<String> getPrerollClips() {
		return clips;
	}

	/** Nothing is drawn in the holder, so there is nothing to resize. */
	public void resize() {
	}
}
