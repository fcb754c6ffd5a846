package com.zentetix.framework.components;

import android.content.Context;
import android.content.Intent;

import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Opens the controller instance named by the component's ctrl_instance_id, passing along the
 * values from the last item click. start must run first to read the instance id. An
 * "onItemClickListener" message stores its payload map, and a later "dispatch_instance" message
 * builds the intent for the instance, copies the stored map into it and starts it. Without a prior
 * click, the initial empty map is copied.
 */
public class MIASegueToInstanceComponent extends MIABaseServiceComponent {

	/**
	 * Stays empty until start reads it from the component args.
	 */
	private String instance_id = "";
	/**
	 * Replaced on each click message and reused by every later dispatch until the next click.
	 */
	private HashMap<String,Object>  data = new HashMap<String,Object>(0);
	
	public MIASegueToInstanceComponent() {
		super();
	}

	public MIASegueToInstanceComponent(ComponentWrapper.ComponentModel component,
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
		// This component sends no request parameters.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean next) {
		
	}

	@Override
	public void onDispatchSegue(String segueRouterId, int data_source_position) {
		
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,
			Object message) {
		
		if (message instanceof MessageModel) {
			MessageModel msg = (MessageModel) message;
			String trigger_event = msg.getTrigger_event();
			Object msg_ = msg.getMessage();
			
			// Event names match case-insensitively.
			if(trigger_event.compareToIgnoreCase("dispatch_instance") == 0){
				Intent nav2 = NavigationFactory.getIntentByInstance(context, this.instance_id);
				Utils.copyIntentValues(this.data, nav2);
				activity.startActivity(nav2);
			}
			
			if (trigger_event.compareToIgnoreCase("onItemClickListener") == 0) {
				// The click payload is assumed to be a map of string keys to values, as the
				// unchecked cast requires.
				this.data = (HashMap<String,Object> )msg_;
			}
		}
				
		return null;
	}

	@Override
	public void start() {
		// Instance id used by every later dispatch_instance message.
		this.instance_id = component.getArgs().getCtrl_instance_id();
	}

}
