package com.zentetix.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Grid adapter over the tile containers built by TileBoardActivity. Each cell is the container
 * itself, unchanged, so its id and its R.id.tile_conf / R.id.tile_data tags stay readable by the
 * click listener and the fragment transactions.
 */
public class TileGridBoardAdapter extends BaseAdapter {

	private final ArrayList<View> views;

	public TileGridBoardAdapter(ArrayList<View> views) {
		this.views = views;
	}

	public int getViewsCount() {
		return views.size();
	}

	public View getViewByPosition(int position) {
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position);
	}
}
