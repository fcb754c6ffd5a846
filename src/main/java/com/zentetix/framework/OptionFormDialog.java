package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

/**
 * Dialog listing the "option" labels of an option field's items; a tap reports the item's
 * "value" and label to the listener and closes the dialog.
 */
public class OptionFormDialog extends Dialog {

	public interface OnListListener {
		void onItemSelected(String selectedValue, String option);
	}

	public OptionFormDialog(Context context, final ArrayList<LinkedTreeMap> items, final OnListListener listener) {
		super(context);
		ArrayList<String> labels = new ArrayList<String>();
		for (LinkedTreeMap item : items)
			labels.add(String.valueOf(item.get("option")));
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null)
					listener.onItemSelected((String) items.get(position).get("value"), (String) items.get(position).get("option"));
				dismiss();
			}
		});
		setContentView(list);
	}
}
