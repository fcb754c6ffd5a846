/*
 * Fragment component that shows a login button on the right and a text label filling the space to
 * its left. Tapping the button calls onLoginClickListener on the registered
 * OnInForYouComponentListener, if one is set. The data, login and message callbacks do nothing,
 * and unlike the other components here it requests no component data when its view is created. The
 * OnMIAComponentContainerListener is only stored and returned through its getter and setter.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAInForYouComponent extends MIABaseFragmentComponent{
	
	private OnMIAComponentContainerListener onMIAComponentContainerListener;
	private RelativeLayout container;
	private OnInForYouComponentListener onInForYouComponentListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup parentContainer, Bundle savedInstanceState) {
		
		container = new RelativeLayout(getActivity());		
		
		// Creating login button
		Button login = new Button(getActivity());
		RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		loginParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		login.setLayoutParams(loginParams);
		login.setText("Accedi");
		// A fixed id is needed because the label's LEFT_OF rule refers to the button by id.
		login.setId(34324);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check makes a tap before any listener is set do nothing.
				if(onInForYouComponentListener != null)
					onInForYouComponentListener.onLoginClickListener();
			}
		});
		container.addView(login);
		
		// Creating label text
		TextView label = new TextView(getActivity());
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Together with ALIGN_PARENT_LEFT, this rule makes the label span from the left edge up to
		// the button, despite its MATCH_PARENT width.
		labelParams.addRule(RelativeLayout.LEFT_OF, login.getId());
		label.setLayoutParams(labelParams);
		container.addView(label);
		
		super.onCreateView(inflater, parentContainer, savedInstanceState);
		return container;		
	}

	public OnInForYouComponentListener getOnInForYouComponentListener() {
		return onInForYouComponentListener;
	}

	public void setOnInForYouComponentListener(
			OnInForYouComponentListener onInForYouComponentListener) {
		this.onInForYouComponentListener = onInForYouComponentListener;
	}

	public OnMIAComponentContainerListener getOnMIAListListener() {
		return onMIAComponentContainerListener;
	}

	public void setOnMIAListListener( OnMIAComponentContainerListener onMIAComponentContainerListener ){
		this.onMIAComponentContainerListener = onMIAComponentContainerListener;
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
	
	/**
	 * Callback that the login button fires; it carries no arguments, so implementations must get
	 * any session details elsewhere.
	 */
	public interface OnInForYouComponentListener{
		public void onLoginClickListener();
	}

	@Override
	public void applyStyle(HashMap<String, String> settings) {
	}
	
}
