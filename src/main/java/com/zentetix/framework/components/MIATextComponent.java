/*
 * Fragment component that shows one full-size TextView with fixed text inside a LinearLayout.
 * onCreateView builds the views, requests the component's data and then styles the text view. Data
 * replies, login events and incoming messages are all ignored.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIATextComponent extends MIABaseFragmentComponent {

	private TextView text;

	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container_, Bundle savedInstanceState) {
		
		
		
		LinearLayout container = new LinearLayout(getActivity());
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		text = new TextView(getActivity()); 
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		text.setText("Questo \u221a\u00ae un testo di prova per il componente della textview");
		text.setTag("text");
		
		container.addView(text);
		 super.onCreateView(inflater, container_, savedInstanceState);
		 onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid() , false);
		 // applyStyle ignores its argument and styles the text view through applyStyleByView, so
		 // null is acceptable here. It must run after the TextView has been created.
		 applyStyle(null);
		 
		return container;
	};
	
	
	@Override
	public void onUserLogin(final HashMap<String, String> session) {
	
	};

	@Override
	public void onDataChanged(String targetId, String data) {
		
	}
	
	@Override
	public void onUserLogout() {
		
	}


	@Override
	public void onParamsRequired() {
		// Reports an empty uid, not the component's uid, together with the target uid, and null
		// parameters.
		onMIADataDispatcherListener.onParamsRetrived("", component.getTarget_uid(), null);
		
	}

	@Override
	public void applyStyle(HashMap<String, String> style) {
		applyStyleByView(text);
		
	}


	@Override
	public void onDataRequired(List<NameValuePair> params , boolean form_params) {
		
	}

	@Override
	public Object onMessageRecived(String component, String component_name,
			Object data) {
		return null;
	}

}
