package com.zentetix.framework;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up an address with a geocode URL (JSON answer with results[0].formatted_address) on a
 * background thread.
 */
public class ReverseGeoCoder {

	private volatile String address;

	public ReverseGeoCoder(final String geocodeUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(geocodeUrl).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					InputStream is = conn.getInputStream();
					JSONArray results = new JSONObject(Utils.inputStreamToString(is)).optJSONArray("results");
					if (results != null && results.length() > 0) {
						address = results.getJSONObject(0).optString("formatted_address", null);
					}
				} catch (Exception e) {
					Logger.logD(ReverseGeoCoder.class.getSimpleName(), e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * The address once the answer has arrived, else null.
	 */
	public String getAddress() {
		return address;
	}
}
