/*
 * Serves a list of Gson-parsed maps to a list view. Count and items come straight from the list,
 * the id is the position, and getView binds each map's title to the row label.
 */
package com.zentetix.framework;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

/**
 * Adapter (despite the name) of the city list of the room search: one simple_list_row per city,
 * showing its "title".
 */
public class SearchRoomViewAdapterActivity extends BaseAdapter {

	private ArrayList<LinkedTreeMap<String, Object>> items;
	private LayoutInflater inflater;

	public SearchRoomViewAdapterActivity(ArrayList<LinkedTreeMap<String, Object>> items, LayoutInflater inflater) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.items = items != null ? items : new ArrayList<LinkedTreeMap<String, Object>>();
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and only relabelled. The text is set every time, with an empty
		// label when there is no title, so a reused row never keeps the previous title.
		View v = convertView != null ? convertView : inflater.inflate(R.layout.simple_list_row, parent, false);
		Object title = items.get(position).get("title");
		((TextView) v.findViewById(R.id.label)).setText(title == null ? "" : title.toString());
		return v;
	}
}
