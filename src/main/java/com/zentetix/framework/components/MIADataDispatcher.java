/*
 * Runs a per-target request cycle between components registered under target names.
 * onRequestComponentData stores a flag for the target and asks every component of that target for
 * parameters. Each onParamsRetrived answer appends its parameters and counts one reply. When the
 * replies equal the number asked, the component whose uid equals the target name gets
 * onDataRequired with the merged list and the flag, and the target's counters and params are
 * cleared. onDataChanged forwards a data string to every component of a target.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMIADataDispatcherListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIADataDispatcher implements OnMIADataDispatcherListener {
	
	/**
	 * Maps a target to its components, keyed by uid.
	 */
	private HashMap< String, HashMap<String, OnComponentListener> > components_target = new HashMap<String, HashMap<String, OnComponentListener> >();
	/**
	 * Maps each target to the number of components asked for params in the current cycle.
	 */
	private HashMap< String, Integer > componentsRequestedCounts = new HashMap<String, Integer>();
	private HashMap< String, Integer > componentsRetrivedCounts = new HashMap<String, Integer>();
	/**
	 * Holds the params gathered per target during the current cycle, and is removed when the cycle
	 * completes.
	 */
	private HashMap< String, List<NameValuePair> > targetParams = new HashMap<String, List<NameValuePair>>();
	/**
	 * Maps every uid to its component across all targets, and is used to find the component whose
	 * uid equals a target.
	 */
	private HashMap<String, OnComponentListener> components_list = new HashMap<String, OnComponentListener>();
	/**
	 * Holds the flag from the last onRequestComponentData per target, which is passed to
	 * onDataRequired and treated as false when absent.
	 */
	private HashMap<String, Boolean> target_request_mode = new HashMap<String, Boolean>();
	
	private OnMIADataDispatcherListener onMIADataDispatcherListener;
	
	public MIADataDispatcher(){
		// The listener defaults to the dispatcher itself.
		onMIADataDispatcherListener = this;
	}

	/**
	 * Method for adding a component to the dispatcher
	 * @param uid
	 * @param target
	 * @param component
	 */
	public void addComponent(String uid, String target, OnComponentListener component){
		// Adding the same uid to a target again replaces it there. A uid added under two targets
		// stays in both, while components_list keeps the last component.
		HashMap<String, OnComponentListener> component_target = 
				components_target.get(target);
		if(component_target == null)
			component_target = new HashMap<String,OnComponentListener>();
		component_target.put(uid, component);
		components_target.put(target, component_target);
		components_list.put(uid, component);
	}
	
	/**
	 * Method for requesting the parameters of the components bound to a target
	 * @param target
	 */
	private void retriveParameters(String target){
		HashMap<String,OnComponentListener> components = components_target.get(target);
		// The target must have been registered through addComponent, since an unknown target gives
		// a null map here. The count is stored before asking so that answers given synchronously
		// inside onParamsRequired are counted against it.
		this.componentsRequestedCounts.put(target, components.size());
		Iterator<Map.Entry<String, OnComponentListener>> iterator = components.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, OnComponentListener> entry = iterator.next();
			OnComponentListener component = entry.getValue();
			if(component != null)
				component.onParamsRequired();
		}
	}
	
	/**
	 * Method callback for retrieved params; once all components answered, the target is asked for data
	 */
	@Override
	public void onParamsRetrived(String uid, String target, List<NameValuePair> params) {
		Integer requested = componentsRequestedCounts.get(target);
		Integer retrived = componentsRetrivedCounts.get(target);
		List<NameValuePair> params_list = targetParams.get(target);
		if(params_list==null) params_list = new ArrayList<NameValuePair>();
		if(retrived==null) retrived = 0;
		if(requested==null) requested = 0;
		// Null or empty params still count as an answer but add nothing.
		if(params!=null&&params.size()>0){
			for(NameValuePair param: params){
				params_list.add(param);
			}
			targetParams.put(target, params_list);
		}
		retrived++;
		componentsRetrivedCounts.put(target, retrived);
		// With three components, the third answer makes retrived 3, which equals requested 3 and
		// triggers the data request.
		if(requested.intValue()==retrived.intValue()){
			// When no component has a uid equal to the target, nothing is requested, but the
			// counters are still reset.
			OnComponentListener component = components_list.get(target);
			if(component != null){
				Boolean target_mode = target_request_mode.get(target);
				if(target_mode==null) target_mode = false;
				component.onDataRequired(params_list, target_mode);
			}
			requested = componentsRequestedCounts.get(target);
			retrived = componentsRetrivedCounts.get(target);
			requested = 0;
			retrived = 0;
			// Clearing the params and counters lets the next onRequestComponentData start a fresh
			// cycle.
			targetParams.remove(target);
			componentsRequestedCounts.put(target, requested);
			componentsRetrivedCounts.put(target, retrived);	
		}
	}

	/**
	 * Method callback for adding flag to the target, manage the current show state
	 */
	@Override
	public void onRequestComponentData(String caller, String target, boolean next) {
		// The flag is stored before asking for params so that it is in place when the last answer
		// triggers onDataRequired.
		target_request_mode.put(target, next);
		retriveParameters(target);
	}

	/**
	 * Method callback for notifing the clients about content changes
	 */
	@Override
	public void onDataChanged(String targetId, String data) {
		// The target must be registered, and each of its components receives the same data string.
		HashMap<String,OnComponentListener> components = components_target.get(targetId);
		Iterator<Map.Entry<String, OnComponentListener>> iterator = components.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, OnComponentListener> entry = iterator.next();
			OnComponentListener component = entry.getValue();
			component.onDataChanged(targetId, data);
		}
	}
	
	/**
	 * Getters & Setters
	 */
	public OnMIADataDispatcherListener getOnMIADataDispatcherListener() {
		return onMIADataDispatcherListener;
	}

	public void setOnMIADataDispatcherListener(
			OnMIADataDispatcherListener onMIADataDispatcherListener) {
		this.onMIADataDispatcherListener = onMIADataDispatcherListener;
	}
}
