/*
 * Supplies the two texts of an event row to FavoriteRowsAdapter: the title, then a line joined
 * from date, hour, place and subtitle. The place is location_name when that is non-empty,
 * otherwise address.
 */
package com.zentetix.framework;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows of events (app_events): title, then date, hour and place, and the subtitle.
 */
public class EventsArrayAdapter extends FavoriteRowsAdapter {

	public EventsArrayAdapter(Context context, int rowLayout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows) {
		super(context, rowLayout, rows);
	}

	@Override
	String[] texts(Map<String, String> item) {
		String place = Utils.isNotEmpty(item.get("location_name")) ? item.get("location_name") : item.get("address");
		return new String[] { item.get("title"), join(item.get("date"), item.get("hour"), place, item.get("subtitle")) };
	}
}
