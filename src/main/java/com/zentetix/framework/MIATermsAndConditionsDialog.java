/*
 * Shows a title-less dialog with a web view for terms and conditions, plus Accept and Close
 * buttons. The caller sets the page address with setUrl and a listener with setOnStateListener
 * before show, which opens the dialog and then loads the address. Each button reports to the
 * listener and then dismisses the dialog.
 */
package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.Button;

public class MIATermsAndConditionsDialog extends Dialog
{
	private String url;
	private MIAWebView miaWebView;
	private OnStateListener onStateListener;
	private Button accept;
	private Button close;
	public MIATermsAndConditionsDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) 
	{
		super(context, cancelable, cancelListener);
		init();
	}

	public MIATermsAndConditionsDialog(Context context, int theme) 
	{
		super(context, theme);
		init();
	}

	public MIATermsAndConditionsDialog(Context context)
	{
		super(context);
		
		init();
	}
	private void init() 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terms_and_conditions_layout);
		
		accept = (Button) findViewById(R.id.accept);
		close = (Button) findViewById(R.id.close);
		miaWebView = (MIAWebView) findViewById(R.id.miawebview);
		// A plain WebViewClient replaces MIAWebView's own client, so link taps load inside this
		// dialog instead of starting another app.
		miaWebView.setWebViewClient(new WebViewClient());
		accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// The listener must be set before either button is pressed; it is called with no
				// null check, before the dialog is dismissed.
				onStateListener.onAccept();
				dismiss();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				onStateListener.onClose();
				dismiss();
			}
		});
	}
	
	@Override
	public void show() 
	{
		super.show();
		// The address is loaded on every show, so a URL changed between showings takes effect the
		// next time the dialog opens.
		miaWebView.loadUrl(url);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public OnStateListener getOnStateListener() {
		return onStateListener;
	}

	public void setOnStateListener(OnStateListener onStateListener) {
		this.onStateListener = onStateListener;
	}

	public interface OnStateListener
	{
		public void onClose();
		public void onAccept();
	}
	
}
