/*
 * Shows a full-screen list of options passed in as JSON and reports the chosen one through the
 * global dispatcher. The launching code puts a JSON object under the "values" extra whose "items"
 * entry is an array of objects, each with an "option" label. onCreate parses it, init builds a
 * ListView backed by ListAdapter, and a tap sends the whole item as an "optionListSelected"
 * message before the activity finishes.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MessageModel;

import java.util.ArrayList;
import java.util.HashMap;

public class MIAOptionList extends Activity
{
	private ArrayList<LinkedTreeMap> items = new ArrayList<LinkedTreeMap>();
	private OnListListener onListListener;
	private IntentSerializableData intent_data;
	public static String PARAMS_VALUE = "values";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String data_s = getIntent().getExtras().getString(PARAMS_VALUE);
		// The list is cast, not converted, so the parsed "items" entries must already be maps for
		// the reads in the adapter and the click handler to work.
		items = (ArrayList<LinkedTreeMap>) ((HashMap) JSONParser.getInstance().parse(data_s, HashMap.class)).get("items");
		init();
	}

	private void init()
	{
		ListView list = new ListView(this );
		setContentView(list);
		ListAdapter adapter = new ListAdapter(getLayoutInflater(), items);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				LinkedTreeMap item = items.get(position);
				String option = (String) item.get("option");
				String value = (String) item.get("value");
				
				// Listeners receive the full item map and read "option", "value" or any other key
				// from it themselves.
				MessageModel message =new MessageModel(item,null,"optionListSelected");
				MIAGlobalMessageDispatcher.getInstance().dispatch(message);
				
				// Finishing after dispatch means listeners run while this screen is still open,
				// and the screen closes after a single pick.
				finish();
			}
		});
	}
	
	private class ListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<LinkedTreeMap> items = new ArrayList<LinkedTreeMap>(0);
		public ListAdapter(LayoutInflater inflater,ArrayList<LinkedTreeMap> items) 
		{
			this.inflater = inflater;
			this.items = items;
		}
		@Override
		public int getCount() 
		{
			return items.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView == null) 
			{
				// A row is inflated only when no recycled view is offered; a recycled row just has
				// its label text replaced.
				convertView = inflater.inflate(R.layout.simple_list_row, parent,false);
			}
			TextView label = (TextView)convertView.findViewById(R.id.label);
			String option = (String) items.get(position).get("option");
			label.setText(option);
			
			return convertView;
		}
	}
	public interface OnListListener
	{
		public void onItemSelected(String option,String value);
	}
}
