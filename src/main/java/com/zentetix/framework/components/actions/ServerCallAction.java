package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.HttpBackgroundThread;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a GET against args.api, shows the loading view while waiting, and routes a failed request
 * or a reply carrying "error" to the error view.
 */
public class ServerCallAction extends BaseAction implements HttpBackgroundThread.OnDownloadListener
{			 
	public ServerCallAction(HashMap<String, Object> conf, Activity activity, OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener)
	{
		super(conf, activity, onActionListener, onMessageDispatcherListener);
	}
 
	@SuppressWarnings({ "unchecked" })
	@Override
	public void execute()
	{
		// Dispatch message to loading view for showing loading pane
		HashMap<String, String> val = new HashMap<String, String>();
		val.put("loading", "loading");
		
		// The loading pane is dismissed from onJSONDwonloadListener or onErrorListener.
		onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);

		LinkedTreeMap<String, Object> args = (LinkedTreeMap<String, Object>) conf.get("args");
		String url = (String) args.get("api");
		
		// Request settings are nested in conf.args.args. "method" is read there, but the request
		// is always GET.
		LinkedTreeMap<String, Object> method_args = (LinkedTreeMap<String, Object>) args.get("args");
		String method = (String) method_args.get("method");

		LinkedTreeMap<String, Object> mq_params = (LinkedTreeMap<String, Object>) method_args.get("mq_params");
		
		url += prepareUrl(mq_params);

		HttpBackgroundThread t = new HttpBackgroundThread(this.activity, url, this);
		t.setCls(null);
		t.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
		t.setReq_mode("GET");
		t.run();
	}
	
	/**
	 * Builds "?k=v&k=v" from params, appending ccode last in insertion order. {id:"5"} gives
	 * "?id=5&ccode=" plus the country code. ccode is put into the caller's map, which mutates
	 * conf; repeat runs overwrite that one key. Non-String values throw ClassCastException.
	 */
	private String prepareUrl(LinkedTreeMap<String, Object> params)
	{
		String ret = "";
		
		if (params==null)
			params = new LinkedTreeMap<String, Object>();
		
		params.put("ccode", Utils.getCountryCode(this.activity));
		
		HashMap<String, Object> context = Utils.getIntentValues(this.activity);
		
		// params is never null here and always contains ccode, so this branch always runs.
		if (params!=null && params.size()>0)
		{
			ret += "?";
			// Build the query string as key=value pairs separated by '&'
			int i = 0;
			for (Map.Entry<String, Object> entry : params.entrySet())
			{
				if (i>0)
					ret += "&";
				
				String par_name = entry.getKey();
				String par_value = (String) entry.getValue();
 
				if (MIASquid.isSquid(par_value))
				{
					String val = MIASquid.get(this.activity, par_value);
					if (val == null || val.length() == 0)
					{
						par_value = (String) entry.getValue();
						val = MIASquid.getContext(context, par_value);
					}
					
					// A squid value is always replaced by a lookup result, even an empty one; the
					// raw squid string never reaches the URL. Unlike FormSendAction, an empty
					// value still emits "name=".
					par_value = val;
				}
				
				ret += par_name + "=" + Uri.encode(par_value);
				i++;
			}
		}
		return ret;
	}

	@Override
	public void onErrorListener(String message, int dataType, String url)
	{
		// Dispatch message to 'loading_view' to force dismiss
		HashMap<String, String> val_load = new HashMap<String, String>();
		val_load.put("dismiss", "dismiss");
		onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val_load);

		// Dispatch message to 'error_view' to open error view with its configured message
		onMessageDispatcherListener.dispatchMessageByComponentName("error_view", new HashMap<String, Object>());
	}

	@Override
	public void onJSONDwonloadListener(Object object, Class<?> cls, String tag)
	{
		if (object instanceof InputStream)
		{
			InputStream is = (InputStream)object;
			String stringValue = Utils.inputStreamToString(is);
			
			Gson gson = new Gson();
			// The reply must be a JSON object. A top-level "error" key marks failure, and its
			// value must be an object for the cast below.
			HashMap map = gson.fromJson(stringValue, HashMap.class);
			if (map != null && map.get("error") != null)
			{
				LinkedTreeMap<String, Object> errorMap = (LinkedTreeMap<String, Object>) map.get("error");
				
				HashMap<String, Object> message = Utils.parseLinkedTreeMapToHashMap(errorMap);
				
				// Dispatch message to 'loading_view' to force dismiss
				HashMap<String, String> val_load = new HashMap<String, String>();
				val_load.put("dismiss", "dismiss");
				onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val_load);
				
				// Dispatch message to 'error_view' to open error view
				onMessageDispatcherListener.dispatchMessageByComponentName("error_view", message);	
			}
			else
			{
				// Dispatch message to loading view for hide loading pane
				HashMap<String, String> val_load = new HashMap<String, String>();
				val_load.put("dismiss", "dismiss");
				onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val_load);		
		
					// Receives the raw JSON text, not the parsed map.
					onActionListener.onActionComplete (stringValue);
				
			} 
		}
	}

	@Override
	public void onImageDownloadComplete(InputStream is, String url, int array_size, int actual_pos, String tag)
	{
		
	}
}
