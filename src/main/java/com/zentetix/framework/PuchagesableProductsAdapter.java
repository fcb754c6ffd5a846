/*
 * A list adapter for products that can be bought. Each row is inflated from the given layout, or
 * taken from a recycled view, and filled from one product map: name, subtitle, price text, and a
 * thumbnail. The thumbnail is fetched by ImageLoader from a sized CDN URL, or replaced by the app
 * icon when the product has no image.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows of the purchasable products: picture, title, subtitle and formatted price. Keeps the list
 * it is given, which the screen refills in place.
 */
public class PuchagesableProductsAdapter extends BaseAdapter {

	private final Activity activity;
	private final int rowLayout;
	/**
	 * Held by reference, not copied, so getCount and getView always read what the screen last put
	 * in.
	 */
	private final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> products;

	public PuchagesableProductsAdapter(Activity activity, int rowLayout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> products) {
		this.activity = activity;
		this.rowLayout = rowLayout;
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout must contain the name, subtitle, price and smallpic ids.
		View v = convertView != null ? convertView : activity.getLayoutInflater().inflate(rowLayout, parent, false);
		ConcurrentHashMap<String, String> p = products.get(position);
		((TextView) v.findViewById(R.id.name)).setText(p.get("title"));
		((TextView) v.findViewById(R.id.subtitle)).setText(p.get("subtitle"));
		((TextView) v.findViewById(R.id.price)).setText(p.get("price"));
		ImageView pic = (ImageView) v.findViewById(R.id.smallpic);
		// The sized CDN URL is requested with 60 and 60.
		if (Utils.isNotEmpty(p.get("image"))) {
			ImageLoader.getInstance().displayImage(UrlsFactory.getCdnUrl(p.get("image"), 60, 60), pic);
		} else {
			// Also clears a picture left in a recycled row.
			pic.setImageDrawable(ImageUtils.getAppIcon(activity));
		}
		return v;
	}
}
