/*
 * Fragment component that shows a form built by MIAFormBuilder and rebuilds it when new form
 * configuration arrives. onCreateView builds the first form from the component's inline model
 * configuration, then asks the data dispatcher for component data. onDataChanged takes the "forms"
 * object of the reply and runs init again on the UI thread. init replaces the previous form view
 * with the new one in the same container, so only one form is shown at a time.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Logger;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAFormComponent extends MIABaseFragmentComponent {
	
	private LinearLayout container;
	/**
	 * Kept from onCreateView because onDataChanged has no inflater of its own to pass to init.
	 */
	private LayoutInflater inflater;
	private View formView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentContainer, Bundle savedInstanceState) {
		
		container = new LinearLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.inflater = inflater;
		
		HashMap<String, Object> inline_model_conf = component.getArgs().getInline_model_conf();
		init(inline_model_conf, inflater);
				
		onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
		return container;
	}
	
	/**
	 * Expects "groups" and "fields" lists and an "actions" map; a missing configuration or a wrong
	 * type is caught and logged, and the current form stays in place.
	 */
	private void init(HashMap<String, Object> data, LayoutInflater inflater){

		try {
			
			ArrayList<LinkedTreeMap> groups = (ArrayList<LinkedTreeMap>)data.get("groups");
			ArrayList<LinkedTreeMap> fields = (ArrayList<LinkedTreeMap>)data.get("fields");
			LinkedTreeMap actions = (LinkedTreeMap)data.get("actions");
			
			MIAFormBuilder formBuilder = new MIAFormBuilder(getActivity(), onMessageDispatcherListener, inflater, fields, groups, actions);
			View newFormView = formBuilder.getFormView();
			// Removing the old view first stops repeated data replies from stacking several forms
			// in the container.
			if (formView != null) {
				container.removeView(formView);
			}
			formView = newFormView;
			container.addView(formView);				
			
		} catch (Exception e) {
			Logger.logD(MIAFormComponent.class.getSimpleName(), e);
		}
		
	}

	@Override
	public void onParamsRequired() {
		// Answers the parameter request with null, so this component adds no request parameters.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean next) {
		
	}
	
	@Override
	public void onDataChanged(String targetId, String data) {
		// A reply that arrives after the fragment has left its activity is dropped.
		if (getActivity() == null) return;
		HashMap<String, Object> data_map = (HashMap<String, Object>)JSONParser.getInstance().parse(data, HashMap.class);
		final LinkedTreeMap<String, Object> forms = (LinkedTreeMap<String, Object>)data_map.get("forms");
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// runOnUiThread keeps init's view changes on the UI thread, whichever thread
				// delivered the reply.
				init(Utils.parseLinkedTreeMapToHashMap(forms), inflater);
			}
		});
		
	}

	@Override
	public void onUserLogin(HashMap<String, String> session) {
		
	}

	@Override
	public void onUserLogout() {
		
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		return null;
	}

	@Override
	public void applyStyle(HashMap<String, String> settings) {
		
	}

}
