/*
 * Sends a form with an HTTP PUT. It builds a query URL from args.api and args.mq_params, resolving
 * special values from stored data or from the activity's intent extras, and sends conf.body_params
 * as the string body. A stream reply is read into a string and handed to onActionComplete. A
 * request error instead dispatches an empty message to the error_view component.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.HttpBackgroundThread;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSendAction extends BaseAction
{
	public FormSendAction(HashMap<String, Object> conf, Activity activity, OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener)
	{
		super(conf, activity, onActionListener, onMessageDispatcherListener);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void execute()
	{
		// conf must hold an "args" map; the body is read from the top level of conf, not from
		// args.
		LinkedTreeMap<String, Object> args = (LinkedTreeMap<String, Object>) conf.get("args"); 

		LinkedTreeMap<String, Object> mq_params = (LinkedTreeMap<String, Object>) args.get("mq_params");
		String body = (String) conf.get("body_params");
		
		String api = (String) args.get("api");
		api = api + "?";
		 
		List<String[]> params = new ArrayList<String[]>(mq_params == null ? 0 : mq_params.size());
		if (mq_params != null && mq_params.size()>0)
		{
			int count=0;
			// Append each param to the query string, resolving squid values
			for (Map.Entry<String, Object> entry : mq_params.entrySet())
		    {
				String key = entry.getKey();
				Object  value_object = entry.getValue();
				String value = "";
				if(value_object instanceof String)
					value = (String) value_object;
				
				// Resolution order: MIASquid.get first, then, if that yields nothing, a lookup of
				// the raw entry value in the intent extras.
				if(MIASquid.isSquid(value))
				{
					value = MIASquid.get(this.activity, value);
					if (value == null || value.length() == 0)
					{
						value = (String) entry.getValue();
						HashMap<String, Object> context = Utils.getIntentValues(this.activity);
						value = MIASquid.getContext(context, value);
					}
				}
	        
		    	// A key whose resolved value is empty is left out of the URL.
		    	if (value != null && value.length()>0)
		    		api += key + "=" + Uri.encode(value);
		    	
		    	count++;
		    	if (count<mq_params.size())
		    		api += "&"; 
		    }
		    
			// This sits inside the non-empty branch, so with no params the URL ends in "?" and
			// carries no ccode.
			api += "&ccode=" + Utils.getCountryCode(this.activity);
		}
		
		HttpBackgroundThread t = new HttpBackgroundThread(activity, api, new HttpBackgroundThread.OnDownloadListener() 
		{
			@Override
			public void onJSONDwonloadListener(Object object, Class<?> cls, String tag)
			{
				// Only a stream reply completes the action; a failure opens the error view instead.
				if(object instanceof InputStream)
				{
					String string_json_response = Utils.inputStreamToString((InputStream)object);
					FormSendAction.this.onActionListener.onActionComplete(string_json_response);
				}
			}
		
			@Override
			public void onErrorListener(String message, int dataType, String tag) 
			{
				onMessageDispatcherListener.dispatchMessageByComponentName("error_view", new HashMap<String, Object>());
			}

			@Override
			public void onImageDownloadComplete(InputStream is, String url, int array_size, int actual_pos, String tag) {
				
			}			
		});
		
		// The body, PUT_STRING mode and stream response type are set before run so the request
		// uses them.
		t.setEntity(body);
		t.setReq_mode("PUT_STRING");
		t.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
		t.run();
	}
}
