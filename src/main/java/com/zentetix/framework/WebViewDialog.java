/*
 * Shows a web page inside a title-less dialog, with a close control in the top-right corner and a
 * centered spinner over the page. Every constructor runs init, which builds the whole view tree
 * once per instance. setUrl only stores the address, and show loads it into the WebView right
 * before displaying, so the URL must be set before each show. The private WebViewClient toggles
 * the spinner for each page load, and destroy releases the WebView when the caller is finished.
 */
package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class WebViewDialog extends Dialog {
	private String url="";
	private WebView webview;
	private ProgressBar progressDialog;
	public WebViewDialog(Context context) {
		super(context);
		init();
	}

	public WebViewDialog(Context context, int theme) {
		super(context,theme);
		init();
	}

	public WebViewDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener); 
		init();
	}
	
	private void init(){
		// Must run before setContentView below, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		AwesomeTextView closeView=new AwesomeTextView(getContext());
		// The id lets the WebView's BELOW rule refer to this view, so it has to be set before that
		// rule is built.
		closeView.setId(95692);
		closeView.setIcon("f00d");
		closeView.setIconColor(Color.BLACK);
		closeView.setIconSize(40);
		
		
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		// Converts 50 dp into pixels for the square close button; on a screen with density 2.0
		// this gives 100 px.
		int closeViewSize=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getApplicationContext().getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams layoutParamsCloseView=new LayoutParams(closeViewSize,closeViewSize);
		layoutParamsCloseView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParamsCloseView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		closeView.setLayoutParams(layoutParamsCloseView);
		
		webview=new WebView(getContext());
		RelativeLayout.LayoutParams layoutParamsWebView=new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		// The WebView fills the rest of the wrapper under the close button; BELOW resolves only
		// because both views are children of the same RelativeLayout.
		layoutParamsWebView.addRule(RelativeLayout.BELOW, closeView.getId());
		webview.setLayoutParams(layoutParamsWebView);
		webview.setWebChromeClient(new WebChromeClient());
		
		webview.setWebViewClient(new CustomWebViewClient());
		
		RelativeLayout wrapper=new RelativeLayout(getContext());
		ViewGroup.LayoutParams layoutParamsWrapper=new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		wrapper.setLayoutParams(layoutParamsWrapper);
		wrapper.addView(closeView);
		wrapper.addView(webview);
		wrapper.setBackgroundColor(Color.WHITE);
		setContentView(wrapper);
		
		progressDialog=new ProgressBar(getContext());
		progressDialog.setIndeterminate(true);
		LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressDialog.setLayoutParams(layoutParams);
		// Added last so the spinner is drawn above the WebView; it stays visible until the first
		// onPageFinished hides it.
		wrapper.addView(progressDialog);
	}
	
	@Override
	public void show() {
		// Loading happens before super.show, so a URL changed after showing takes effect only on
		// the next call to show.
		webview.loadUrl(url);
		super.show();
	}
	
	public void setUrl(String url){
		this.url=url;
	}
	
	private class CustomWebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The spinner is shown again for every page load, including link clicks inside the
			// dialog.
			progressDialog.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		
	}
	
	public void destroy(){
		// Any failure while tearing down the WebView is swallowed, and the dialog's WebView cannot
		// be used after this call.
		try {
			webview.freeMemory();
			webview.destroy();
		} catch (Exception e) {}
		
	}
	
	
}
