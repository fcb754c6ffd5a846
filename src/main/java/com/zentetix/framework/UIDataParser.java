/*
 * Turns a string into an action map for an OnUIDataListener. An http or https address is
 * downloaded as JSON, and any other text is parsed as inline JSON. A map with an "error" key goes
 * to onErrorData, and any other parsed result goes to onParsedData, whose return value is ignored.
 */
package com.zentetix.framework;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.util.HashMap;

public class UIDataParser{

	public interface OnUIDataListener{
		public boolean onParsedData(HashMap<String, Object> model);
		public void onErrorData(HashMap<String, Object> error);
	}

	private OnUIDataListener onUIDataListener;
	
	private Activity activity;
	private HashMap<String, Object> model = new HashMap<String, Object>();

	public UIDataParser(Activity activity, OnUIDataListener _onUIDataListener){
		this.activity = activity;
		this.onUIDataListener = _onUIDataListener;
	}
	
	public void parseActions(final String qrCode){
		String url = "";
		
		if(qrCode != null && qrCode.length()>0){
			if(qrCode.startsWith("http://") || qrCode.startsWith("https://")){
				url = qrCode;
			}
		}
		if(url != null && url.length()>0){
			HttpBackgroundThread downloader = new HttpBackgroundThread(activity, url, new HttpBackgroundThread.OnDownloadListener() {

				@Override
				public void onJSONDwonloadListener(Object dictionary, Class<?> cls, String name) {
					if(dictionary instanceof HashMap<?, ?>){
						model = (HashMap<String, Object>) dictionary;
						if(model != null && model.containsKey("error")){
							onUIDataListener.onErrorData(model);
						}else{
							onUIDataListener.onParsedData(model);
						}
					}else{
						// A response that is not a map is reported as an error with an empty map,
						// so the listener finds no error details in it.
						onUIDataListener.onErrorData(new HashMap<String, Object>());
					}
				}

				@Override
				public void onImageDownloadComplete(InputStream is,
						String fname, int array_size, int actual_pos, String iname) {
					// Do nothing
				}

				@Override
				public void onErrorListener(String message, int code, String name) {
					// Do nothing
				}
			});
			downloader.setCls(model.getClass());
			downloader.setReq_mode("GET");
			downloader.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
			downloader.setShowDialog(false);

			downloader.run();
		}else{
			//Set Model
			String _json = qrCode;
			if(_json != null && _json.length()>0){
				// Every backslash is removed, so escaped JSON such as {\"a\":1} parses as {"a":1}.
				_json = _json.replaceAll("\\\\", "");
			}

			//Create Gson parser
			Gson parser = new Gson();

			// Parsing model
			try{
				// On malformed JSON the assignment never happens, and model stays the empty map
				// from its initializer, so onParsedData receives an empty map. Empty input gives a
				// null model instead.
				model = parser.fromJson(_json, model.getClass());
			}catch(JsonSyntaxException ex){
			}

			if(model != null && model.containsKey("error")){
				onUIDataListener.onErrorData(model);
			}else{
				onUIDataListener.onParsedData(model);
			}
		}
	}
}
