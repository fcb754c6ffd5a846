/*
 * Base activity that shares one content item (title, link, description, image) through a Facebook
 * feed dialog, the system share chooser or the Twitter app, and logs each completed share with
 * SocialLogger. onCreate reads the item from the launching extras and builds the image URL. The
 * three click listeners call the share methods, which all read those same fields. A session status
 * callback is attached to the active Facebook session in onStart and removed in onStop, and every
 * activity result reaches that session after any Twitter result is handled.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.exceptions.FacebookException;
import com.facebook.exceptions.FacebookOperationCanceledException;
import com.facebook.widget.FacebookWebDialog;

public abstract class SocialShareActivity extends FacebookActivity {

	public CustomButton btnFacebook;
	public CustomButton btnMsgShare;
	public CustomButton twitterMsgShare;
	public String mUniqueId;
	public String sectionId;
	public String mUrl;
	public String mTitle;
	public String mDescription;
	public String mImage;
	public String mImageUrl;
	/**
	 * Marks the result of the Twitter share so onActivityResult can tell it apart from results
	 * meant for the Facebook session.
	 */
	private static final int TWITTER_REQUEST_CODE = 125;

	/**
	 * View listener to send text and/or image
	 */

	public View.OnClickListener fbShareListener = new View.OnClickListener() {
		public void onClick(View v) {
			publishFeedDialog(v);
		}
	};

	public View.OnClickListener msgShareListener = new View.OnClickListener() {
		public void onClick(View v) {
			androidMessageShare(v);
		}
	};

	public View.OnClickListener twitterShareListener= new View.OnClickListener() {
		public void onClick(View v) {
			androidTwitterShare(v);
		}
	};

	/**
	 * Whether the button is clicked .... this disables all the share buttons to prevent double clicking or double sharing
	 */

	public boolean isBtnClicked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSavedInstanceState = savedInstanceState;
		statusCallback = new SessionStatusCallback();
		mUniqueId = in.getStringExtra("Id");
		sectionId = in.getStringExtra("sectionId");
		mUrl = in.getStringExtra("Url");
		mTitle = in.getStringExtra("Title");
		mDescription = in.getStringExtra("Description");
		mImage = in.getStringExtra("Image");
		// Image URL on the CDN, sized to the device width
		if (Utils.isNotEmpty(mImage) && mImage.length() > 0) {
			// For a device width of 720 and image "a.jpg", the URL ends in "<user id>/720x0/a.jpg"
			// after the "base_cdn" setting.
			mImageUrl = IPConstants.app_settings.get("base_cdn") + MainApplication.getResourceDescriptor().getUser_id() + "/" + widthDevice + "x0/" + mImage;
		}
	}

	@Override
	public void onCreateContentView() {
		sessionInitializer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The callback is created in onCreate, so this guard only skips the removal if no callback
		// exists; onStart attaches the same instance.
		if (statusCallback != null) {
			Session session = Session.getActiveSession();
			if (session != null) {
				Session.insideTabGroup = false;
				session.removeCallback(statusCallback);
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (statusCallback != null) {
			Session session = Session.getActiveSession();
			if (session != null) {
				Session.insideTabGroup = false;
				session.addCallback(statusCallback);
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A non-OK result (including the user backing out) shows "Error" instead of logging the
		// share.
		if (requestCode == TWITTER_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				SocialLogger.send(activity, sectionId, mUniqueId, SocialLogger.TWITTER_CHANNEL, "");
				Toast.makeText(mContext, "Twitter post sent", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "Error", Toast.LENGTH_LONG).show();
			}
		}

		// Runs for every request code, not only non-Twitter ones, before the superclass sees the
		// result.
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.insideTabGroup = false;
			session.onActivityResult(this, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.insideTabGroup = false;
			// Stores the active session in the outgoing bundle so it can be restored with the
			// activity.
			Session.saveSession(session, outState);
		}
	}

	// Activity code
	
	public void androidMessageShare(View v){
		if (v != null && !isBtnClicked) {
			isBtnClicked = true;
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			String sharedText = mTitle + "\n";
			// An empty or null link is replaced by the "app_std_app_default_url" setting, and the
			// field keeps that value for later Twitter and Facebook shares.
			if(mUrl!=null&&mUrl.length()>0){
				sharedText+=mUrl +"\n";
			}else{
				mUrl = IPConstants.app_settings.get("app_std_app_default_url");
				sharedText+=mUrl +"\n";
			}
			// The shared text is "<title>\n<link>\n<shared_by> <app_name>".
			sharedText += getString(R.string.shared_by) +" "+ getString(R.string.app_name);
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
			startActivity(Intent.createChooser(sendIntent,	getString(R.string.std_link_share_by_message)));
			// Logged once the chooser is started, not when the user actually sends.
			SocialLogger.send(activity, sectionId, mUniqueId, SocialLogger.EMAIL_CHANNEL, "");
			isBtnClicked = false;
		}
	}
	private void shareTwitter() {		
		// With title "T", description "D" and link "U" this gives "T\n D \nU"; without a link it
		// ends after "D ".
		String tweetText = mTitle + ((mDescription != null && mDescription.length() > 0) ? ( "\n " + mDescription ) : "") + " " + ((mUrl == null) ? "" : ( "\n" + mUrl ));
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// Targets the Twitter app's post screen directly, so starting it fails if that app or
			// activity is missing.
			shareIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
			shareIntent.putExtra(Intent.EXTRA_TEXT, tweetText);
			startActivityForResult(shareIntent, TWITTER_REQUEST_CODE);
		} catch (Exception e) {
			// Twitter app not available; ignored
		}
	}
	
	
	public void androidTwitterShare(View v) {
		if (v != null && !isBtnClicked) {
			isBtnClicked = true;
			shareTwitter();
			isBtnClicked = false;
		}
	}
	
	
	public void publishFeedDialog(View v) {
		if (v != null) {
			Session session = getSession();
			// Any session that is missing or not opened sends the user to the account screen
			// instead of showing the dialog.
			if (session == null || !session.isOpened() || (!session.isOpened() && !session.isClosed())) {
				// Call the login
				try {
					if (mContext != null) {
						String completePath = ClassUtils.getActivityPath("AccountActivity");
						// The account activity class is looked up by name at run time; a missing
						// class only prints the stack trace.
						Intent intent = new Intent(mContext, Class.forName(completePath));
						startActivity(intent);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				if (session != null && session.isOpened()) {
					// The feed dialog gets the title as both caption and name, plus the
					// description, image URL and link.
					Bundle params = new Bundle();
					params.putString("caption", mTitle);
					params.putString("description", mDescription);
					params.putString("picture", mImageUrl);
					params.putString("name", mTitle);
					params.putString("link", mUrl);
					if (mContext != null) {
						FacebookWebDialog.FeedDialogBuilder builder = (FacebookWebDialog.FeedDialogBuilder) new FacebookWebDialog.FeedDialogBuilder(mContext, session, params).setOnCompleteListener(new FacebookWebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values, FacebookException error) {
								if (error == null) {
									String postId = values.getString("post_id");
									// Only a result carrying a post id is logged, with that id
									// passed to the Facebook channel.
									if (postId != null) {
										 // Log to analytics
										SocialLogger.send(activity, sectionId, mUniqueId, SocialLogger.FACEBOOK_CHANNEL, postId);
									}
								} else if (error instanceof FacebookOperationCanceledException) {
									// Cancelled by the user, nothing to report
								} else {
									// Any error other than a user cancel shows a short toast;
									// nothing is logged.
									Toast.makeText(getActivity().getApplicationContext(), getString(R.string.facebook_share_error), Toast.LENGTH_SHORT).show();
								}
							}
						});
						FacebookWebDialog dialog = builder.build();
						dialog.show();
					}
				}
			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onSessionStateChange(SessionState state, Exception exception) {
		if (statusCallback != null) {
			// Passes state changes to the status callback, whose call method does nothing.
			statusCallback.call(getSession(), state, exception);
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
		}
	}

}
