/*
 * Turns a config entry into a button that triggers a configured action. A click passes the field's
 * "name" to the form listener. When onSerializedData receives serialized form data, it attaches
 * that data as "body_params" to the action stored under this field's "action_id" and runs it
 * through MIAActionsManager, with this field as listener. onActionComplete parses the response
 * and, if it is a map, runs it as a further action the same way.
 */
package com.zentetix.framework.components.formfields;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Logger;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.MIADataType;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.components.actions.BaseAction;
import com.zentetix.framework.components.actions.MIAActionsManager;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;

public class MIAButtonFormField extends MIABaseFormField implements BaseAction.OnActionListener
{
	private String action_id = "";
	private Button button;

    public MIAButtonFormField() {
    }

	public MIAButtonFormField(LinkedTreeMap<String, Object> field_conf, LinkedTreeMap<String, Object> actions, Activity activity, OnMessageDispatcherListener omdl) 
	{
		super(field_conf, actions, activity, omdl);
	}
	@Override
	public View setupView() 
	{
		View view = super.setupView();
		button = (Button)view.findViewById(R.id.button);

        // action_id keeps its empty default unless the config holds a string, and the action
        // lookup in onSerializedData then uses that empty key.
        Object action_id_obj = field_conf.get("action_id");
        if(action_id_obj instanceof String)
		    this.action_id = (String)action_id_obj;

		String placeholder =    (String)field_conf.get("placeholder");
		button.setText(placeholder);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The click only hands the configured name to the form listener, so
				// onMiaFormListener must be set before the first click.
				MIAButtonFormField.this.onMiaFormListener.getData((String)MIAButtonFormField.this.field_conf.get("name"));
			}
		});
		
		try
		{
	    	// "#" styles the whole inflated view, and "button" styles the Button itself. Any
	    	// failure while styling is logged, and the view is still returned.
	    	LinkedTreeMap<String,Object> view_style =  (LinkedTreeMap<String, Object>)this.styles.get("#");
	    	LinkedTreeMap<String,Object> button_style = (LinkedTreeMap<String, Object>)this.styles.get("button");
	    	
	    	MIAStyler.bindStyle(activity, view, Utils.parseLinkedTreeMapToHashMap(view_style));
	    	MIAStyler.bindStyle(activity, button, Utils.parseLinkedTreeMapToHashMap(button_style));
        }
        catch (Exception e)
		{
            Logger.logD(MIAButtonFormField.class.getSimpleName(),e);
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
		// A button carries no value of its own. It reports a NULL-typed empty value with its group
		// and data type, and runs no validation, so it always returns a map.
		MIADataType.DATA_TYPE data_type_val = MIADataType.DATA_TYPE.NULL;
		HashMap<String, String> dt = new HashMap<String, String>(2);
		dt.put("val", new MIADataType(data_type_val, "").toString()); 
		dt.put("group_name", group_name);
        dt.put("data_type",data_type);

		return dt;
	}
	@Override
	public void onActionComplete(String response) 
	{
        // The response is treated as an action only if it parses to a HashMap; any other result is
        // dropped.
        Object map = JSONParser.getInstance().parse(response,HashMap.class);
        if(map instanceof  HashMap) {
            HashMap action = (HashMap) map;
            MIAActionsManager.executeAction(activity, action, this, this.onMessageDispatcherListener);
        }
	}

	@Override
	public String onSerializedData(String serializedData) 
	{
        Object action_obj = this.actions.get(this.action_id);

        if(action_obj instanceof LinkedTreeMap){
            LinkedTreeMap action = (LinkedTreeMap)action_obj;
            // This changes the stored action map in place, so body_params stays on it until the
            // next call overwrites it.
            action.put("body_params",serializedData);
            MIAActionsManager.executeAction(this.activity, Utils.parseLinkedTreeMapToHashMap(action), this, this.onMessageDispatcherListener);
        }
		// Always returns null; the effect comes from running the action.
		return null;
	}

}
