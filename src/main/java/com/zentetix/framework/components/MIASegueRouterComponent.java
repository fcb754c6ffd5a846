/*
 * Opens activities for named routes defined in the component's args. On start it requests its data
 * source and keeps the latest parsed DataModel. onDispatchSegue finds the route whose route_id
 * matches, resolves its controller_class to an activity intent, and fills the extras from
 * build_args. Values beginning with "$" are resolved through MIASquid, with the data row at the
 * given position as a fallback context. Dispatch therefore depends on data having arrived first;
 * otherwise context lookups see an empty map.
 */
package com.zentetix.framework.components;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.NavigationFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIASegueRouterComponent extends MIABaseServiceComponent{

	/**
	 * Latest data source payload, replaced on every onDataChanged; null until the first one
	 * arrives.
	 */
	private DataModel dataModel;
	
	public void init() {
		onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);				
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onDataChanged(String targetId, String data) {
		
		Gson parser = new Gson();
		dataModel = parser.fromJson(data, DataModel.class);

	}
	
	@Override
	public void onParamsRequired() {
		// This component sends no request parameters.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}
	
	@SuppressWarnings("unchecked")
	private void dispatchSegue(HashMap<String,Object> segue , int data_source_position) {
		LinkedTreeMap<String,Object> build_args = (LinkedTreeMap<String,Object>) segue.get("build_args");
		String name = (String) segue.get("controller_class");
		
		String activityName = MIAClassFactory.getInstance(context).getActivityName(name);
		Intent i = NavigationFactory.getIntentByName(context, activityName);
		
		try{
			// Clears any extras the factory put on the intent; a failure, such as an intent
			// without extras, is ignored.
			i.getExtras().clear();
		}catch (Exception e) {}
		
		if(build_args != null && build_args.size() > 0) {
			HashMap<String,Object> ds_context = new HashMap<String, Object>(0); 
			if(dataModel != null) {
				// Row of the data source matching the tapped position, used as the context for
				// "$mia.context.*" arguments.
				ds_context = dataModel.getDataByPosition(data_source_position);
			}
			
			for (Iterator<Map.Entry<String, Object>> iterator = build_args.entrySet().iterator(); iterator.hasNext();) {
				
				@SuppressWarnings("rawtypes")
				Map.Entry pairs = iterator.next();
				String key = (String) pairs.getKey();
				String value = pairs.getValue() == null ? null : String.valueOf(pairs.getValue());
				// For "$mia.app_settings.title", get returns the setting's value. For
				// "$mia.context.name", get yields "" because it handles no context section, so the
				// value falls back to the "name" entry of the data row.
				if(MIASquid.isSquid(value)) {
					value = MIASquid.get(context,value);
					if(value == null || value.length() == 0) {
						
						Object object = pairs.getValue();
						
						if (object instanceof Double) {
							value = String.valueOf((Double)object);
						}
						if (object instanceof Integer) {
							value = String.valueOf((Integer)object);
						}	
						if (object instanceof Float) {
							value = String.valueOf((Float)object);
						}	
						
						value = MIASquid.getContext(ds_context,(String)object);
					}
				}
				// Non-"$" values are passed as their string form, and a null argument becomes a
				// null extra.
				i.putExtra(key, value);
			}			
		}
		
		// Marks the started activity as opened from a route.
		i.putExtra("isChild", true);
		
		context.startActivity(i);
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDispatchSegue(String segueRouterId , int data_source_position) {
		HashMap<String, Object>[] routes = component.getArgs().getRoutes();
		if(routes != null && routes.length > 0) {
		
			for(int j=0;j<routes.length;j++){
				HashMap<String, Object> segue = routes[j];
				String route_id = (String)segue.get("route_id");
				// Route ids match case-insensitively, and only the first matching route is
				// dispatched.
				if(segueRouterId.compareToIgnoreCase(route_id) == 0){
					dispatchSegue(segue, data_source_position);
					break;
				}
			}
			
		}
		
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {		
		return null;
	}

	@Override
	public void start() {
		// The data request is the only work done at start.
		this.init();
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

	}
	
}
