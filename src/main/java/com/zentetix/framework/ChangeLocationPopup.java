/*
 * Shows a centred list of locations over the current activity. A tapped row writes that location's
 * id, name and address into AppPreference and dismisses the popup. The same list feeds both the
 * SimpleAdapter and the click handler, so a row's position is also its index in the list.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Club chooser over the screen: one row per location (name, address). A tap stores the club as
 * the default location (default_location_id, default_location_name, default_location_address)
 * and closes the popup; closing without a choice leaves the stored club unchanged.
 */
public class ChangeLocationPopup extends PopupWindow {

	private final Context context;
	private LocationFilterItem filter;

	/**
	 * Each map should hold "name" and "address" for the row text and "uniqueid" for the stored id.
	 * The list must not be reordered while shown, because clicks read locations.get(position).
	 */
	public ChangeLocationPopup(Context context, final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> locations) {
		super(context);
		this.context = context;
		ListView list = new ListView(context);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(new SimpleAdapter(context, locations, android.R.layout.simple_list_item_2,
				new String[] { "name", "address" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConcurrentHashMap<String, String> location = locations.get(position);
				AppPreference pref = AppPreference.getInstance(ChangeLocationPopup.this.context);
				// value() turns a missing key into "", so all three preferences are written on
				// every tap. For example, a location without "address" stores
				// default_location_address as "".
				pref.putString("default_location_id", value(location, "uniqueid"));
				pref.putString("default_location_name", value(location, "name"));
				pref.putString("default_location_address", value(location, "address"));
				dismiss();
			}
		});
		setContentView(list);
		// The popup is 80% of the screen width: a 1080-pixel-wide display gives Math.round(864.0f)
		// = 864 pixels.
		setWidth(Math.round(context.getResources().getDisplayMetrics().widthPixels * 0.8f));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With the popup focusable and outside-touchable and a background set, a touch outside
		// closes it without a choice, leaving the stored location as it was.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/**
	 * Null-to-empty lookup, used so no null is passed to putString.
	 */
	private static String value(ConcurrentHashMap<String, String> map, String key) {
		String v = map.get(key);
		return v == null ? "" : v;
	}

	public void setLocations(LocationFilterItem filter) {
		this.filter = filter;
	}

	/**
	 * The popup is anchored to the activity's decor view. When the context is not an Activity,
	 * nothing is shown.
	 */
	public void show() {
		if (context instanceof Activity) {
			showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
}
