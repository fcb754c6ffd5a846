/*
 * Loads the redirect extra from in into a WebView and watches navigations for URLs containing
 * js-call:. Such a URL has that prefix removed, is URL-decoded and read as JSON. The params.vcode
 * value is then passed to a gift or voucher detail screen, chosen by controller_class, and this
 * screen finishes. Load errors or no network switch to the offline body through handleExceptions,
 * and tvRetry reloads the same URL.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalWebView extends ZenteTixActivity{
	
	private WebView webView;
	/**
	 * Set from the callback key while parsing; here it is only logged.
	 */
	private String voucherViewType = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_view_layout_scrollable, R.id.web_view_layout);
		overridePendingTransition(R.anim.slide_in_left, 0);
		
		onCreateContentView();
	}
	
	@Override
	public void onCreateContentView() {
		
		tvRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateUI();
				
			}
		});
		
		webView = (WebView)findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.setWebViewClient(new WebClient());
		
		Log("REDIRECT URL: " + in.getStringExtra("redirect"));
		webView.loadUrl(in.getStringExtra("redirect"));
	}
	
	private class WebClient extends WebViewClient {
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The progress bar is hidden first, then haveNet picks the nonet or nodata message.
			dissmissDialog();
			if (!haveNet)
				handleExceptions(webView, offlineBody, pBarLayout, "nonet");
			else
				handleExceptions(webView, offlineBody, pBarLayout, "nodata");
		}
		
		@Override
		public void onPageFinished(WebView webview, String url) {
			super.onPageFinished(webview, url);
			
			Log("WEB VIEW LOADED");
			
			if (!haveNet)
				handleExceptions(webView, offlineBody, pBarLayout, "nonet");
			dissmissDialog();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			final String jsCallPrefix = "js-call:";
			Log("URL CON: " + url);
			
			if (!TextUtils.isEmpty(url)) {
				// contains and replace match anywhere in the URL, so every occurrence of the
				// prefix is removed, not just a leading one.
				if (url.contains(jsCallPrefix)) {
					webView.setVisibility(View.GONE);
					url = url.replace(jsCallPrefix, "");
					String controllerName = "";
					// If Gson parsing fails, controllerName stays empty and the voucher detail
					// screen is chosen below.
					try {
						url = URLDecoder.decode(url, "UTF-8");
						Gson parser = new Gson();
						HashMap<String, Object> json = parser.fromJson(url, HashMap.class);
						controllerName = (String) json.get("controller_class");
					}catch(Exception ex){} 
					try {
						// The decoded text is parsed again with org.json. An empty vcode means no
						// screen is started.
						String vcode = parseVcodeJSON(url);
						if (Utils.isNotEmpty(vcode)) {
							Class activityClass = null;
							// The match ignores case; null or any other controller name opens the
							// voucher detail.
							if(controllerName!=null && controllerName.compareToIgnoreCase("MIAGiftDetailController")==0){
								activityClass = Class.forName(ClassUtils.getActivityPath(GiftDetailActivity.class.getSimpleName()));
							} else {
								activityClass = Class.forName(ClassUtils.getActivityPath(VoucherDetailActivity.class.getSimpleName()));
							}
							Intent intent = new Intent(mContext, activityClass);
							intent.putExtra("vcode", vcode);
							startActivity(intent);
							finish();
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
			// false is returned on every path, so the WebView goes on to load the URL itself.
			return false;
		}
	}
	
	/**
	 * Walks the top-level keys ignoring case: callback goes into voucherViewType, and a params
	 * object is scanned for vcode, with the last match winning. For example,
	 * {"callback":"x","params":{"vcode":"A1"}} returns A1. A JSON error returns whatever vcode was
	 * found before it, or an empty string.
	 */
	private String parseVcodeJSON(String json) {
		String vcode = "";
		try {
			JSONObject jsonObj = new JSONObject(json);
			@SuppressWarnings("rawtypes")
			Iterator keys = jsonObj.keys();
			
			while (keys.hasNext()) {
				String currentKey = (String) keys.next();
				if (!TextUtils.isEmpty(currentKey)) {
					if (currentKey.equalsIgnoreCase("callback")) {
						voucherViewType = jsonObj.optString(currentKey);
						Log("VIEW TYPE: " + voucherViewType);
					} else if (currentKey.equalsIgnoreCase("params")) {
						JSONObject paramObj = jsonObj.getJSONObject(currentKey);
						@SuppressWarnings("rawtypes")
						Iterator paramKeys = paramObj.keys();
						while (paramKeys.hasNext()) {
							String key = (String) paramKeys.next();
							if (!TextUtils.isEmpty(key) && key.equalsIgnoreCase("vcode")) {
								vcode = paramObj.optString(key);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vcode;
	}
	
	
	private void updateUI() {
		showDialog();
		// Reloads the same redirect URL, so any earlier error page is replaced by a new attempt.
		if (webView != null)
			webView.loadUrl(in.getStringExtra("redirect"));
		
	}
	
	private void showDialog() {
		showPBar();
	}
	
	private void dissmissDialog() {
		dismissPBar();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	protected void onStop() {
		// The Flurry session end is reported before super.onStop runs.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}
	
}
