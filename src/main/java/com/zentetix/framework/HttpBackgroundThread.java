/*
 * Runs one configured HTTP request against each URL in a list and reports each response to an
 * OnDownloadListener. Callers set the request mode, the response type, the target class and the
 * body data before the task runs. The body data is post params, a string entity, or a filename and
 * data. doInBackground reads these for every URL, and it calls the listener directly. onPreExecute
 * and onPostExecute show and dismiss an optional progress dialog through the activity's
 * runOnUiThread. With the response type left at -1, no listener method is called for any URL.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.ProgressDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpBackgroundThread extends BaseAsyncTask
{
	/**
	 * Matched case-insensitively against the REQUEST_* constants. The empty default matches none,
	 * so every URL then yields a null stream.
	 */
	private String req_mode = "";
	private List<NameValuePair> postParams; 
	private String entity;
	/**
	 * The default -1 matches no RESPONSE_TYPE_* constant, so doInBackground skips every callback
	 * branch.
	 */
	private int resp_type = -1;
	private Class<?> cls;
	private ArrayList<String> urls = new ArrayList<String>();
	private ProgressDialog progress;
	private String progress_title;
	private String progress_message = "Caricamento in corso...";
	private OnDownloadListener onDownloadListener;
	private boolean showDialog = false;
	private String tag = "";
	private Activity activity;

	public static final String REQUEST_POST_MODE = "POST";

	public static final String REQUEST_POST_FILE_MODE = "POST_FILE";

	public static final String REQUEST_GET_MODE = "GET";

	public static final String REQUEST_POST_SINGLE_STRING_ENTITY_MODE = "POST_SINGLE_STRING_ENTITY";

	public static final String REQUEST_PUT_STRING_MODE = "PUT_STRING";



	public static final int RESPONSE_TYPE_JSON = 11;

	public static final int RESPONSE_TYPE_IMAGE = 22;

	public static final int RESPONSE_TYPE_INPUTSTREAM = 33;
	private String filename;
	private String data;
	

	public HttpBackgroundThread(Activity a, String url, OnDownloadListener listener)
	{
		this.urls.add(url);
		this.onDownloadListener = listener;
		this.activity = a;
		
	}
	
	/**
	 * The list is kept by reference, so setUrl and addUrl also change the caller's list.
	 */
	public HttpBackgroundThread(Activity a, ArrayList<String> url, OnDownloadListener listener)
	{
		this.urls = url;
		this.onDownloadListener = listener;
		this.activity = a;
	}
	
	
	
	/**
	 * An existing list is cleared in place, so a list given to the second constructor or to
	 * setUrls is emptied for its owner too. Afterwards, only this URL is requested.
	 */
	public void setUrl(String url)
	{
		if(this.urls != null)
			this.urls.clear();
		else
			this.urls = new ArrayList<String>();
		
		this.urls.add(url);
	}
	
	


	@Override
	protected void onPreExecute() 
	{
		
		// Without an activity, no dialog is created here, and onPostExecute skips dismissing as
		// well.
		if(this.activity != null)
		{
			// The dialog is built on the UI thread even when showDialog is false, and it is only
			// shown when showDialog is true. Any exception from show is swallowed, so the request
			// still runs.
			this.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					progress = new ProgressDialog(activity);
					progress.setTitle(progress_title);
					
					progress.setMessage(progress_message);
					progress.setIndeterminate(true);
					
					if(showDialog)
					{
						try
						{
							progress.show();
						}
						catch(Exception e)
						{
							// a failing progress dialog is ignored
						}
					}
				
				}
		
			});
		
		}
		
		
		
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... unused) 
	{
		// URLs are handled one after another in list order. Each mode branch is tested, but the
		// mode strings differ, so at most one matches. An unmatched mode leaves the stream null,
		// and that null reaches the error callback.
		for (int i = 0; i < this.urls.size(); i++)
		{
			String url = urls.get(i);
			InputStream is = null;

			if(this.req_mode.compareToIgnoreCase(REQUEST_GET_MODE) == 0)
			    is = downloadInGet(url);

			if(this.req_mode.compareToIgnoreCase(REQUEST_POST_MODE) == 0)
			    is = downloadInPost(url, this.postParams);

				if(this.req_mode.compareToIgnoreCase(REQUEST_POST_SINGLE_STRING_ENTITY_MODE) == 0)
					is = downloadInPostSingleStringEntity(url, this.entity);

			if(this.req_mode.compareToIgnoreCase(REQUEST_POST_FILE_MODE) == 0)
				is = postFile(url,this.filename,this.data);

			if(this.req_mode.compareToIgnoreCase(REQUEST_PUT_STRING_MODE) == 0)
				is = putString(url, this.entity);


			// With three URLs, the image callback for the second one gets totimages 3 and
			// currentimage 1. A null stream calls onErrorListener with the URL instead.
			if(this.resp_type == RESPONSE_TYPE_IMAGE && this.onDownloadListener != null)
			{
				if(is != null)
					this.onDownloadListener.onImageDownloadComplete(is, url, urls.size(), i, tag);
				else
					this.onDownloadListener.onErrorListener("image not downloaded : " + url, resp_type, url);
			}
				
			
			if(this.resp_type == RESPONSE_TYPE_JSON && this.onDownloadListener != null)
			{
				if(is != null)
				{
						// JSONParser turns the stream into an object of cls, and the listener
						// receives it together with cls and the tag.
						Object json = JSONParser.getInstance().parse(is, cls);
			    		this.onDownloadListener.onJSONDwonloadListener(json, this.cls, tag);

				}
				else
				{
					this.onDownloadListener.onErrorListener("json download error : " + url, resp_type, url);
				}
			}
				
			// The raw stream goes through the same onJSONDwonloadListener callback without being
			// parsed, with cls passed along.
			if (this.resp_type == RESPONSE_TYPE_INPUTSTREAM && this.onDownloadListener != null)
			{
				if(is != null)
					this.onDownloadListener.onJSONDwonloadListener(is, this.cls, tag);
				else
					this.onDownloadListener.onErrorListener("json download error : " + url, resp_type, url);
			}
				
		
		}
		
		
		return null;
	}


	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	protected void onPostExecute(Void unused) 
	{
		// showDialog is read again here, so its value at this point decides whether dismiss is
		// attempted. Exceptions from dismiss are swallowed.
		if(this.activity != null)
		{
			this.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					if(showDialog)
					{
						try
						{
							progress.dismiss();
						}
						catch(Exception e)
						{
							// a failing progress dialog is ignored
						}
					}
				}
			});
		
		}
		
		
		super.onPostExecute(unused);
	}
	private InputStream downloadInGet(String url)
	{
		HTTPConnection conn = new HTTPConnection();
		return conn.doGet(url);
	}
	
	private InputStream downloadInPost(String url,List<NameValuePair> nameValuePairs)
	{
		HTTPConnection conn = new HTTPConnection();
		InputStream is = conn.doPost(url, nameValuePairs);
		conn.closePostConnection();
		
		return is;
		
	}

	private InputStream downloadInPostSingleStringEntity(String url,String entity)
	{
		HTTPConnection conn = new HTTPConnection();
		InputStream is = conn.doSingleEntityStringPost(url, entity);
		conn.closePostConnection();

		return is;

	}


	private InputStream putString(String url,String entity)
	{
		HTTPConnection conn = new HTTPConnection();
		InputStream is = conn.doPutRequest(url, entity);
		conn.closePostConnection();

		return is;

	}

	/**
	 * An exception from postFile is caught and printed, which leaves the stream null. When a
	 * response type is set, doInBackground then reports that URL through onErrorListener.
	 */
	private InputStream postFile(String url, String filename, String data)
	{
		HTTPConnection conn = new HTTPConnection();
		InputStream is = null;

		try {
			is = conn.postFile(url, filename, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		conn.closePostConnection();

		return is;

	}

	public List<NameValuePair> getPostParams()
	{
		return postParams;
	}

	


	public String getProgress_title() 
	{
		return progress_title;
	}

	public void setProgress_title(String progress_title) {
		this.progress_title = progress_title;
	}

	public String getProgress_message() 
	{
		return progress_message;
	}

	public void setProgress_message(String progress_message) 
	{
		this.progress_message = progress_message;
	}

	public void setPostParams(List<NameValuePair> nameValuePairs)
	{
		this.postParams = nameValuePairs;
	}
	
	public String getReq_mode() 
	{
		return req_mode;
	}

	public void setReq_mode(String req_mode) 
	{
		this.req_mode = req_mode;
	}

	public int getResp_type() 
	{
		return resp_type;
	}

	public void setResp_type(int resp_type) 
	{
		this.resp_type = resp_type;
	}

	public Class<?> getCls() 
	{
		return cls;
	}

	public void setCls(Class<?> cls) 
	{
		this.cls = cls;
	}
	
	public ArrayList<String> getUrls() {
		return urls;
	}

	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	public void addUrl(String url)
	{
		urls.add(url);
	}

	public OnDownloadListener getOnDownloadListener() {
		return onDownloadListener;
	}

	public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}
	
	public boolean isShowDialog() {
		return showDialog;
	}
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * The image and JSON callbacks also receive the task's tag. onErrorListener gets a message,
	 * the response type and the URL instead.
	 */
	public interface OnDownloadListener
	{
		public void onImageDownloadComplete(InputStream is,
				String url,int totimages,
				int currentimage,String tag);
		public void onJSONDwonloadListener(Object json, Class<?> cls, String tag);
		public void onErrorListener(String errorMessage, int respType, String url);
	}
	
	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

}
