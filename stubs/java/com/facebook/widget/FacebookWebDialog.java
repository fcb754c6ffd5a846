// Stand-in for the Facebook SDK 3.x build's com.facebook.widget.FacebookWebDialog (sign-in/share
// service, not rebuilt): the feed dialog shows what would be posted; there is no web page to post
// from, so closing it reports a cancel to the OnCompleteListener.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.exceptions.FacebookException;
import com.facebook.exceptions.FacebookOperationCanceledException;

public class FacebookWebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private OnCompleteListener onCompleteListener;
	private boolean completed;

	FacebookWebDialog(Context context, String action, Bundle params, OnCompleteListener listener) {
		super(context);
		onCompleteListener = listener;
		setTitle(action);
		TextView text = new TextView(context);
		text.setText(params == null ? "" : params.getString("name") + "\n" + params.getString("link"));
		// Unlike the SDK's web dialog, which loads the feed page and can report the posted values,
		// this stub shows only the name and link as text, so onComplete only ever receives a
		// cancel error, sent when the dialog is dismissed.
		setContentView(text);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				sendResult(null, new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
	}

	private void sendResult(Bundle values, FacebookException error) {
		if (!completed && onCompleteListener != null) {
			completed = true;
			onCompleteListener.onComplete(values, error);
		}
	}

	public static class BuilderBase<CONCRETE extends BuilderBase<?>> {
		private final Context context;
		private final String action;
		private final Bundle params;
		private OnCompleteListener listener;

		protected BuilderBase(Context context, Session session, String action, Bundle params) {
			if (session == null || !session.isOpened()) {
				throw new FacebookException("Attempted to use a Session that was not open.");
			}
			this.context = context;
			this.action = action;
			this.params = params;
		}

		@SuppressWarnings("unchecked")
		public CONCRETE setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (CONCRETE) this;
		}

		public FacebookWebDialog build() {
			return new FacebookWebDialog(context, action, params, listener);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, "feed", params);
		}
	}
}
