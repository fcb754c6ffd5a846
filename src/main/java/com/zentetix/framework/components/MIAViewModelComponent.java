package com.zentetix.framework.components;

import android.content.Context;
import android.view.View;

import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.components.viewmodels.MIABaseViewModel;
import com.zentetix.framework.components.viewmodels.MIAViewModelFactory;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAViewModelComponent extends MIABaseServiceComponent{

	private MIABaseViewModel viewModel;

	
	/**
	 * costruttore di default
	 */
	public MIAViewModelComponent(){

	}

	/**
	 * costruttore
	 * 
	 * @param component
	 * @param app_settings
	 * @param onMIAComponentContainerListener
	 * @param context
	 * @param componentsCallback
	 * @param onMessageDispatcherListener
	 */
	public MIAViewModelComponent(final ComponentWrapper.ComponentModel component, final HashMap<String, String> app_settings, final OnMIAComponentContainerListener onMIAComponentContainerListener
	, final Context context ,final HashMap<String, OnComponentListener> componentsCallback , final OnMessageDispatcherListener onMessageDispatcherListener) {

		super(component, app_settings, onMIAComponentContainerListener , context , componentsCallback  , onMessageDispatcherListener);

	}
	
	@Override
	public void start() {
	}

	@Override
	public void onParamsRequired() {
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void onDataChanged(String targetId, String data) {
		
	}

	

	@Override
	public void onDataRequired(List<NameValuePair> params,boolean form_params) {
		
	}

	
	@Override
	public void onDispatchSegue(String segueRouterId, int tag) {
	}

	/**
	 * Returns null unless data is a MessageModel whose message is a View (other broadcasts, such as
	 * row clicks, are ignored). Its extra info must be a HashMap, or the cast throws.
	 */
	@Override
	public Object onMessageRecived(String component, String component_name,	Object data) {
		
		View resultView = null;
		
		if(data instanceof MessageModel && ((MessageModel)data).getMessage() instanceof View){
			MessageModel m = (MessageModel)data;
			resultView = (View)m.getMessage();
			@SuppressWarnings("unchecked")
			//recupero la mappa con il risultato
			HashMap<String, Object> itemsArray = (HashMap<String, Object>)m.getExtra_info();
			
			// The view model id and its options come from this component's args, and the factory's
			// result is returned in place of the incoming view.
			String viewModelName = this.component.getArgs().getView_model_id();
			
			HashMap<String, Object> options = this.component.getArgs().getOptions();
			
			resultView = MIAViewModelFactory.applyModelView(options, itemsArray, resultView, viewModelName);
		}
		
		return resultView;
	}

}
