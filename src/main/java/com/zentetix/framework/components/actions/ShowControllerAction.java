/*
 * Opens another screen. It finds an intent either by instance id or by the activity name mapped
 * from controller_class, creating one if none exists. It copies controller_args into the intent as
 * string extras, marks it with isChild and starts it. No activity starts if no intent could be
 * obtained.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.Logger;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;
import java.util.Map;

public class ShowControllerAction extends BaseAction
{
	public ShowControllerAction(HashMap<String, Object> conf, Activity activity, OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener)
	{
		super(conf, activity, onActionListener, onMessageDispatcherListener);
	}
 
	@SuppressWarnings({ "unchecked" })
	@Override
	public void execute()
	{
		LinkedTreeMap<String, Object>  args = (LinkedTreeMap<String, Object> ) conf.get("args");
		
		// If args has no controller_args, this becomes null; the copy loop checks for that.
		LinkedTreeMap<String, Object>  controller_args = new LinkedTreeMap<String, Object>();      
		if (args!=null)
			controller_args = (LinkedTreeMap<String, Object>) args.get("controller_args");
		
		String controller_name = "";
		// "0" means no instance, so a missing or non-String instance_id falls back to lookup by
		// name.
		String instance_id = "0";
		
		if (args != null && args.get("controller_class") instanceof String)
			controller_name = (String) args.get("controller_class");

		if (args != null && args.get("instance_id") instanceof String)
			instance_id = (String) args.get("instance_id");
		 
		String activityName = MIAClassFactory.getInstance(this.activity).getActivityName(controller_name);
		
		 Intent inte = null;
		 // Any non-empty id other than "0", compared ignoring case, reuses an existing instance's
		 // intent.
		 if (instance_id!=null && instance_id.length()>0 && instance_id.compareToIgnoreCase("0")!=0)
			 inte = NavigationFactory.getIntentByInstance(this.activity, instance_id);
		 else
		 {
			 // An exception here is only logged, which leaves inte null so nothing starts.
			 try
			 {
				 inte = NavigationFactory.getIntentByName(activity, activityName);
				 
				 if (inte==null)
					 inte = NavigationFactory.createIntent(activity, activityName);
			} catch (Exception e)
			{
				Logger.logD(ShowControllerAction.class.getSimpleName(), e);
			} 
		 }
		 
		 if (inte != null && controller_args != null && controller_args.size()>0)
			 for (Map.Entry<String, Object> entry: controller_args.entrySet())
				{
					Object value = entry.getValue();
					// Strings and numbers become their text, so a Double 2.5 becomes "2.5"; any
					// other type, such as a boolean or a map, is stored as "".
					String val_s = "";
					if (value instanceof String)
						val_s = (String) value;
					
					if (value instanceof Integer)
						val_s = String.valueOf((Integer)value);
					
					if (value instanceof Float)
						val_s = String.valueOf((Float)value);
					
					if (value instanceof Double)
						val_s = String.valueOf((Double)value);
					
				    inte.putExtra(entry.getKey(), val_s);
				}
		
		if (inte!=null)
		{
			// Every started screen gets isChild set to true.
			inte.putExtra("isChild", true); 
			this.activity.startActivity(inte);
		}
	}
}
