/*
 * A Fragment that builds a screen from a ComponentWrapper set through setConfiguration before its
 * view is created. onCreateView reads two asset JSON maps from component name to class name, one
 * for layout components and one for service components. For each configured component it creates
 * and starts a service instance, if the service map names a class for it, and then a layout
 * fragment inside its own LinearLayout slot. Both kinds share one data dispatcher and one message
 * dispatcher per view creation and are registered there by uid and target uid. Callback maps keyed
 * by target uid let onDispatchRouter hand route requests to a service, and onLoading swaps a
 * progress bar with the component area.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Logger;
import com.zentetix.framework.UIService;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnFragmentActivityListener;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;
import com.zentetix.framework.components.listeners.OnServiceComponentListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;

public class MIABaseComponentContainer extends Fragment implements OnMIAComponentContainerListener {
	private ComponentWrapper cmpWrapper;
	private MIADataDispatcher dataDispatcher;
	private MIAMessageDispatcher messageDispatcher;
	private LinearLayout wrapperContainer;
	private ProgressBar pb;
	private HashMap<String,String> components_layout_list;
	private HashMap<String,String> components_service_list;
	/**
	 * Keyed by target uid. Each inner map is handed by reference to every layout component with
	 * that target through setComponentsCallback, so all of them share it.
	 */
	private HashMap<String,HashMap<String, OnComponentListener>> componentsCallback = new HashMap<String, HashMap<String,OnComponentListener>>();
	/**
	 * Target uid mapped to component uid mapped to listener. It holds at most one service per
	 * target, because fetchServiceComponents fills an inner map only when it first creates it.
	 */
	private HashMap<String,HashMap<String, OnServiceComponentListener>> componentsServiceCallback = new HashMap<String, HashMap<String,OnServiceComponentListener>>();
	private HashMap<String, Integer> componentRequestedCount = new HashMap<String, Integer>();
	private HashMap<String,ArrayList<NameValuePair>> params= new HashMap<String, ArrayList<NameValuePair>>();
	private OnFragmentActivityListener onFragmentActivityListener;
	private UIService uiService;
	/**
	 * 1 (the default, also kept when the configuration gives no value) returns the content as is;
	 * 0 wraps it in a ScrollView.
	 */
	private int fixed_content=1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout tmp_wrapperContainer = new LinearLayout(getActivity());
		tmp_wrapperContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tmp_wrapperContainer.setOrientation(LinearLayout.VERTICAL);
		
		// The progress bar is the first child of the outer layout and starts hidden; onLoading
		// toggles it against wrapperContainer.
		pb = new ProgressBar(getActivity());
		pb.setIndeterminate(true);
		pb.setVisibility(ProgressBar.GONE);
		tmp_wrapperContainer.addView(pb);
		
		// If the asset is missing, the IOException is only logged and the empty map stays. Then
		// fetchLayoutComponents does nothing, so no layout component is shown.
		components_layout_list = new HashMap<String, String>();
		InputStream components_list_is;
		try {
			components_list_is = getActivity().getApplication().getAssets().open("components_layout_list.json");
			components_layout_list = (HashMap<String,String>) JSONParser.getInstance().parse(components_list_is, HashMap.class);
			components_list_is.close();
		} catch (IOException e) {
			Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
		}
		
		components_service_list = new HashMap<String, String>();
		InputStream components_srv_list_is;
		try {
			components_srv_list_is = getActivity().getApplication().getAssets().open("components_service_list.json");
			components_service_list = (HashMap<String,String>) JSONParser.getInstance().parse(components_srv_list_is, HashMap.class);
			components_srv_list_is.close();
		} catch (IOException e) {
			Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
		}
		
		wrapperContainer = new LinearLayout(getActivity());
		wrapperContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		wrapperContainer.setOrientation(LinearLayout.VERTICAL);
		
		// Any failure, such as absent layout params, leaves fixed_content at its default of 1.
		try {
			fixed_content = cmpWrapper.getLayout_params().getFixed_content();
		}catch(Exception e){
			Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
		}
		
		// New dispatchers are made on every view creation, so components created by an earlier
		// call stay registered with the old dispatchers.
		dataDispatcher = new MIADataDispatcher();
		messageDispatcher = new MIAMessageDispatcher();
		componentsServiceCallback.clear();
 	
		// cmpWrapper must already be set; a null configuration or component array throws here.
		ComponentWrapper.ComponentModel[] components = cmpWrapper.getComponents();
		HashMap[] styles = cmpWrapper.getStyles();
		for(int i=0; i<components.length; i++) {
			ComponentWrapper.ComponentModel component = components[i];
			String comp_height = "";
			String comp_width = "";
			String comp_weight = "";
			// A component without params keeps empty strings, which later give a weight of 0.
			try {
				ComponentWrapper.LayoutParams componentLayoutParams = component.getArgs().getParams();
				comp_weight = componentLayoutParams.getWeight();
				comp_width = componentLayoutParams.getWidth();
				comp_height = componentLayoutParams.getHeight();
			} catch(Exception e) {
				
			}
			
			String uid = component.getUid();
			HashMap<String, Object> styleRules = Utils.parseLinkedTreeMapToHashMap(Utils.getStyleRulesById(uid, styles));
			//Prima i servizi
			fetchServiceComponents(component);

			
			//Poi il layout
			fetchLayoutComponents(component, styleRules, comp_weight, comp_width, comp_height);
			
		}
		
		tmp_wrapperContainer.addView(wrapperContainer);


		// Only the first style named containerStyle is examined, and within it only the first item
		// with id container; its "#" rules style the outer layout, which also holds the progress
		// bar.
		if(styles!=null && styles.length>0){
			for(HashMap style : styles) {
				String name = (String)(style.get("name"));
				if(name.compareToIgnoreCase("containerStyle")==0){
					ArrayList items = (ArrayList) style.get("items");
					for (Object o : items) {
						LinkedTreeMap item = (LinkedTreeMap) o;
						String id = (String) item.get("id");
						if (id.compareToIgnoreCase("container") == 0) {
							LinkedTreeMap<String, Object> rule = (LinkedTreeMap)item.get("rules");
							LinkedTreeMap<String, Object> rule_item = (LinkedTreeMap) rule.get("#");
							MIAStyler.bindStyle(getActivity(), tmp_wrapperContainer, Utils.parseLinkedTreeMapToHashMap(rule_item));
							break;
						}
					}
					break;
				}
			}
		}
		// Transparent, so the background set on the outer layout shows through.
		wrapperContainer.setBackgroundColor(0x00000000);
		ScrollView scrollContainer;
		View componentContainer;
		if(fixed_content==0){
			scrollContainer = new ScrollView(getActivity());
			componentContainer = scrollContainer;
			scrollContainer.setBackgroundColor(0x00000000);
			scrollContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// With fillViewport the content is stretched to at least the visible height when it is
			// shorter than the screen.
			scrollContainer.setFillViewport(true);
			scrollContainer.addView(tmp_wrapperContainer);
		}else{
			componentContainer = tmp_wrapperContainer;
		}

		return componentContainer;
	}

	private void fetchLayoutComponents(ComponentWrapper.ComponentModel component, HashMap<String, Object> styles, String weight_s, String width_s, String height_s){
		//initialize Layout Component for current Component
		if(components_layout_list!=null && components_layout_list.size()>0){
			// The slot's view id comes from the uid: "7" gives 7000. A numeric uid too large for
			// an int keeps 1000, and a non-numeric uid uses Utils.getCharsSum. The child fragment
			// transaction below finds the slot by this id.
			int component_id = 1000;
			if(StringUtils.isNumeric(component.getUid()))
				try{
					component_id=Integer.parseInt(component.getUid()) *1000;
				}catch(NumberFormatException nfe){
				}
			else
				component_id = Utils.getCharsSum(component.getUid());
			
			LinearLayout componentContainer = new LinearLayout(getActivity());
			componentContainer.setId(component_id);
			componentContainer.setBackgroundColor(0x00000000);
			
			// An empty or non-numeric weight string falls back to 0.
			float weight=0f;
			try{
				weight = Float.parseFloat(weight_s);
			}catch(Exception e){}
			LinearLayout.LayoutParams container_params = MIALayoutManager.makeComponentContainerLayoutParams(getActivity(),
					fixed_content, weight, width_s, height_s);
			componentContainer.setLayoutParams(container_params);
			
			// A name missing from the map gives a null class name, so Class.forName throws
			// NullPointerException. The generic catch logs it, and no slot is added for that
			// component.
			String className = components_layout_list.get(component.getName());
			// The shared callback map for the target is created even if instantiation below fails.
			HashMap<String, OnComponentListener> componentCallback = componentsCallback.get(component.getTarget_uid());
			if(componentCallback == null){
				componentCallback = new HashMap<String, OnComponentListener>();
				componentsCallback.put(component.getTarget_uid(), componentCallback);
			}
			
			try {
				// Each mapped class needs an accessible no-argument constructor for newInstance.
				Class<MIABaseFragmentComponent> componentClass = (Class<MIABaseFragmentComponent>) Class.forName(className);
				MIABaseFragmentComponent component_instance = componentClass.newInstance();
				component_instance.setContext(getActivity());
				component_instance.setComponent(component);
				component_instance.setDataDispatcher(dataDispatcher);
				component_instance.setMessageDispatcher(messageDispatcher);
				component_instance.setComponentsCallback(componentCallback);
				component_instance.setOnMIADataDispatcherListener(dataDispatcher.getOnMIADataDispatcherListener());
				component_instance.setOnMIAComponentListener(this);
				component_instance.setStyles(styles);
				component_instance.setOnMessageDispatcherListener(messageDispatcher);
				
				messageDispatcher.registerComponent(component.getUid(), component.getName(), component_instance);
				dataDispatcher.addComponent(component.getUid(), component.getTarget_uid(), component_instance);
								
				//Adding componentContainer to wrapper layout
				wrapperContainer.addView(componentContainer, container_params);
				
				// The fragment is tagged with its uid. commit() schedules the transaction rather
				// than running it immediately.
				this.getChildFragmentManager().beginTransaction().replace(componentContainer.getId(), component_instance, component.getUid()).commit();
				
			} catch (ClassNotFoundException e) {
				Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
			} catch (java.lang.InstantiationException e) {
				Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
			} catch (IllegalAccessException e) {
				Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
			} catch (Exception e) {
				Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
			}
		}
	}
	
	private void fetchServiceComponents(ComponentWrapper.ComponentModel component) {
		if(components_service_list!=null && components_service_list.size()>0){
			// GESTIONE PER SERVIZI
			String component_id = component.getUid();
			// Every component passes through both lookups, so its name decides whether it becomes
			// a service, a layout fragment or both. A name absent here throws, is logged and
			// creates no service.
			String className = components_service_list.get(component.getName());
			
			try {
				Class<MIABaseServiceComponent> componentClass = (Class<MIABaseServiceComponent>) Class.forName(className);
				MIABaseServiceComponent component_instance = componentClass.newInstance();
				component_instance.setContext(getActivity());
				component_instance.setActivity(getActivity());
				component_instance.setComponent(component);
				component_instance.setOnMIAComponentListener(this);
				component_instance.setMessageDispatcher(messageDispatcher);
				component_instance.setDataDispatcher(dataDispatcher);
				component_instance.setComponents_service_list(components_service_list);
				component_instance.setOnMessageDispatcherListener(messageDispatcher);
				
				messageDispatcher.registerComponent(component.getUid(), component.getName(), component_instance);
				component_instance.setOnMIADataDispatcherListener(dataDispatcher.getOnMIADataDispatcherListener());
				dataDispatcher.addComponent(component.getUid(), component.getTarget_uid(), component_instance);
				// start() runs only after the instance holds both dispatchers and is registered
				// with them.
				component_instance.start();
				
				// A later service for the same target is started but not added, so
				// onDispatchRouter cannot reach it.
				HashMap<String, OnServiceComponentListener> componentCallback = componentsServiceCallback.get(component.getTarget_uid());
				if(componentCallback == null){
					componentCallback = new HashMap<String, OnServiceComponentListener>();
					componentCallback.put(component_id, component_instance.getOnServiceComponentListener());
					componentsServiceCallback.put(component.getTarget_uid(), componentCallback);
				}
			} catch (ClassNotFoundException e) {
				Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
			} catch (java.lang.InstantiationException e) {
				Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
			} catch (IllegalAccessException e) {
				Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
			}catch (Exception e) {
				Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
			}
		}
		
	}

	public ComponentWrapper getConfiguration() {
		return cmpWrapper;
	}

	public void setConfiguration(ComponentWrapper cmpWrapper) {
		this.cmpWrapper = cmpWrapper;
	}

	private void requireParamsToComponents(String targetId) {
		Integer requestedCount = componentRequestedCount.get(targetId);
		if(requestedCount==null){
			requestedCount=0;
			componentRequestedCount.put(targetId, requestedCount);
		}
		if(requestedCount<=0){
			ArrayList<NameValuePair> requestParams = params.get(targetId);
			if(requestParams==null)
				requestParams = new ArrayList<NameValuePair>(0);
			requestParams.clear();
			params.put(targetId, requestParams);
			
			HashMap<String, OnComponentListener> cmpCallback = componentsCallback.get(targetId);
			if(cmpCallback==null){
				cmpCallback = new HashMap<String,OnComponentListener>();
				componentsCallback.put(targetId, cmpCallback);
			}
			Iterator<Map.Entry<String, OnComponentListener>> iterator = cmpCallback.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, OnComponentListener> next = iterator.next();
				OnComponentListener callBack = next.getValue();
				callBack.onParamsRequired();
			}
		}

	}
	
	public OnFragmentActivityListener getOnComponentContainerListener() {
		return onFragmentActivityListener;
	}

	public UIService getUiService() {
		return uiService;
	}

	public void setUiService(UIService uiService) {
		this.uiService = uiService;
	}

	public void setOnFragmentActivityListener(OnFragmentActivityListener onFragmentActivityListener) {
		this.onFragmentActivityListener = onFragmentActivityListener;
	}

	/**
	 * Posted to the UI thread so dispatchers may call it from other threads. It needs a created
	 * view, since pb and wrapperContainer are set only in onCreateView.
	 */
	private void onLoading(final boolean onLoad) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(onLoad){
					pb.setVisibility(ProgressBar.VISIBLE);
					wrapperContainer.setVisibility(LinearLayout.GONE);
				}else{
					pb.setVisibility(ProgressBar.GONE);
					wrapperContainer.setVisibility(LinearLayout.VISIBLE);
					
				}
			}
		});
	}

	@Override
	public void onDispatchRouter(String componentId, String targetId, String routeId, int data_source_position) {
		//Eseguo il segue solo se ci sono servizi che lo gestiscono
		HashMap<String, OnServiceComponentListener> callBackServices = componentsServiceCallback.get(targetId);
		if(callBackServices!=null && callBackServices.size()>0){
			Iterator<Map.Entry<String, OnServiceComponentListener>> iterator = callBackServices.entrySet().iterator();
			// Only the first entry is used; with the one-per-target rule of
			// fetchServiceComponents, that is the first service created for this target.
			if(iterator.hasNext()){
				Map.Entry<String, OnServiceComponentListener> next = iterator.next();
				OnServiceComponentListener callBack = next.getValue();
				callBack.onDispatchSegue(routeId, data_source_position);
			}
		}
	}

	@Override
	public void onLoadingData(boolean onLoading) {
		onLoading(onLoading);	
	}
	
	/**
	 * Lets a component request another service at runtime. It reuses the current dispatchers and
	 * service map, so it only works after onCreateView.
	 */
	@Override
	public void onFetchServiceComponents(ComponentWrapper.ComponentModel component) {
		fetchServiceComponents(component);		
	}
}
