/*
 * Fills each staff row from one string map of the list: name and role go into the two text views,
 * a distance in kilometres appears when GPS is wanted and both the device fix and the row's
 * lat/lng can be read, and the picture comes from the shared ImageLoader using the URL
 * UrlsFactory.getCdnUrl builds for size 60, 60, or is the app icon when the row has no image. Rows
 * are recycled, so each call resets or overwrites every field.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows of the staff list (app_staffs keys): picture, name, role and, when the list wants GPS and
 * the position is known, the distance to the staff member's place. Row ids are the positions.
 */
public class StaffsArrayAdapter extends ArrayAdapter<ConcurrentHashMap<String, String>> {

	private final Activity activity;
	private final int rowLayout;
	private final boolean wantGPS;
	private final GPSTracker gps;

	public StaffsArrayAdapter(Activity activity, int rowLayout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data,
			boolean wantGPS, boolean haveNet, GPSTracker gps) {
		super(activity, rowLayout, data);
		this.activity = activity;
		this.rowLayout = rowLayout;
		this.wantGPS = wantGPS;
		this.gps = gps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : activity.getLayoutInflater().inflate(rowLayout, parent, false);
		ConcurrentHashMap<String, String> s = getItem(position);
		((TextView) v.findViewById(R.id.name)).setText(s.get("name"));
		((TextView) v.findViewById(R.id.subtitle)).setText(s.get("role"));
		TextView distance = (TextView) v.findViewById(R.id.distance);
		// Cleared first because a recycled row may still show the previous row's distance; it
		// stays empty when any step below fails.
		distance.setText("");
		try {
			if (wantGPS && gps != null && gps.canGetLocation()) {
				float[] d = new float[1];
				// A missing or non-numeric lat/lng makes parseDouble throw, and the catch turns
				// that into an empty distance. Example: 1500 m prints as 1.50 km, with the decimal
				// mark of the default locale.
				Location.distanceBetween(gps.getLatitude(), gps.getLongitude(), Double.parseDouble(s.get("lat")), Double.parseDouble(s.get("lng")), d);
				distance.setText(String.format(Locale.getDefault(), "%.2f km", d[0] / 1000f));
			}
		} catch (Exception e) {
			// no position for this row
		}
		ImageView pic = (ImageView) v.findViewById(R.id.smallpic);
		if (Utils.isNotEmpty(s.get("image"))) {
			ImageLoader.getInstance().displayImage(UrlsFactory.getCdnUrl(s.get("image"), 60, 60), pic);
		} else {
			pic.setImageDrawable(ImageUtils.getAppIcon(activity));
		}
		return v;
	}
}
