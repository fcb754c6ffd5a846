/*
 * A WebView set up with JavaScript, plugins and a client that starts an ACTION_VIEW intent for
 * each link tap instead of loading it here. Every constructor runs init, so views inflated from
 * layouts and views built in code are configured the same way. A caller that sets its own
 * WebViewClient afterwards replaces this link handling.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MIAWebView extends WebView 
{

	public MIAWebView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}
	public MIAWebView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}
	public MIAWebView(Context context) 
	{
		super(context);
		init();
	}
	
	private void init()
	{
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new CustomWebViewClient());
		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
	}
	
	public class CustomWebViewClient extends WebViewClient
	{
		// Links are opened in the external browser instead of this view
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getContext().startActivity(browserIntent);
			// Returning true tells the WebView the navigation is handled, so this view keeps
			// showing its current page.
			return true;
		}
	}
}
