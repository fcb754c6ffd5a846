// Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent (analytics service, not
// rebuilt): records the session calls instead of sending them; getOpenSessions / getCalls let a
// test read what was recorded.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {

	private static final List<String> calls = new ArrayList<String>();
	private static int openSessions;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
		calls.add("start " + context.getClass().getName());
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
		calls.add("end " + context.getClass().getName());
	}

	public static synchronized int getOpenSessions() {
		return openSessions;
	}

	public static synchronized List<String> getCalls() {
		return new ArrayList<String>(calls);
	}
}
