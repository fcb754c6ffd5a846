/*
 * Builds the photo grid's cells in code. Each cell is a vertical layout holding a square
 * thumbnail, its side about a third of the screen width, above an optional one-line name. Recycled
 * cells keep their two children in that order, so getView only looks them up by index and rebinds
 * them. The thumbnail is handed to the shared ImageLoader for loading.
 */
package com.zentetix.framework;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cells of the photo grid: the thumbnail at the item's "url" (loaded in the background) with its
 * "name" below when there is one. The item id is the position.
 */
public class PhotoGridViewAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<HashMap<String, String>> mItems;
	private final int side;

	public PhotoGridViewAdapter(Context ctx, ArrayList<HashMap<String, String>> items) {
		mContext = ctx;
		mItems = items;
		// Three cells per screen width less a margin: 1080 px wide gives 360 - 10 = 350 px.
		side = ctx.getResources().getDisplayMetrics().widthPixels / 3 - 10;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell already holds the image at child 0 and the name at child 1.
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			ImageView pic = new ImageView(mContext);
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(pic, new LinearLayout.LayoutParams(side, side));
			TextView name = new TextView(mContext);
			name.setGravity(Gravity.CENTER);
			name.setSingleLine(true);
			cell.addView(name);
		}
		HashMap<String, String> item = mItems.get(position);
		// Displaying into a recycled ImageView makes the loader swap in this item's picture.
		ImageLoader.getInstance().displayImage(item.get("url"), (ImageView) cell.getChildAt(0));
		TextView name = (TextView) cell.getChildAt(1);
		// A missing name becomes "".
		name.setText(item.get("name") != null ? item.get("name") : "");
		// An empty name is set GONE, so the thumbnail alone fills the cell.
		name.setVisibility(name.getText().length() > 0 ? View.VISIBLE : View.GONE);
		return cell;
	}
}
