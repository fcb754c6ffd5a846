/*
 * Rebuilds a screen's component configuration on request and sends it as JSON to the component
 * named "category_cursor". A MessageModel whose message is the string
 * "updateComponentConfiguration" triggers the rebuild. The rebuild parses the "controller_args"
 * intent extra into a ComponentWrapper and converts each base component from the args into a
 * ComponentModel. Squid values in each model's API args are resolved before it is applied with
 * updateComponent. The data callbacks do no work apart from answering a parameter request with
 * null.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Logger;
import com.zentetix.framework.Utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIAComponentContainerBuilder extends MIABaseServiceComponent{

	
	@Override
	public Object onMessageRecived(String componentId, String componentName,Object message) {
		
		// Messages of any other shape are ignored, and this method always returns null.
		if (message instanceof MessageModel){
			MessageModel messageModel = (MessageModel) message;
			Object msg  = messageModel.getMessage();
			
			
			if (msg instanceof String){
				// The command match ignores case. If the rebuild fails, the reply sent still
				// carries a null configuration.
				if (((String)msg).compareToIgnoreCase("updateComponentConfiguration") == 0 ){
					String updateComponentConfiguration = updateComponentConfiguration();
					MessageModel response = new MessageModel(updateComponentConfiguration, null, null);
					response.setSender_component_id(component.getUid());
					response.setSender_component_name(component.getName());
					onMessageDispatcherListener.dispatchMessageByComponentName("category_cursor",response);
				}
			}
		}
		
		
		return null;
	}

	
	@Override
	public void start() {
		
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean next) {	}

	@Override
	public void onDataChanged(String targetId, String data) {}

	@Override
	public void onParamsRequired() {
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(),component.getTarget_uid(), null);
	}

	@Override
	public void onDispatchSegue(String segueRouterId, int data_source_position) {}
	
	private String updateComponentConfiguration(){
		try{
			// Each base component arrives as a raw HashMap. Encoding it to JSON and parsing it
			// back is how it becomes a typed ComponentModel.
			HashMap[] base_components = component.getArgs().getBase_components();
			
			String controller_args = getActivity().getIntent().getExtras().getString("controller_args");
			ComponentWrapper conf = (ComponentWrapper) JSONParser.getInstance().parse(controller_args, ComponentWrapper.class);
			
			for (HashMap base_comp:base_components){
				String encoded_json = JSONParser.getInstance().encode(base_comp);
				ComponentWrapper.ComponentModel c_model = (ComponentWrapper.ComponentModel) JSONParser.getInstance().parse(encoded_json, ComponentWrapper.ComponentModel.class);
				c_model = inflateSquidDSArgs(c_model);		
				// Base components are applied in array order, so if updateComponent keys on the
				// same component twice, the later entry is the one last applied.
				conf.updateComponent(c_model);
			}
			
			return JSONParser.getInstance().encode(conf);
		}catch(Exception e){
			Logger.logD(MIAComponentContainerBuilder.class.getSimpleName(), e);
			return null;
		}
	}
	
	/**
	 * Replaces each squid value in the component's API args with its resolved value, changing the
	 * Hashtable in place. MIASquid.get is tried first. When it yields null or empty,
	 * MIASquid.getContext resolves the value against the activity's intent values instead.
	 */
	private ComponentWrapper.ComponentModel inflateSquidDSArgs(ComponentWrapper.ComponentModel ds_component){
		try{
			Hashtable<String, String> args = ds_component.getArgs().getApi().getArgs();
			if (args != null && args.size() > 0){
				for (Iterator<Map.Entry<String, String>> iterator = args.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, String> next = iterator.next();
					String value = next.getValue();
					if (MIASquid.isSquid(value)){
						String val = MIASquid.get(getActivity(),value);
						if (val == null || val.length() == 0){
							val = MIASquid.getContext(Utils.getIntentValues(getActivity()), value);
						}
						
						next.setValue(val);
					}
				}
				
				return ds_component;
			}
			
			return ds_component;
		}catch(Exception e){
			return ds_component;
		}
	}
}
