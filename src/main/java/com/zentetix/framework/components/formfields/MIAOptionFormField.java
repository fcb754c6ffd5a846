/*
 * Option picker field. Tapping the label opens the MIAOptionList activity with the items from
 * "collection_definition"."data" encoded as JSON, and the choice comes back as a global
 * "optionListSelected" message. Each option field registers with MIAGlobalMessageDispatcher, so a
 * static weak reference marks the field that launched the list, and only that field takes the
 * reply. The chosen value lives in the label's tag and the display text in the label.
 * onFieldDataRequested returns the tag as a LIST value once it passes a NOT_EMPTY check.
 */
package com.zentetix.framework.components.formfields;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Logger;
import com.zentetix.framework.MIAGlobalMessageDispatcher;
import com.zentetix.framework.MIAOptionList;
import com.zentetix.framework.OptionFormDialog;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.ValidatorModel;
import com.zentetix.framework.components.MIADataType;
import com.zentetix.framework.components.MIAFieldValidator;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.components.MessageModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MIAOptionFormField extends MIABaseFormField implements OptionFormDialog.OnListListener, MIAGlobalMessageDispatcher.OnMessageListener
{
	private TextView label; 
	private OptionFormDialog dialog = null;
	private ArrayList<LinkedTreeMap> items = new ArrayList<>(0);
	/**
	 * Shared by all instances. It is weak so that a pending field whose screen has gone can still
	 * be collected.
	 */
	private static WeakReference<MIAOptionFormField> pendingField = null;
	
	@Override
	public View setupView() 
	{
		// Registers on each setupView call, before the layout is inflated.
		MIAGlobalMessageDispatcher.getInstance().register(this);
		View view = super.setupView();
		label = (TextView)view.findViewById(R.id.label);
		
		// This line has no try block, so a missing "collection_definition" throws out of
		// setupView.
		items = (ArrayList<LinkedTreeMap>)((LinkedTreeMap<String,Object>)this.field_conf.get("collection_definition")).get("data");
		
		label.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				HashMap<String,Object> data = new HashMap<>(1);
				data.put("items", items);
				
				String data_s = JSONParser.getInstance().encode(data);
				Intent inte = new Intent(getActivity(),MIAOptionList.class);
				inte.putExtra(MIAOptionList.PARAMS_VALUE, data_s);
				
				// Set just before the launch so onMessageRecived can tell which field opened the
				// list.
				pendingField = new WeakReference<>(MIAOptionFormField.this);
				getActivity().startActivity(inte);
			}
		});
		String placeholder = 	(String)field_conf.get("placeholder");
		String label_s = 		(String)field_conf.get("label");
		
		// && binds tighter than ||. A null placeholder shows the label, and an empty placeholder
		// with label "Country" shows "Country". Any other placeholder is shown as is, even when
		// empty.
		label.setText(placeholder == null || placeholder.length() == 0 &&  label_s != null && label_s.length() > 0 ? label_s : placeholder);
		
		try
		{
	    	LinkedTreeMap<String,Object> view_style =  (LinkedTreeMap<String, Object>)this.styles.get("#");
	    	LinkedTreeMap<String,Object> optionLabel = (LinkedTreeMap<String, Object>)this.styles.get("optionLabel");
	    	
	    	MIAStyler.bindStyle(activity, view, Utils.parseLinkedTreeMapToHashMap(view_style));
	    	MIAStyler.bindStyle(activity, label, Utils.parseLinkedTreeMapToHashMap(optionLabel));
		}
        catch (Exception e)
        {
            Logger.logD(MIAOptionFormField.class.getSimpleName(),e);
        }

        return view;
	}

	@Override
	public void onDataLoading(HashMap<String, Object> data) 
	{
		//not applicable		
	}
	
	@Override
	public Object onFieldDataRequested() 
	{
		MIADataType.DATA_TYPE data_type_val = MIADataType.DATA_TYPE.LIST;
		// The tag stays null until onItemSelected or onMessageRecived sets it, so an unpicked
		// field fails NOT_EMPTY and returns null.
		String val = new MIADataType(data_type_val, (String)label.getTag()).toString();
		
		ArrayList<ValidatorModel> validators = new ArrayList<>();
		validators.add(new ValidatorModel(MIAFieldValidator.VALIDATION_TYPE.NOT_EMPTY, null, val));
		isValidForm(validators);
		
		if(!isValidForm(validators))
			return null;
		
		HashMap<String, String> dt = new HashMap<String, String>(2);
		dt.put("val", val); 
		dt.put("group_name", group_name);
		dt.put("data_type", data_type);

		return dt;
	}

	@Override
	public String onSerializedData(String serializedData)
	{
		
		return null;
	}
	
	@Override
	public void onItemSelected(String selectedValue, String option) 
	{
		label.setText(option);
		// The tag holds the value that gets submitted, and the text holds the option shown to the
		// user; the two can differ.
		label.setTag(selectedValue);
	}

	@Override
	public void onMessageRecived(MessageModel message)
	{		
		if(message.getTrigger_event().compareToIgnoreCase("optionListSelected") == 0)
		{
			// Replies are ignored when no field is pending or another field launched the list.
			// Clearing the reference afterwards also makes a repeated message a no-op.
			if(pendingField == null || pendingField.get() != this)
				return;
			pendingField = null;
			LinkedTreeMap<String,String> msg = 	(LinkedTreeMap<String, String>)message.getMessage();
			final String option = msg.get("option");
			String value = 	msg.get("value");
			// The tag is set at once, while the visible text is posted through runOnUiThread so
			// the view changes on the UI thread.
			label.setTag(value);
			
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					label.setText(option);
				}
			});				
		}		
	}
}
