package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;

/**
 * Popup over the screen listing "All categories" and the categories of the cursor (column
 * "category"); it opens when created. A tap remembers the chosen name (getCategory()) and closes
 * it; the screen reads the choice in its dismiss listener.
 */
public class CategoryPopup extends PopupWindow {

	private String category = "";

	public CategoryPopup(Context context, Cursor categories) {
		super(context);
		final ArrayList<String> names = new ArrayList<String>();
		names.add(WordUtils.capitalize(context.getString(R.string.all_categories)));
		int col = categories.getColumnIndex("category");
		if (categories.moveToFirst()) {
			do {
				String name = categories.getString(col);
				if (Utils.isNotEmpty(name)) names.add(name);
			} while (categories.moveToNext());
		}
		ListView list = new ListView(context);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				category = names.get(position);
				dismiss();
			}
		});
		setContentView(list);
		setWidth(Math.round(context.getResources().getDisplayMetrics().widthPixels * 0.8f));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		if (context instanceof Activity) {
			showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	/** The chosen category name, "" when the popup was closed without a choice. */
	public String getCategory() {
		return category;
	}
}
