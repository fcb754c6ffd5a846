/*
 * Reports a user's share of a content item to the loyalty manager endpoint as a POST with task
 * "trackshare". send collects the user id, session token and stored Facebook token, builds the
 * form parameters and runs an HttpBackgroundThread whose listener only logs the response body.
 */
package com.zentetix.framework;

import android.app.Activity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SocialLogger {

	/**
	 * These channel names are matched case-insensitively in send; only the Facebook one changes
	 * the request.
	 */
	public static String FACEBOOK_CHANNEL = "facebook";
	public static String TWITTER_CHANNEL = "twitter";
	public static String EMAIL_CHANNEL = "email";
	public static String DAILY_ACCESS_CHANNEL = "daily_access";

	public static void send(Activity activity, String sectionName,
			String contentId, String channel, String postId) {
		String userId = MainApplication.getResourceDescriptor().getUser_id();
		String zentetix_token = SessionProvider.getSessionToken(activity);
		String task = "trackshare";
		// Read on every call but sent only for the Facebook channel.
		String fb_access_token = SessionProvider.sessionManager(
				activity).get(UserData.KEY_FB_TOKEN);
		String url = UrlsFactory.getLoyaltyManagerUrl();
		HttpBackgroundThread thread = new HttpBackgroundThread(activity, url,
				new HttpBackgroundThread.OnDownloadListener() {

					@Override
					public void onJSONDwonloadListener(Object json, Class<?> cls,
							String tag) {
						// The cast holds because the response type is set to input stream below.
						String resp = Utils.inputStreamToString((InputStream) json);
						Logger.logD(SocialLogger.class.getSimpleName(), resp);
					}

					@Override
					public void onImageDownloadComplete(InputStream is,
							String url, int array_size, int actual_pos,
							String tag) {

					}

					@Override
					public void onErrorListener(String message, int dataType,
							String url) {

					}
				});
		thread.setReq_mode("POST");
		thread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userid", userId));
		nameValuePairs.add(new BasicNameValuePair("token", zentetix_token));
		nameValuePairs.add(new BasicNameValuePair("task", task));
		nameValuePairs.add(new BasicNameValuePair("content_type", sectionName));
		nameValuePairs.add(new BasicNameValuePair("contentid", contentId));
		nameValuePairs.add(new BasicNameValuePair("channel", channel));
		// channel must not be null. Facebook shares also carry the post id and access token.
		if (channel.equalsIgnoreCase(FACEBOOK_CHANNEL)) {
			nameValuePairs.add(new BasicNameValuePair("post_id", postId));
			nameValuePairs.add(new BasicNameValuePair("access_token",
					fb_access_token));
		}
		thread.setPostParams(nameValuePairs);
		// Request mode, response type and parameters must all be set before run is called.
		thread.run();
	}
}
