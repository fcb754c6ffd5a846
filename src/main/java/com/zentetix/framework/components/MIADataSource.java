/*
 * Provides data to other components, taken either from a web API or from static data in the
 * component's args, and passes the result on as a JSON string. When built from a component model,
 * start() must be called first: it builds conf from the args, and getData dereferences conf.
 * retriveData, retriveNextData and onDataRequired all go through getData. getData either serves
 * the static data directly or starts an HttpBackgroundThread with this object as its listener.
 * onJSONDwonloadListener and onErrorListener then dismiss the loading view. The success callback
 * also updates dataModel, nextRequested and the next-page URL in conf.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.adsdk.sdk.Log;
import com.zentetix.framework.HttpBackgroundThread;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Logger;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Service component that fetches JSON with HttpBackgroundThread, keeps the parsed DataModel for
 * item lookups and forwards the JSON string to onMIADataDispatcherListener. The rows of a next page
 * are appended to those already loaded.
 */
public class MIADataSource extends MIABaseServiceComponent implements
		HttpBackgroundThread.OnDownloadListener {

	/**
	 * At most one request is tracked at a time; getData cancels the previous one before replacing
	 * it.
	 */
	private HttpBackgroundThread thread;
	/**
	 * Set by the Context constructors, by setConf, or by init() through start(); it must be
	 * non-null before any getData call.
	 */
	private MIADSConfigurationModel conf;
	/**
	 * Replaced by static data or by each page that parses successfully; getDataItem reads rows
	 * from it.
	 */
	private DataModel dataModel;
	/** nextRequested : the running request asks the next page */
	private boolean nextRequested;

	public interface OnMIADataSourceListener {

		public void onJsonRetrived(String url, Object json, Class<?> cls,
				String tag);

		public void onJsonRetrivedError(String url, String message);

		public void onImageDownloaded(String url, String image, String tag);

		public void onConnectionUnavailable(String url);

	}

	public MIADataSource() {
		
	}
	
	/**
	 * The Context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public MIADataSource(Context c) {

		this.activity = (Activity) c;

	}

	public MIADataSource(Context c, MIADSConfigurationModel conf) {
		this.activity = (Activity) c;
		this.conf = conf;
	}

	public MIADataSource(Context c, MIADSConfigurationModel conf,
			OnMIADataSourceListener listener) {
		this.activity = (Activity) c;
		this.conf = conf;
	}

	
	/**
	 * With this constructor conf stays null until start() runs init().
	 */
	public MIADataSource(ComponentWrapper.ComponentModel component,
			HashMap<String, String> app_settings,
			OnMIAComponentContainerListener onMIAComponentContainerListener,
			Context context, HashMap<String, OnComponentListener> componentsCallback, OnMessageDispatcherListener onMessageDispatcherListener) {
		super(component, app_settings, onMIAComponentContainerListener,context,componentsCallback,onMessageDispatcherListener);
	}

	private void init() {
		conf= getDataSourceConfiguration(activity,component);
	}

	/**
	 * Each value is read in its own try block, so a missing args or api object only leaves that
	 * value at its default: an empty method or endpoint, an empty arg table, or null static data.
	 */
	private MIADSConfigurationModel getDataSourceConfiguration(Context context,ComponentWrapper.ComponentModel dataSource) {

		MIADSConfigurationModel conf = new MIADSConfigurationModel();

		String method = "";
		String endPoint = "";
		Hashtable<String, String> api_args = new Hashtable<String, String>();
		DataModel static_data = null;

		try {
			method = dataSource.getArgs().getApi().getMethod();
		} catch (Exception e) {
		}

		try {
			api_args = dataSource.getArgs().getApi().getArgs();
		} catch (Exception e) {

		}

		try {
			static_data = dataSource.getArgs().getStatic_data();
		} catch (Exception e) {

		}

		try {
			endPoint = dataSource.getArgs().getApi().getEnd_point();
		} catch (Exception e) {

		}

		// The method may be an empty string; getData builds query strings only when it equals
		// "GET", ignoring case.
		conf.setConnectionType(method);
		// JSON is one of the two data types onErrorListener accepts without logging.
		conf.setDataType(MIADSConfigurationModel.DATA_TYPE_JSON);
		conf.setStatic_data(static_data);
		conf.setUid(dataSource.getUid());
		// The thread is asked for String payloads because onJSONDwonloadListener handles nothing
		// else.
		conf.setJson_type(String.class);



		if (api_args != null && api_args.size() > 0) {

			List<NameValuePair> post_params = new ArrayList<NameValuePair>();

			for (Map.Entry<String, String> entry : api_args.entrySet()) {

				String key = entry.getKey();
				String value = entry.getValue();

				// A squid value is looked up with MIASquid.get first. If that returns null or an
				// empty string, the original entry value is resolved against the activity with
				// MIASquid.getContext.
				if (MIASquid.isSquid(value)) {

					value = MIASquid.get(context, value);

					if (value == null || value.length() == 0) {

						// value was overwritten by the lookup, so the raw entry value is read
						// again before the fallback lookup.
						value = entry.getValue();
						value = MIASquid.getContext(activity, value);
					}

				}

				NameValuePair par = new BasicNameValuePair(key, value);
				post_params.add(par);

			}

			conf.setPost_params(post_params);

		}

		// An empty endpoint is still added as the first URL; getData treats that as "no URL" and
		// uses the static data if there is any.
		conf.addUrl(endPoint);
		return conf;

	}

	/**
	 * next selects between the first page (the configured URL) and the next page (the URL taken
	 * from the last response). params are appended as a query string only for GET requests.
	 */
	private void getData(boolean next, List<NameValuePair> params) {

		// without a usable url the configured static data is served instead
		if ((conf.getUrls() == null || conf.getUrls().size() == 0 || conf
				.getUrls().get(0).length() == 0) && conf.getStatic_data() != null) {
			
			// The same map is reused for both messages, so the dismiss message also carries the
			// "loading" key.
			HashMap<String, String> val=new HashMap<String, String>();
			val.put("loading", "loading");
			
			
			onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
			
			
			DataModel static_data = conf.getStatic_data();
			dataModel = static_data;
			String json = JSONParser.getInstance().encode(static_data);
			onMIADataDispatcherListener.onDataChanged(conf.getUid(), json);
			
			val.put("dismiss", "dismiss");
			onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
			
			return;
		}

		// Without a network connection the call does nothing: no loading view is shown and no
		// callback follows.
		if (Utils.haveNetConnection(activity)) {

			if (thread != null && !thread.isCancelled()) {

				try {
					thread
							.cancel(true);
				} catch (Exception e) {

				}
			}
			
		
			
			thread = null;
			// Stored before the request starts so that the download callback knows whether to
			// append rows or replace them.
			nextRequested = next;
			ArrayList<String> conf_urls = conf.getUrls();
			Logger.logD(MIADataSource.class.getSimpleName(), "url "+conf_urls.toString());
			thread = new HttpBackgroundThread(activity, conf_urls,this);

			thread.setCls(conf.getJson_type());
			thread.setPostParams(conf.getPost_params());
			thread.setReq_mode(conf.getConnectionType());
			thread.setResp_type(conf.getDataType());
			// This default URL is kept for non-GET first-page requests; the branches below
			// override it for GET.
			thread.setUrl(conf.getUrls().get(0));

			if (next == false) {

				ArrayList<String> urls = conf.getUrls();

				if (urls != null
						&& urls.size() > 0
						&& conf.getConnectionType().compareToIgnoreCase("GET") == 0) {

					String encoded_url = new StringBuilder()
							.append(urls.get(0))
							.append(parseParamsFromPostToGet(params))
							.toString();

					thread.setUrl(encoded_url);

				}

			} else {

				// The next URL is the one saved from the last parsed response in
				// onJSONDwonloadListener; it is null until a page has loaded.
				String url_n = conf.getNext();

				// A next page is only requested for GET and for an http(s) next url.
				if (conf.getConnectionType().compareToIgnoreCase("GET") == 0
						&& url_n != null && url_n.startsWith("http")) {

					String url = new StringBuilder()
							.append(url_n)
							.append(parseParamsFromPostToGet(params))
							.toString();

					thread.setUrl(url);

				} else
					thread.getUrls().clear();

			}

			

			Logger.logD(MIADataSource.class.getSimpleName(), "datasource url : "+thread.getUrls());
			
			if (thread.getUrls() != null && thread.getUrls().size() > 0) {
		
				HashMap<String, String> val=new HashMap<String, String>();
				val.put("loading", "loading");
				
				// The matching dismiss is sent from onJSONDwonloadListener or onErrorListener.
				onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
				
				thread.setShowDialog(conf.isLoading_dialog_visible());
				thread.setTag(conf.getTag());
				thread.run();
			

			}

		}

	}

	/**
	 * Adds ccode and the given params to a copy of the configured post-param list, so each call
	 * sends only its own params.
	 */
	private String parseParamsFromPostToGet(List<NameValuePair> params) {

		// The result always begins with "?", because the list holds at least the ccode pair. Names
		// are added as they are and values are passed through Uri.encode. Pairs with null or empty
		// values are skipped, but the "&" depends on the list index. For example, [a="", b="2"]
		// followed by ccode=xx gives "?&b=2&ccode=xx".
		String ret = "";
		List<NameValuePair> post_params = conf.getPost_params() == null ? null : new ArrayList<NameValuePair>(conf.getPost_params());

		if (post_params == null)
			post_params = new ArrayList<NameValuePair>(1);

		post_params.add(new BasicNameValuePair(
				"ccode",
				Utils.getCountryCode(context)));

		if (params != null && params.size() > 0) {

			
			for (NameValuePair nameValuePair : params) {
				post_params.add(nameValuePair);
			}

		}

		if (post_params != null && post_params.size() > 0) {

			ret += "?";

			for (int i = 0; i < post_params.size(); i++) {

				NameValuePair par = post_params.get(i);

				if (par.getValue() == null || par.getValue().length() <= 0) {

					continue;

				}

				if (i > 0)
					ret += "&";

				String par_name = par.getName();
				String par_value = par.getValue();

				ret += par_name + "=" + Uri.encode(par_value);

			}

		}

		Log.v("url : " + ret);

		return ret;

	}

	public void retriveData(List<NameValuePair> params) {
		getData(false, params);
	}

	/**
	 * Returns null when no data has loaded yet or when the lookup fails for the position, because
	 * every exception is swallowed.
	 */
	public HashMap<String,Object> getDataItem(int position) {
		HashMap<String,Object> item = null;

		try {
			
			item = dataModel.getDataByPosition(position);
		
		} catch (Exception e) {

		}

		return item;
	}

	/**
	 * Works only after a GET page has loaded with an http(s) next URL; otherwise getData sends
	 * nothing.
	 */
	public void retriveNextData(List<NameValuePair> params) {
		getData(true, params);

	}

	@Override
	public void onImageDownloadComplete(InputStream is, String url,
			int array_size, int actual_pos, String tag) {


	}

	/**
	 * Synchronized with onErrorListener, so the dismiss and the state updates of two callbacks do
	 * not interleave.
	 */
	@Override
	public synchronized void onJSONDwonloadListener(Object json, Class<?> cls,
			String tag) {

		HashMap<String, String> val=new HashMap<String, String>();
		val.put("dismiss", "dismiss");
		
		onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
		
		// Only String payloads are handled. dataModel (and the next-page url) is replaced only when
		// parsing succeeds, but the string is forwarded either way: with a next page, the rows
		// loaded before and the page's.
		if(json instanceof String){
			
			String data_s=(String)json;
			
			Object data=JSONParser.getInstance().parse(data_s, DataModel.class);
			
			if(data!=null){
				DataModel page=(DataModel)data;
				// Example: 10 rows loaded and a next page of 5 rows give a page of 15 rows. That
				// merged page is re-encoded, so listeners always receive the full list.
				if(nextRequested && dataModel!=null && dataModel.getData()!=null && page.getData()!=null){
					page.setData(ArrayUtils.addAll(dataModel.getData(), page.getData()));
					data_s=JSONParser.getInstance().encode(page);
				}
				dataModel=page;
				// The next URL stored here is the one the following retriveNextData call requests.
				conf.setNext(dataModel.getNext());
			}
			// Reset even when parsing fails, so a later first-page load is not appended to old
			// rows.
			nextRequested=false;
			
			onMIADataDispatcherListener.onDataChanged(conf.getUid(),data_s);
			
			return;
			
		}

	}


	

	/**
	 * Only the loading view is dismissed; no error reaches onMIADataDispatcherListener, so the
	 * data stays as it was.
	 */
	@Override
	public synchronized void onErrorListener(String message, int dataType, String url) {

		HashMap<String, String> val=new HashMap<String, String>();
		val.put("dismiss", "dismiss");
		onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);

		// The JSON and image types are accepted silently; any other type only prints a stack trace.
		switch (dataType) {

		case MIADSConfigurationModel.DATA_TYPE_JSON:
		case MIADSConfigurationModel.DATA_TYPE_IMAGE:

			break;
		default:
			try {
				throw new Exception("Unknow data type ");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	public MIADSConfigurationModel getConf() {
		return conf;
	}

	public void setConf(MIADSConfigurationModel conf) {
		this.conf = conf;
	}

	@Override
	public void onDataChanged(String targetId, String data) {
		
	}

	@Override
	public void onParamsRequired() {
		// Requests parameters for this component's target and sends none of its own.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void onDispatchSegue(String segueRouterId, int data_source_position) {
		
	}

	@Override
	public void start() {
		// Must run before any data request when the component-model constructor was used.
		init();
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {
		
	// request_mode true asks for the next page; false reloads the first page with params.
	getData(request_mode, params);
		
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,
			Object message) {
		return null;
	}

}
