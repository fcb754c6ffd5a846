/*
 * Shows the page named by the "terms_url" intent extra in a WebView with JavaScript enabled. The
 * inner WebClient dismisses any progress dialog and passes failures to handleExceptions, using
 * "nodata" when haveNet is true and "nonet" otherwise. The retry view reloads the page through
 * updateUI, which also shows a progress dialog; the first load in onCreateContentView shows none.
 * onStart and onStop start and end the Flurry session.
 */
package com.zentetix.framework;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.mkh.customdialogs.CustomProgressDialog;

public class TermsAndConditionActivity extends ZenteTixActivity
{
	private WebView mWebView;
	private CustomProgressDialog mProgressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout, R.id.web_view_layout);
		onCreateContentView();
	}

	private void updateUI()
	{
		onPreExecute();
		if(mWebView != null)
		{
			mWebView.loadUrl(getIntent().getStringExtra("terms_url"));
		}
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreateContentView()
	{
		tvRetry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateUI();
			}
		});
		mWebView = (WebView)findViewById(R.id.web_view);
		WebSettings webSettings = mWebView.getSettings();
		// this will enable the javascript.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebView.setWebViewClient(new WebClient());

		mWebView.loadUrl(getIntent().getStringExtra("terms_url"));
	}

	private void onPreExecute()
	{
		// A new dialog is built on each retry, and dissmissDialog clears the field.
		mProgressDialog = new CustomProgressDialog(mContext, R.style.Theme_Transparent);
		mProgressDialog.setTitle(MainApplication.getResourceDescriptor().getApp_name());
		mProgressDialog.setMessage(R.string.std_loading_text);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setProgress(0);
		mProgressDialog.show();
	}

	private void dissmissDialog()
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			// Clearing the field means a later error or finish callback does nothing instead of
			// dismissing the dialog a second time.
			mProgressDialog = null;
		}
	}

	private class WebClient extends WebViewClient
	{

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			dissmissDialog();
			if(TermsAndConditionActivity.this.haveNet)
			{
				handleExceptions(mWebView, offlineBody, pBarLayout, "nodata");
			}
			else
			{
				handleExceptions(mWebView, offlineBody, pBarLayout, "nonet");
			}
		}

		@Override
		public void onPageFinished(WebView webview, String url)
		{
			super.onPageFinished(webview, url);

			Log("WEB VIEW LOADED");
			// A page can still finish while offline, so the no-network view is shown over it here.
			if(!TermsAndConditionActivity.this.haveNet)
			{
				handleExceptions(mWebView, offlineBody, pBarLayout, "nonet");
			}
			dissmissDialog();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log("URL CON: " + url);
			// Returning false lets the WebView load every link itself rather than passing it to
			// another app.
			return false;
		}
	}

	@Override
	protected void onStop()
	{
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Utils.registerFlurryAgent(this);
	}
}
