/*
 * Binds course maps to list rows. getView reuses a recycled row or inflates one through newView,
 * which caches the child views in a ViewHolder tag. setCustomView then sets the disclosure icon
 * for the row type, and bindView fills the title, the subtitle and the image. Keys of
 * IPConstants.app_settings control title size, uppercase titles, image size and the CDN base.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Course rows of a club: the name, the time and room when given, and the course image from the
 * CDN (the app icon when the course has none).
 */
public final class CourseSelectionArrayAdapter extends CustomArrayAdapter {

	public CourseSelectionArrayAdapter(Activity context, int layout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		super(context, layout, dataSet, "");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows already carry the ViewHolder tag set in newView; setCustomView and
		// bindView both depend on it.
		View v = convertView != null ? convertView : newView(parent);
		setCustomView(v, getItemViewType(position), mDataSet.get(position));
		return v;
	}

	@Override
	protected void setCustomView(View v, int type, Map<String, String> item) {
		ViewHolder holder = (ViewHolder) v.getTag();
		// The icon is set only when disclosureIcons has an entry for this type. Otherwise the row
		// keeps whatever drawable it already shows.
		if (disclosureIcons.size() > type) {
			holder.disclosure.setImageDrawable(disclosureIcons.get(type));
		}
		bindView(v, item);
	}

	@Override
	protected View newView(ViewGroup parent) {
		View v = mInflater.inflate(mRowLayout, parent, false);
		ViewHolder holder = new ViewHolder();
		resolveLayoutItems(holder, v);
		if (IPConstants.app_settings.containsKey("app_std_title_table_size")) {
			// The title size is applied once per inflated row. A value that is not a number makes
			// Float.valueOf throw.
			holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
		}
		v.setTag(holder);
		return v;
	}

	@Override
	public Object resolveLayoutItems(Object ob, View v) {
		ViewHolder holder = (ViewHolder) ob;
		holder.pic = (ImageView) v.findViewById(R.id.smallpic);
		holder.disclosure = (ImageView) v.findViewById(R.id.disclosure_icon);
		holder.title = (TextView) v.findViewById(R.id.name);
		holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
		return holder;
	}

	@Override
	protected void bindView(View v, Map<String, String> item) {
		ViewHolder holder = (ViewHolder) v.getTag();
		String name = item.get("name") == null ? "" : item.get("name");
		// Titles are uppercased only when the setting equals "yes" in any case; otherwise the name
		// goes through capitalizeFirstLetters.
		holder.title.setText("yes".equalsIgnoreCase(IPConstants.app_settings.get("app_std_title_table_uppercase"))
				? name.toUpperCase(Locale.getDefault()) : Utils.capitalizeFirstLetters(name));
		StringBuilder sub = new StringBuilder();
		// hour_stop is added only after a non-empty hour. For example, hour 10:00, hour_stop 11:00
		// and an area give "10:00 - 11:00", two spaces, then the trimmed area passed through
		// capitalizeFirstLetters.
		if (Utils.isNotEmpty(item.get("hour"))) {
			sub.append(item.get("hour"));
			if (Utils.isNotEmpty(item.get("hour_stop"))) {
				sub.append(" - ").append(item.get("hour_stop"));
			}
		}
		if (Utils.isNotEmpty(item.get("area"))) {
			sub.append(sub.length() > 0 ? "  " : "").append(Utils.capitalizeFirstLetters(item.get("area").trim()));
		}
		holder.subtitle.setText(sub);
		// The subtitle is hidden when empty, so the row has no blank line.
		holder.subtitle.setVisibility(sub.length() > 0 ? View.VISIBLE : View.GONE);
		String image = item.get("image");
		if (Utils.isNotEmpty(image)) {
			// The size segment scales the configured row-image size by density and adds "c". For
			// example, 60 by 40 at density 2 gives "120x80c". Both settings must hold integers or
			// parseInt throws.
			String size = Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity) + "x"
					+ Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity) + "c";
			mImageLoader.displayImage(IPConstants.app_settings.get("base_cdn") + MainApplication.getResourceDescriptor().getUser_id()
					+ "/" + size + "/" + image, holder.pic);
		} else {
			// Cancelling the pending load keeps an earlier row's image from landing on this
			// recycled view after the app icon is set.
			mImageLoader.cancelDisplayTask(holder.pic);
			holder.pic.setImageDrawable(ImageUtils.getAppIcon(mContext));
		}
	}

	@Override
	public void init() {
	}

	private static class ViewHolder {
		ImageView pic, disclosure;
		TextView title, subtitle;
	}
}
