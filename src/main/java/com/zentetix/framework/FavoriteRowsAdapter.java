package com.zentetix.framework;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared row of the favorites lists (news, videos, products): title, subtitle, optional price,
 * picture from the CDN, alternating row colours and the disclosure icon. getItemId is the
 * position, which the lists turn back into an index of their data set.
 */
abstract class FavoriteRowsAdapter extends CustomArrayAdapter {

	FavoriteRowsAdapter(Context context, int rowLayout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows) {
		super(context, rowLayout, rows, "");
	}

	/** Title, subtitle and price of the row ("" hides the view). */
	abstract String[] texts(Map<String, String> item);

	@Override
	public void init() {
	}

	@Override
	public Object resolveLayoutItems(Object holder, View v) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : newView(parent);
		setCustomView(v, getItemViewType(position), mDataSet.get(position));
		return v;
	}

	@Override
	protected View newView(ViewGroup parent) {
		return mInflater.inflate(mRowLayout, parent, false);
	}

	@Override
	protected void setCustomView(View v, int type, Map<String, String> item) {
		((TextView) v.findViewById(R.id.name)).setTextColor(title_colors[type]);
		((TextView) v.findViewById(R.id.subtitle)).setTextColor(subtitle_colors[type]);
		if (rowBackgrounds.size() > type) {
			((ImageView) v.findViewById(R.id.row_bg)).setImageDrawable(rowBackgrounds.get(type));
		} else {
			ColorDrawable color = new ColorDrawable(colors[type]);
			color.setAlpha(alpha);
			((FrameLayout) v.findViewById(R.id.row_layout)).setBackgroundDrawable(color);
		}
		if (disclosureIcons.size() > type) {
			((ImageView) v.findViewById(R.id.disclosure_icon)).setImageDrawable(disclosureIcons.get(type));
		}
		bindView(v, item);
	}

	@Override
	protected void bindView(View v, Map<String, String> item) {
		String[] t = texts(item);
		int[] ids = { R.id.name, R.id.subtitle, R.id.price };
		for (int i = 0; i < ids.length; i++) {
			TextView tv = (TextView) v.findViewById(ids[i]);
			if (tv != null) {
				tv.setText(i < t.length && t[i] != null ? t[i].trim() : "");
				tv.setVisibility(tv.getText().length() > 0 ? View.VISIBLE : View.GONE);
			}
		}
		ImageView pic = (ImageView) v.findViewById(R.id.smallpic);
		String image = item.get("image") != null ? item.get("image") : "";
		if (image.length() > 0) {
			int side = Math.round(70 * mDensity);
			mImageLoader.displayImage(cdnUrl(image, side, side), pic);
		} else {
			pic.setImageDrawable(ImageUtils.getAppIcon(mContext));
		}
	}

	/** The CDN address of an item picture at the size (0 = as the other side). */
	static String cdnUrl(String image, int width, int height) {
		return image.startsWith("http") ? image : UrlsFactory.getCdnUrl(image, width, height);
	}

	/** The non-empty values joined by " · ". */
	static String join(String... values) {
		StringBuilder b = new StringBuilder();
		for (String s : values) {
			if (Utils.isNotEmpty(s) && s.trim().length() > 0) {
				b.append(b.length() > 0 ? " · " : "").append(s.trim());
			}
		}
		return b.toString();
	}
}
