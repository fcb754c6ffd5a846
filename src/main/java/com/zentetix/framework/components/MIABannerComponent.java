/*
 * Hosts an ad banner as a fragment component. onCreateView wraps a new AdView in a full-width
 * LinearLayout whose height is Utils.pxToDP(50, activity), building the banner from the request
 * URL, publisher id, location and animation fields, and registers this component as the banner's
 * AdListener. The ad callbacks and the framework hooks for style, login, data and messages have
 * empty bodies. onParamsRequired answers a parameter request at once with null parameters, passing
 * this component's uid and target uid.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIABannerComponent extends MIABaseFragmentComponent implements AdListener {
	/**
	 * Rebuilt on each onCreateView call and added as the only child of that call's wrapper layout.
	 */
	private AdView adv;
	private String requestURL;
	private String publisherId;
	private boolean includeLocation;
	private boolean animation;
	private OnMIAComponentContainerListener onMIAComponentContainerListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout wrapperLayout=new LinearLayout(getActivity());
		int bannerHeight = Utils.pxToDP(50, getActivity());
		ViewGroup.LayoutParams wrapperParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
		wrapperLayout.setLayoutParams(wrapperParams);
		// The banner is built from the fields as they are at view creation (unset ones from
		// args.options); later setter calls do not change an existing banner.
		HashMap<String, Object> options = component.getArgs().getOptions();
		// The options map is consulted only while requestURL is still null, and then publisher_id
		// is read too, replacing any value given to setPublisherId; a key missing from the options
		// leaves that field null.
		if (requestURL == null && options != null) {
			requestURL = (String) options.get("request_url");
			publisherId = (String) options.get("publisher_id");
		}
		adv=new AdView(getActivity(),requestURL,publisherId,includeLocation,animation);
		
		adv.setAdListener(this);
		wrapperLayout.addView(adv);
		// The base implementation still runs for its side effects, but its returned view is
		// ignored and the banner wrapper is what the fragment shows.
		super.onCreateView(inflater, container, savedInstanceState);
		return wrapperLayout;
	}
	
	public String getRequestURL() {
		return requestURL;
	}
	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}
	public String getPublisherId() {
		return publisherId;
	}
	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}
	public boolean isIncludeLocation() {
		return includeLocation;
	}
	public void setIncludeLocation(boolean includeLocation) {
		this.includeLocation = includeLocation;
	}
	public boolean isAnimation() {
		return animation;
	}
	public void setAnimation(boolean animation) {
		this.animation = animation;
	}
	public void setOnMIAListListener(OnMIAComponentContainerListener onMIAComponentContainerListener) {
		this.onMIAComponentContainerListener=onMIAComponentContainerListener;
	}

	@Override
	public void onParamsRequired() {
		// Null is sent as the parameter list, so whatever waits on this component's parameters for
		// its target receives none from it.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void adClicked() {
		
		
	}

	@Override
	public void adClosed(Ad arg0, boolean arg1) {
		
		
	}

	@Override
	public void adLoadSucceeded(Ad arg0) {
		
		
	}

	@Override
	public void adShown(Ad arg0, boolean arg1) {
		
		
	}

	@Override
	public void noAdFound() {
		
		
	}

	@Override
	public void applyStyle(HashMap<String, String> style) {


	}

	@Override
	public void onUserLogin(HashMap<String, String> session) {


	}

	@Override
	public void onUserLogout() {


	}

	@Override
	public void onDataChanged(String tag, String json_data) {

	
	}

	@Override
	public void onDataRequired(List<NameValuePair> response_data_table, boolean success) {


	}

	@Override
	public Object onMessageRecived(String idSender, String event, Object bundle) {
		return null;
	}
	
}
