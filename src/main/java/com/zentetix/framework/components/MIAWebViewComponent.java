/*
 * Fragment component that shows HTML in a MIAWebView. onCreateView wraps the web view in a
 * full-width LinearLayout, requests the component's data and applies the style. onDataChanged
 * reads the "text" field of the JSON reply and loads it as HTML on the UI thread. An empty or null
 * reply is logged as a MIAComponentException instead.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zentetix.framework.Logger;
import com.zentetix.framework.MIAWebView;
import com.zentetix.framework.exceptions.MIAComponentException;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAWebViewComponent extends MIABaseFragmentComponent {

	private MIAWebView webView;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container_, Bundle savedInstanceState) {
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout container = new LinearLayout(getActivity());
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		webView = new MIAWebView(getActivity());
		webView.setLayoutParams(params);
		webView.setTag("webview");

		super.onCreateView(inflater, container_, savedInstanceState);
		container.addView(webView);
		
		onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid() , false);
		applyStyle(null);
		
		return container;
	};
	
	@Override
	public void onUserLogin(final HashMap<String, String> session) {
	};

	@Override
	public void onUserLogout() {
		
	}
	

	@Override
	public void onDataChanged(final String targetId , String json) {
		
		Gson parser = new Gson();
		
		HashMap<String, Object> item = new HashMap<String , Object>();
		
		// Gson parses into a plain HashMap through its raw class, so nested JSON objects become
		// maps. A JSON null or empty input gives null, which the size check below handles.
		item = parser.fromJson(json, item.getClass());
		
		if (item != null && item.size() > 0) {
			
			
			Object obj = item.get("text");
			// The "text" value must be a string or absent; a number or an object makes this cast
			// throw ClassCastException.
			final String text = (String) obj;
			
			// A reply that arrives after the fragment has left its activity is dropped without
			// loading.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Loads the string as UTF-8 HTML, with no base URL and no history URL.
						webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null); 	
					}
				});
			}
			
			
			
		}
		
		else {
			
			try {
				// The exception is created only to be logged with the component uid; the caller
				// sees nothing.
				throw new MIAComponentException(component.getUid(), "No data from DataSource");
			} catch (MIAComponentException e) {
				Logger.logD(MIAWebViewComponent.class.getSimpleName(), e);
			}
		}
	}



	
	@Override
	public void onParamsRequired() {
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void applyStyle(HashMap<String, String> style) {
		// Styles the web view itself, not the LinearLayout that wraps it.
		applyStyleByView(webView);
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
