/*
 * Gives FavoriteRowsAdapter the video rows unchanged and, through texts(), the two strings taken
 * from each row.
 */
package com.zentetix.framework;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows of videos (app_videosgallery): name, then the description.
 */
public class VideosArrayAdapter extends FavoriteRowsAdapter {

	public VideosArrayAdapter(Context context, int rowLayout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows) {
		super(context, rowLayout, rows);
	}

	@Override
	String[] texts(Map<String, String> item) {
		// The name is returned first and the description second, so a row's map needs both the
		// name key and the text key.
		return new String[] { item.get("name"), item.get("text") };
	}
}
