/*
 * Builds the abuse-report dialog in code: a reason field over two buttons of equal width. Neither
 * button closes the dialog itself. Each one calls the listener with the dialog, and Send also
 * passes the current text and the tag set beforehand. With no listener set, both taps do nothing.
 */
package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Asks the reason of an abuse report: a text field with Send and Close. Send hands the text and
 * the tag (the reported comment) to the listener, Close tells it to close; the listener dismisses.
 */
public class ReportAbuseDialog extends Dialog {

	public interface OnReportAbuseListener {
		void onReportListener(String message, Object tag, Dialog dialog);

		void onCloseListener(Dialog dialog);
	}

	/**
	 * Opaque to the dialog: set by setTag and passed back unchanged on Send.
	 */
	private Object tag;
	/**
	 * While null, neither button does anything and the dialog stays open.
	 */
	private OnReportAbuseListener listener;

	public ReportAbuseDialog(Context context) {
		super(context);
		setTitle(R.string.report_abuse_title);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = Utils.pxToDP(10, context);
		root.setPadding(pad, pad, pad, pad);
		final EditText reason = new EditText(context);
		// The id R.id.message is given to the field.
		reason.setId(R.id.message);
		reason.setHint(R.string.report_abuse_hint);
		root.addView(reason);
		LinearLayout buttons = new LinearLayout(context);
		Button send = new Button(context), close = new Button(context);
		send.setText(R.string.report_abuse_send);
		close.setText(R.string.report_abuse_close);
		// Zero width with weight 1 on each button splits the row in equal halves.
		buttons.addView(send, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(close, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at tap time and not checked here, so it may be empty.
				if (listener != null) listener.onReportListener(reason.getText().toString(), tag, ReportAbuseDialog.this);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onCloseListener(ReportAbuseDialog.this);
			}
		});
		setContentView(root);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setOnReportAbuseListener(OnReportAbuseListener listener) {
		this.listener = listener;
	}
}
