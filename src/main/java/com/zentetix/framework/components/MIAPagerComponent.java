/*
 * Shows a ViewPager of child components, one page per entry of the component's controller
 * sequence, and keeps it in step with a separate indicator through message dispatch.
 * fetchControllers turns each entry's controller_class into an intent. It parses that intent's
 * controller_args JSON into the configuration of a MIABaseComponentContainer page. Positions
 * arrive as Integer messages and leave through dispatchMessageByComponentName, with
 * indicator_position shared by both directions so a change is not echoed back.
 */
package com.zentetix.framework.components;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.NavigationFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

@SuppressLint("NewApi") public class MIAPagerComponent extends MIABaseFragmentComponent{
	private HashMap[] controller_sequence;
	private ViewPager pager;
	/**
	 * Last position both sides agree on; starts at page 0.
	 */
	private int indicator_position = 0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		pager = new ViewPager(this.getActivity());
		pager.setId(4543636);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				//Notify the indicator only when the page really changed
				if(position!=indicator_position){
					onMessageDispatcherListener.dispatchMessageByComponentName("segmented_pager_navigator", position);
					indicator_position = position;
				}
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});		
		
		ArrayList<MIABaseComponentContainer> fetched_controllers = fetchControllers();
	
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		MIAPagerComponentAdapter adapter = new MIAPagerComponentAdapter(this.getChildFragmentManager(), fetched_controllers);
		
		pager.setAdapter(adapter);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		return pager;
	}



	private ArrayList<MIABaseComponentContainer> fetchControllers() {
		ComponentWrapper.Args args = this.component.getArgs();
		ArrayList<MIABaseComponentContainer> fetched_components = new ArrayList<MIABaseComponentContainer>();
		
		controller_sequence = args.getController_sequence();
		if(controller_sequence!=null && controller_sequence.length>0){
			
			// Each entry becomes a page even when its configuration resolves to null.
			for(HashMap item : controller_sequence){
				String class_ = (String) item.get("controller_class");
				String intentName = MIAClassFactory.getInstance(context).getActivityName(class_);
				Intent inte = NavigationFactory.getIntentByName(getActivity(), intentName);
				ComponentWrapper conf = getConfiguration(inte);
				MIABaseComponentContainer container = new MIABaseComponentContainer();
				container.setOnFragmentActivityListener(null);
				container.setUiService(null);
				container.setConfiguration(conf);
				fetched_components.add(container);
			}
			
			return fetched_components;
			
		}else{
			return fetched_components;
		}
	}

	
	private ComponentWrapper getConfiguration(Intent inte){
		ComponentWrapper ret = null;
		String intent_json = "";
		
		// Any exception while reading extras, such as an intent without extras, leaves intent_json
		// empty; empty or missing JSON yields a null configuration.
		try{
			intent_json = inte.getExtras().getString("controller_args");
		}catch(Exception e){};
		
		if(intent_json!=null && intent_json.length()>0){
			ret = parseJSON(intent_json);
		}
		
		return ret;
	}
	
	
	private ComponentWrapper parseJSON(String json_s) {
		JSONParser parser = JSONParser.getInstance();
		return (ComponentWrapper) parser.parse(json_s, ComponentWrapper.class);
	}
	
	
	

	@Override
	public void onParamsRequired() {
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
		
	}

	@Override
	public void onDataRequired(List<NameValuePair> args, boolean sendArgs) {
		
		// Loads the sequence here if onCreateView has not run yet. Gson then sends it as a JSON
		// array of maps, the form MIAPagerIndicatorComponent.onDataChanged reads back; a sequence
		// that stays null is sent as the JSON text null.
		if(controller_sequence==null || controller_sequence.length == 0)
			fetchControllers();
		
		onMIADataDispatcherListener.onDataChanged(component.getUid(), new Gson().toJson(controller_sequence));
		
	}

	@Override
	public void onDataChanged(String target_uid, String data) {
		
	}
	
	
	@Override
	public void onUserLogin(HashMap<String, String> user_data) {
		
	}

	@Override
	public void onUserLogout() {
		
	}

	@Override
	public void applyStyle(HashMap<String, String> args) {
		
	}



	@Override
	public Object onMessageRecived(String message_id, String message_tag, Object message_object) {
		
		if(message_object instanceof Integer){
			// Stored before setCurrentItem so the onPageSelected this triggers sees an equal
			// position and sends nothing back; other message types are ignored.
			indicator_position = (Integer) message_object;
			pager.setCurrentItem(indicator_position);
		}
		
		
		return null;
	}

}
