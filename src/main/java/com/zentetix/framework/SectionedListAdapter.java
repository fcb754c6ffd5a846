package com.zentetix.framework;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List of sectioned items: a header row (layout section_view) before each run of items with the
 * same section, then the items as the wrapped adapter draws them. The id of an item row is the
 * item's index in the wrapped adapter; header rows are not enabled.
 */
public class SectionedListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final String mType;
	private final String mGravity;
	private final BookingArrayAdapter mItems;
	/** One entry a row: the section title (String) of a header row, or the item index (Integer). */
	private final ArrayList<Object> mRows = new ArrayList<Object>();

	public SectionedListAdapter(LayoutInflater inflater, String type, String gravity, BookingArrayAdapter items) {
		mInflater = inflater;
		mType = type;
		mGravity = gravity;
		mItems = items;
		String section = null;
		for (int i = 0; i < items.getCount(); i++) {
			String s = ((SectionListItem) items.getItem(i)).mSection;
			if (i == 0 || (section == null ? s != null : !section.equals(s))) {
				mRows.add(s == null ? "" : s);
				section = s;
			}
			mRows.add(Integer.valueOf(i));
		}
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		Object row = mRows.get(position);
		return row instanceof Integer ? mItems.getItem((Integer) row) : row;
	}

	@Override
	public long getItemId(int position) {
		Object row = mRows.get(position);
		return row instanceof Integer ? (Integer) row : -1;
	}

	@Override
	public int getViewTypeCount() {
		return mItems.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		Object row = mRows.get(position);
		return row instanceof Integer ? mItems.getItemViewType((Integer) row) : mItems.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mRows.get(position) instanceof Integer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = mRows.get(position);
		if (row instanceof Integer) {
			return mItems.getView((Integer) row, convertView, parent);
		}
		View v = convertView != null ? convertView : newHeaderView(parent);
		((TextView) v.findViewById(R.id.section_title)).setText((String) row);
		return v;
	}

	/** The header row with its title placed by the gravity ("left", "center" or "right") and coloured by the type's settings. */
	private View newHeaderView(ViewGroup parent) {
		View v = mInflater.inflate(R.layout.section_view, parent, false);
		TextView title = (TextView) v.findViewById(R.id.section_title);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
		if ("center".equals(mGravity)) {
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (!"left".equals(mGravity)) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		lp.setMargins(10, 0, 10, 0);
		String textColor = IPConstants.app_settings.get("app_std_" + mType + "_section_header_text_color");
		String bgColor = IPConstants.app_settings.get("app_std_" + mType + "_section_header_bg_color");
		if (Utils.isNotEmpty(textColor)) {
			title.setTextColor(ColorParser.parseColor(textColor));
		}
		if (Utils.isNotEmpty(bgColor)) {
			v.setBackgroundColor(ColorParser.parseColor(bgColor));
		}
		return v;
	}
}
