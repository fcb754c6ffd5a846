/*
 * Fragment component that shows an icon beside a text in one horizontal row. onCreateView builds
 * the row, runs the base onCreateView, asks the data dispatcher for component data and then styles
 * both views through applyStyle. Its data, login and message callbacks leave the views unchanged.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.AwesomeTextView;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAIconTextComponent extends MIABaseFragmentComponent  {

	private LinearLayout container;
	private AwesomeTextView icon;
	private TextView text;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup parentContainer, Bundle savedInstanceState) {
		
		container = new LinearLayout(getActivity());
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// The icon takes only its own width, and the text fills the rest of the row.
		LinearLayout.LayoutParams params_icon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		icon = new AwesomeTextView(getActivity());
		icon.setLayoutParams(params_icon);
		icon.setTag("icon");
		
		text = new TextView(getActivity());
		text.setLayoutParams(params_text);
		text.setTag("text");
		
		
		container.addView(icon);
		container.addView(text);
		
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				
			}
		});
		
		super.onCreateView(inflater, parentContainer, savedInstanceState);
		
		onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
		// Called only after icon and text exist, since applyStyle styles both of them.
		applyStyle(null);
		return container;
	}
	
	@Override
	public void onParamsRequired() {
		// Answers the parameter request with null, so no request parameters come from this
		// component.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {
		
	}

	@Override
	public void onDataChanged(String targetId, String data) {
		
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
		// The settings argument is ignored; each view is styled through applyStyleByView, so both
		// views must already be created.
		applyStyleByView(icon);
		applyStyleByView(text);
	}

}
