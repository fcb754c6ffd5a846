/*
 * Gives FavoriteRowsAdapter the two text lines for each news row. The second line merges the date
 * and the subtitle through the shared join helper, so gaps are handled there.
 */
package com.zentetix.framework;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows of news (app_news): title, then date and subtitle.
 */
public class NewsArrayAdapter extends FavoriteRowsAdapter {

	public NewsArrayAdapter(Context context, int rowLayout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows) {
		super(context, rowLayout, rows);
	}

	@Override
	String[] texts(Map<String, String> item) {
		// The order of the array is the order of the row's text lines.
		return new String[] { item.get("title"), join(item.get("date"), item.get("subtitle")) };
	}
}
