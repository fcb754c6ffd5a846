// Stand-in for the com.mkh.customdialogs library's CustomProgressDialog (no artifact is served): a
// ProgressDialog that also takes its message as a string resource.
package com.mkh.customdialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setMessage(int messageId) {
		setMessage(getContext().getText(messageId));
	}
}
