/*
 * Holds the service addresses and timeouts for network requests and declares the steps an
 * asynchronous request implements: querying, showing and dismissing a progress dialog, setting up
 * the request, and passing parsed rows on as a list of string maps.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.view.View;

import com.mkh.customdialogs.CustomProgressDialog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IAsyncTask {
	
	public static final String BASEURL = "http://api.mobilesuite.example/v2/";
	
	public static final String BASEURL_HTTPS = "https://api.mobilesuite.example/v2/";
	
	/**
	 * The root without the "v2/" path that BASEURL and BASEURL_HTTPS add; IApis builds its auth
	 * and form endpoints on it.
	 */
	public static final String BASEURI = "https://api.mobilesuite.example/";
	
	public static final int CONNECTION_TIMEOUT = 10000;
	
	public static final int WAIT_RESPONSE_TIMEOUT = 10000;
	
	public static final String APP_UNIQUEID = "userid";
	
	public abstract String queryRESTurl(Activity activity, String nameSpace, View pBar, View noNet);
	
	public abstract CustomProgressDialog showProgressDialog(CustomProgressDialog proggy);
	
	public abstract void dismissProgressDialog(CustomProgressDialog proggy);
	
	public abstract void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> table);
	
	public abstract String setupRequest();
	
}
