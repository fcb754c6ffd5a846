/*
 * Turns each controller record into a menu row by looking up its title and icon keys in
 * IPConstants.app_settings, so the record holds setting keys rather than text or file names.
 * selected_position is compared on every getView call, so after setSelected_position the list must
 * be redrawn for the highlight to move.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows of the side menu, one per controller: icon (the image named by the setting under
 * "icon_key", or "selected_icon_key" for the selected row) and title (the setting under
 * "title_key"); the selected row is highlighted. Each row is tagged under R.id.uniqueid with its
 * "android_controller". The String argument is unused, like CustomArrayAdapter's objective.
 */
public class SlidingMenuArrayAdapter extends BaseAdapter {

	/**
	 * Translucent white (alpha 0x33, about 20%) laid over the menu background of the selected row.
	 */
	private static final int SELECTED_ROW_COLOR = 0x33FFFFFF;

	private final Activity activity;
	private final int rowLayout;
	private final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers;
	/**
	 * Index of the row to highlight; a value outside 0 to count-1 highlights no row.
	 */
	private int selected_position;

	public SlidingMenuArrayAdapter(Activity activity, int rowLayout,
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers, String objective,
			int selected_position) {
		this.activity = activity;
		this.rowLayout = rowLayout;
		this.controllers = controllers;
		this.selected_position = selected_position;
	}

	public void setSelected_position(int selected_position) {
		this.selected_position = selected_position;
	}

	@Override
	public int getCount() {
		// A null controller list gives an empty menu.
		return controllers != null ? controllers.size() : 0;
	}

	@Override
	public ConcurrentHashMap<String, String> getItem(int position) {
		return controllers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(rowLayout, parent, false);
		ConcurrentHashMap<String, String> controller = controllers.get(position);
		boolean selected = position == selected_position;

		TextView title = (TextView) convertView.findViewById(R.id.name);
		String titleKey = controller.get(IControllersTable.TITLEKEY);
		// With no title key, or a key that has no setting, the text is set to null and shows
		// empty.
		title.setText(titleKey != null ? IPConstants.app_settings.get(titleKey) : null);

		String iconKey = controller.get(IControllersTable.ICOKEY);
		String selectedIconKey = controller.get(IControllersTable.SELECTED_ICOKEY);
		// The selected icon replaces the normal one only when it is set; a selected row with an
		// empty selected_icon_key keeps its icon_key image.
		if (selected && Utils.isNotEmpty(selectedIconKey))
			iconKey = selectedIconKey;
		Drawable icon = iconKey != null ? BitmapLoader.getImage(IPConstants.app_settings.get(iconKey), activity) : null;
		ImageView iconView = (ImageView) convertView.findViewById(R.id.smallpic);
		iconView.setImageDrawable(icon);
		// INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or not
		// an icon loaded.
		iconView.setVisibility(icon != null ? View.VISIBLE : View.INVISIBLE);

		// Both states are set explicitly because a recycled view keeps the previous row's
		// background.
		convertView.setBackgroundColor(selected ? SELECTED_ROW_COLOR : Color.TRANSPARENT);
		// Set on every bind so a recycled row never carries another controller's name.
		convertView.setTag(R.id.uniqueid, controller.get(IControllersTable.CONTROLLER));
		return convertView;
	}
}
