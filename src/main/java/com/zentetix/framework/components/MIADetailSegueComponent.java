/*
 * Starts another activity when a message asks for it. A JSON string with a true "dispatch" flag
 * makes dispatch() build an intent from the component's controller class and build_args. A
 * MessageModel that carries an Intent is launched through dispatch(Intent). Both paths parse the
 * "controller_args" extra as a JSON map and copy its String values into the intent, resolving
 * squid references first. Both also mark the intent with "isChild" before startActivity. Apart
 * from onParamsRequired, the other callbacks do nothing.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIADetailSegueComponent extends MIABaseServiceComponent {

	public MIADetailSegueComponent(){
		
	}
	
	public MIADetailSegueComponent(ComponentWrapper.ComponentModel component,
			HashMap<String, String> app_settings,
			OnMIAComponentContainerListener onMIAComponentContainerListener,
			Context context,
			HashMap<String, OnComponentListener> componentsCallback,
			OnMessageDispatcherListener onMessageDispatcherListener) {
		super(component, app_settings, onMIAComponentContainerListener, context,
				componentsCallback, onMessageDispatcherListener);
	}

	@Override
	public void onDataChanged(String targetId, String data) {

	}

	@Override
	public void onParamsRequired() {

		this.onMIADataDispatcherListener.onParamsRetrived(component.getUid(),
				component.getTarget_uid(), null);
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

	}

	@Override
	public void start() {

	}

	@Override
	public void onDispatchSegue(String segueRouterId, int data_source_position) {

	}

	private void dispatch() {
		
		ComponentWrapper.Args args=component.getArgs();
	
		String controller_class=args.getController_class();
		
		HashMap<String, Object> build_args=args.getBuild_args();

		// The controller class name is mapped to an activity name. An intent already registered
		// under that name is reused; otherwise a new one is created.
		String activity_=MIAClassFactory.getInstance(context).getActivityName(controller_class);

		
		Intent inte=NavigationFactory.getIntentByName(context, activity_);
		
		if(inte==null)
			inte=NavigationFactory.createIntent(context, activity_);
		
		if(build_args!=null && build_args.size()>0){
			
			for (Map.Entry<String, Object> entry : build_args.entrySet()) {
				
				// Non-String build_args values are passed as their string form.
				String value=entry.getValue() == null ? null : String.valueOf(entry.getValue());
				
				// Squid values are resolved with MIASquid.get first. If that gives null or empty,
				// the raw value is resolved against the current activity's intent values.
				if(MIASquid.isSquid(value)){
					
					value=MIASquid.get(getContext(),value);
										
					if(value == null || value.length() == 0){
						
						value=(String) entry.getValue();
						value=MIASquid.getContext(Utils.getIntentValues(getActivity()), value);
					}
					
				}
				
				inte.putExtra(entry.getKey(), value);
				
			}
		
		}
		
       // controller_args may come from build_args or from the reused intent. The intent must hold
       // at least one extra here, since getExtras() returns null otherwise.
       String controller_args=inte.getExtras().getString("controller_args");
		
		// Only String entries are copied, overwriting extras with the same key; other value types
		// are dropped.
		HashMap<String, Object> ctr_args=(HashMap<String, Object>) JSONParser.getInstance().parse(controller_args, HashMap.class);

	
		if(ctr_args!=null && ctr_args.size()>0){
			
			for (Map.Entry<String, Object> entry : ctr_args.entrySet()) {
				
				Object  value=entry.getValue();
				
				if(value instanceof String){
					
					String val_s=(String)value;
					
					if(MIASquid.isSquid(val_s)){
						
						val_s=MIASquid.get(getContext(),val_s);
											
						if(val_s == null || val_s.length() == 0){
							
							val_s=(String)value;
							val_s=MIASquid.getContext(Utils.getIntentValues(getActivity()), val_s);
						}
						
					}
					
					inte.putExtra(entry.getKey(), val_s);
					
				}
				
			}
		
		}
		
		inte.putExtra("isChild", true);
		activity.startActivity(inte);

	}

	/**
	 * Same controller_args handling as dispatch(), applied to an intent the sender has already
	 * built, without class lookup or build_args.
	 */
	private void dispatch(Intent intent) {
		
		
		intent.putExtra("isChild", true);
		String controller_args=intent.getExtras().getString("controller_args");
		
		HashMap<String, Object> ctr_args=(HashMap<String, Object>) JSONParser.getInstance().parse(controller_args, HashMap.class);

	
		if(ctr_args!=null && ctr_args.size()>0){
			
			for (Map.Entry<String, Object> entry : ctr_args.entrySet()) {
				
				Object  value=entry.getValue();
				
				if(value instanceof String){
					
					String val_s=(String)value;
					
					if(MIASquid.isSquid(val_s)){
						
						val_s=MIASquid.get(getContext(),val_s);
											
						if(val_s == null || val_s.length() == 0){
							
							val_s=(String)value;
							val_s=MIASquid.getContext(Utils.getIntentValues(getActivity()), val_s);
						}
						
					}
					
					intent.putExtra(entry.getKey(), val_s);
					
				}
				
			}
		
		}
		
		
		activity.startActivity(intent);
	}
	
	
	
	
	@Override
	public Object onMessageRecived(String componentId, String componentName,
			Object message) {
	
		if(message instanceof String){
			
			String msg=(String) message;
						
			// Gson returns null for empty input, which the check below covers.
			HashMap<String, Object> messageMap=new Gson().fromJson(msg, HashMap.class);
			
			if(messageMap!=null){
			
				// "dispatch" must be a JSON boolean; if it is missing, nothing is dispatched.
				boolean dispatch=messageMap.get("dispatch")!=null && (Boolean) messageMap.get("dispatch");
				
				if(dispatch == true){
					
					dispatch();
					
				}		
			
			}
			
		}else if(message instanceof MessageModel){
			
			MessageModel msg=(MessageModel) message;
			
			Object val=msg.getMessage();
			
			if(val instanceof Intent){
				
				Intent inte=(Intent) val;
				dispatch(inte);
			}
			
			
		}
		
		return null;
	}

}
