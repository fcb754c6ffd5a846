/*
 * Shows the comment list for one piece of content, lets the signed-in user post comments and
 * replies, delete comments and report abuse, and pages through older comments. Each request goes
 * through an HttpBackgroundThread with this activity as listener, except the abuse report, which
 * has its own listener. Responses come back to onJSONDwonloadListener, which picks a branch from
 * the response class and the request tag. The shared UserCommentWrapper holds the loaded comments
 * and the reply fields hold the target of a pending reply. loadSettings must run before onCreate
 * colours the views, because it fills the colour fields they read.
 */
package com.zentetix.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify.IconValue;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Intent extra keys. Other screens, and showAllMessage, use them to open this activity for a
 * content item or a single thread.
 */
public class UserCommentsActivity extends ZenteTixActivity implements HttpBackgroundThread.OnDownloadListener {
	public static String CONTENT_ID = "content_id";
	public static String SECTION_ID = "section_id";
	public static String API_URL = "api_url";
	public static String THREAD_ID = "threadid";
	public static String THREAD_NAME = "threadname";
	public static String SHOW_KEYBOARD = "show_keyboard";
	private String content_id;
	private String section_id;
	private String api_url;
	private TextView label_reply;
	private LinearLayout replyLabelWrapper;
	private ListView comments_list;
	private int selected_location_color;
	private int not_selected_location_color;
	private UserCommentsListAdapter commentsAdapter;
	private ImageView send_comment;

	/**
	 * Accumulated comments. A "load" response appends into it; any other comment-list response
	 * replaces the whole object.
	 */
	private  UserCommentWrapper comments = new UserCommentWrapper();
	private LinearLayout reload_button;
	private TextView reload_text;
	private int reload_header_color;
	private int header_text_color;
	private int comment_text_box_color;
	private int comment_bar_color;
	private LinearLayout header;
	private TextView label_reload;
	private ImageView reload_icon;
	private ImageView location_button;
	private RelativeLayout comment_wrapper;
	private EmojiconEditText comment;
	private StyleModel post_button_style;

	/**
	 * Reused for every list, post, reply and delete request, so it always refers to the most
	 * recently started one.
	 */
	private HttpBackgroundThread httpBackgroundThread;
	private HttpBackgroundThread httpBackgroundThreadGetRecipient;
	private UserActionDialog userActionDialog;
	/**
	 * Empty when showing all comments; holds a thread id when opened for one thread. Sends then go
	 * through launchReply instead of a new top-level post.
	 */
	private String threadId = "";
	/**
	 * Reply state set by the Reply action and cleared by tapping the reply label or by a
	 * successful reply. replty_to holds the unique id of the comment being answered.
	 */
	private boolean reply_mode = false;
	private String comment_thread_id = "";
	private String replty_to = "";
	private TextView errorView;
	private String title_name = "";
	private String show_keyboard;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing settings are only reported through a printed stack trace; execution continues.
		if (IPConstants.app_settings == null) {
			try {
				throw new Exception(
						" appSettings is null after getAllSettings!!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Extras are read with the documented keys first. When those are empty, the plain "id" and
		// "section" keys are tried.
		content_id = getIntent().getExtras().getString(CONTENT_ID);
		section_id = getIntent().getExtras().getString(SECTION_ID);
		threadId = getIntent().getExtras().getString(THREAD_ID);
		if(threadId==null || threadId.length()==0)
			threadId = getIntent().getExtras().getString("id");

		if(section_id==null || section_id.length()==0)
			section_id = getIntent().getExtras().getString("section");
		

		// Normalised to "" so that later length checks on threadId, in the send handler and
		// launchReply, do not need a null test.
		if(threadId == null){
			threadId  ="";
		}
		title_name =	getIntent().getExtras().getString(THREAD_NAME);
		show_keyboard = getIntent().getExtras().getString(SHOW_KEYBOARD);
		// init runs before setContentView and after title_name is read, since it uses the title
		// for the navigation bar.
		init();
		setContentView(R.layout.usr_comments_layout, R.id.usr_container);
		loadSettings();
		errorView = (TextView) findViewById(R.id.errorView);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.usr_container);
		// The comments background falls back to the general main_bg image when the
		// comments-specific one is not found.
		BitmapDrawable containerBg = (BitmapDrawable) BitmapLoader.getImage(
				IPConstants.app_settings
						.get("app_std_comments_bg"), getActivity());
		if (containerBg == null) {
			// load default main_bg
			containerBg = (BitmapDrawable) BitmapLoader.getImage(
					IPConstants.app_settings.get("main_bg"),
					getActivity());
		}
		container.setBackgroundDrawable(containerBg);

		reload_icon = (ImageView) findViewById(R.id.icon);
		location_button = (ImageView) findViewById(R.id.location_button);
		not_selected_location_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_comments_comment_bar_location_icon_color"));
		selected_location_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_comments_comment_bar_location_icon_color_on"));
		
		// The button's tag holds a Boolean that mirrors the stored location setting. The click
		// handler reads this tag, not the setting, to decide the new state.
		if(SettingsManager.getInstance().is_comment_location_active()){
			location_button.setImageDrawable(new IconDrawable(mContext,
					IconValue.fa_crosshairs).color(selected_location_color));
			location_button.setTag(true);
		}
		else{
			location_button.setImageDrawable(new IconDrawable(mContext,
					IconValue.fa_crosshairs).color(not_selected_location_color));
			location_button.setTag(false);
		}
		
		
		location_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean location_status;
				// Flips the tagged state: true becomes false and false becomes true.
				if(((Boolean)(v.getTag())))
					location_status = false;
				else
					location_status= true;
				
				if(location_status){
					location_button.setImageDrawable(new IconDrawable(mContext,
							IconValue.fa_crosshairs).color(selected_location_color));
					location_button.setTag(true);
					//if first time
					if(SettingsManager.getInstance().is_comment_location_first_time()){
						Toast.makeText(mContext, R.string.user_comments_location_on, Toast.LENGTH_SHORT).show();
					}
				}
				
				else{
					location_button.setImageDrawable(new IconDrawable(mContext,
							IconValue.fa_crosshairs).color(not_selected_location_color));
					location_button.setTag(false);
					//if first time
					if(SettingsManager.getInstance().is_comment_location_first_time()){
						Toast.makeText(mContext, R.string.user_comments_location_off, Toast.LENGTH_SHORT).show();
						SettingsManager.getInstance().set_comment_location_first_time(false);
					}
				}
				// Persisted here, then read by launchReply and launchPostCommentsRequest to send
				// show_position as "1" or "0".
				SettingsManager.getInstance().set_comment_location_active(location_status);
				
			}

			
		});
		reload_text = (TextView) findViewById(R.id.reload_text);
		reload_button = (LinearLayout) findViewById(R.id.reaload_button);
		header = (LinearLayout) findViewById(R.id.header);
		label_reload = (TextView) findViewById(R.id.label);
		reload_icon.setImageDrawable(new IconDrawable(mContext,
				IconValue.fa_repeat));
		// These colour fields were filled by loadSettings, called above; without it they would
		// still be 0.
		reload_button.setBackgroundColor(reload_header_color);
		reload_text.setTextColor(header_text_color);
		label_reload.setTextColor(header_text_color);
		header.setBackgroundColor(reload_header_color);
		// replyLabelWrapper
		replyLabelWrapper = (LinearLayout) findViewById(R.id.replyLabelWrapper);
		label_reply = (TextView) replyLabelWrapper
				.findViewById(R.id.replyLabel);
		int label_reply_color = ColorParser.parseColor(IPConstants.app_settings
				.get("app_std_comments_replyto_bgcolor"));
		label_reply.setBackgroundColor(label_reply_color);

		comment_wrapper = (RelativeLayout) findViewById(R.id.actionsWrapper);
		comment_wrapper.setBackgroundColor(comment_bar_color);

		// init comment action dialog
		userActionDialog = new UserActionDialog(mContext);
		userActionDialog
				.setOnUserActionListener(new UserActionDialog.OnUserActionListener() {

					@Override
					public void onActionPressed(int action,
							final UserCommentWrapper.UserCommentModel comment,
							final UserActionDialog dialog) {
						// Each action branch dismisses the action dialog itself. Reply and Show
						// all dismiss it after their work, and Report abuse and Delete dismiss it
						// first.
						switch (action) {
						case UserActionDialog.ACTION_REPLY:
							reply_mode = true;
							// Records the target of the reply: its thread and unique id feed
							// launchReply's thread_id and replyto parameters.
							comment_thread_id = comment.getThread_id();
							replty_to = comment.getUniqueid();
							replyLabelWrapper.setVisibility(View.VISIBLE);
							String username = comment.getName();
							// When the comment carries no name, the label text is filled later
							// from the "recipient" response in onJSONDwonloadListener.
							if(username==null || username.length()==0){
								//launch user_recipient
								launchGetRecipient(MainApplication.getResourceDescriptor().getUser_id(),section_id,"0",content_id,SessionProvider.sessionManager(mContext).get(
										UserData.KEY_TOKEN), replty_to);
							}
							else
								label_reply.setText("@" + comment.getName());

							// Tapping the label cancels the reply. Clearing all three fields makes
							// the next send go back to the non-reply path.
							label_reply
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											comment_thread_id = "";
											replty_to = "";
											reply_mode = false;
											replyLabelWrapper
													.setVisibility(View.GONE);

										}
									});
							dialog.dismiss();
							return;
						case UserActionDialog.ACTION_SHOW_ALL:
							showAllMessage(comment);
							dialog.dismiss();
							return;
						case UserActionDialog.ACTION_REPORT_ABUSE:
							dialog.dismiss();
							String token = SessionProvider
									.sessionManager(mContext).get(
											UserData.KEY_TOKEN);
							// Reporting needs a session token. Without one the login screen is
							// opened, but only if the UI service is bound; otherwise nothing
							// happens.
							if (token != null && token.length() > 0) {
								ReportAbuseDialog reportDialog = new ReportAbuseDialog(
										mContext);
								reportDialog.setTag(comment);
								reportDialog
										.setOnReportAbuseListener(new ReportAbuseDialog.OnReportAbuseListener() {

											@Override
											public void onReportListener(
													String message,
													Object tag, Dialog dialog) {
												dialog.dismiss();
												// Only a comment model tag is reported. The dialog's
												// tag was set to the comment above, so this holds
												// unless something else changes it.
												if (tag instanceof UserCommentWrapper.UserCommentModel) {
													postReportAbuse(
															tag,
															message);

												}

											}

											@Override
											public void onCloseListener(
													Dialog dialog) {
												dialog.dismiss();

											}

										});
								reportDialog.show();
							} else if (uiServiceBounded) {
								// launch login activity
								uiservice.launchLoginActivity(false);

							}
							return;
						case UserActionDialog.ACTION_DELETE:
							dialog.dismiss();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Deletion is confirmed first. Only the positive button sends
									// the request.
									AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
											mContext);
									confirmDialog.setTitle(getString(R.string.std_confirm));
									confirmDialog.setMessage(getString(R.string.user_message_delete));
									confirmDialog.setPositiveButton(getString(R.string.user_confirm_delete), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											String url = UrlsFactory.getPostUserComments();
											ArrayList<String> urls = new ArrayList<String>();
											urls.add(url);
											
											List<NameValuePair> params = new ArrayList<NameValuePair>();
											BasicNameValuePair token = new BasicNameValuePair("token", SessionProvider
													.sessionManager(mContext).get(UserData.KEY_TOKEN));
											BasicNameValuePair userid = new BasicNameValuePair("userid", MainApplication.getResourceDescriptor().getUser_id());
											BasicNameValuePair uniqueid = new BasicNameValuePair("uniqid", comment.getUniqueid());
											// The "delete" task goes to the same endpoint as
											// posts. The "delete" tag tells onJSONDwonloadListener
											// to reload the list after a successful response.
											BasicNameValuePair task = new BasicNameValuePair("task", "delete");
											params.add(uniqueid);
											params.add(userid);
											params.add(token);
											params.add(task);
											httpBackgroundThread = new HttpBackgroundThread(UserCommentsActivity.this, urls,	UserCommentsActivity.this);
											httpBackgroundThread.setReq_mode("POST");
											httpBackgroundThread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
											httpBackgroundThread.setCls(UserCommentWrapper.UserCommentModel.class);
											httpBackgroundThread.setPostParams(params);
											httpBackgroundThread.setShowDialog(true);
											httpBackgroundThread.setTag("delete");
											httpBackgroundThread.run();
											dialog.dismiss();
										}
									});
									confirmDialog.setNegativeButton(getString(R.string.user_confirm_close), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									confirmDialog.show();
						
						}});

							break;
						}

					}

				}

				);

		// Used by the post and reply builders for the lat and lng parameters.
		gps = new GPSTracker(this);
		comments_list = (ListView) findViewById(R.id.comments_list);
		commentsAdapter = new UserCommentsListAdapter(mContext, null);
		comments_list.setAdapter(commentsAdapter);
		commentsAdapter
				.setOnCommentsAdapterListener(new UserCommentsListAdapter.OnCommentsAdapterListener() {

					@Override
					public void onShowAllClickListener(
							com.zentetix.framework.UserCommentWrapper.UserCommentModel reply) {
						showAllMessage(reply);

					}

					@Override
					public void onCommentClickListener(
							com.zentetix.framework.UserCommentWrapper.UserCommentModel comment) {
						// The Reply option is enabled from the settings of the most recently
						// loaded comments.
						userActionDialog.setComment(comment);
						userActionDialog.setCanReply(comments.getSettings().isEnable_replies());
						userActionDialog.show();

					}

				}
				);

		String user_token = SessionProvider.sessionManager(mContext)
				.get(UserData.KEY_TOKEN);
		
		// A caller-supplied URL, such as a thread's replies URL from showAllMessage, takes
		// priority. Otherwise the default comments URL for this user, section and content is built
		// with instance "0".
		try{
			api_url =getIntent().getExtras().getString(API_URL);		
		}
		catch(Exception exc){}
		if(api_url==null || api_url.length()==0){
			api_url = UrlsFactory
					.getUserComments(MainApplication.getResourceDescriptor().getUser_id(),
							section_id, "0", content_id, user_token,"");
		}
		// Scopes the list to one thread. With threadId "42" the URL gains "&thread_id=42". api_url
		// keeps this suffix, so every later reload stays scoped to that thread.
		if(threadId!=null && threadId.length()>0){
			api_url +="&thread_id=" + threadId;
		}
		// The try always throws, so the catch block always runs. It prints a stack trace and then
		// starts the first "load" request.
		try{
			throw new Exception("Api url in intent is null");
		}
		catch(Exception exc){
			exc.printStackTrace();
			ArrayList<String> urls = new ArrayList<String>();
			urls.add(api_url);
			getComments(urls,"load");// load comments
		}

		
		// Unlike the box colour, the comment text colour is read here directly and kept only as a
		// local.
		int comment_text_color = ColorParser.parseColor(IPConstants.app_settings
				.get("app_std_comments_comment_bar_text_color"));
		comment = (EmojiconEditText) findViewById(R.id.message);
		comment.setBackgroundColor(comment_text_box_color);
		comment.setTextColor(comment_text_color);
		send_comment = (ImageView) findViewById(R.id.send_comment);
		send_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Briefly shows the selected colour as tap feedback. After 200 ms the normal
				// colour is restored.
				send_comment.setImageDrawable(new IconDrawable(mContext,
						IconValue.fa_paper_plane).color(ColorParser
						.parseColor(post_button_style
								.getSelected_first_bgcolor())));
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						send_comment.setImageDrawable(new IconDrawable(
								mContext, IconValue.fa_paper_plane)
								.color(ColorParser.parseColor(post_button_style
										.getFirstBgcolor())));

					}
				}, 200);
				String token = SessionProvider.sessionManager(
						mContext).get(UserData.KEY_TOKEN);
				// Sending needs a token. Without one the login screen opens when the UI service is
				// bound, and the typed text is kept.
				if (token == null || token.length() == 0) {
					// launch activity for login
					if (uiServiceBounded)
						uiservice.launchLoginActivity(false);
				} else {
					
					// Routing: in a thread view with no reply pending, the text answers the thread
					// with replyto "0". With a reply pending it answers replty_to. Otherwise a new
					// top-level comment with thread_id "0" is posted.
					if(threadId.length()>0 && !reply_mode){
						launchReply("0");
					}
					else if (reply_mode) {
						launchReply(replty_to);
					}

					else
						launchPostCommentsRequest();
				}

			}
		});
		send_comment.setImageDrawable(new IconDrawable(mContext,
				IconValue.fa_paper_plane).color(ColorParser.parseColor(post_button_style
				.getFirstBgcolor())));

		reload_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation loadAnimation = AnimationUtils.loadAnimation(
						mContext, R.anim.loader_rotation);
				reload_icon.setAnimation(loadAnimation);
				reload_icon.startAnimation(loadAnimation);
				// The "next" URL from the last page is requested with the session token appended
				// when one exists. The "load" tag makes the response append to the loaded comments
				// rather than replace them.
				if (comments != null && comments.getNext() != null) {
					ArrayList<String> urls = new ArrayList<String>();
					String user_session = SessionProvider
							.sessionManager(mContext).get(UserData.KEY_TOKEN);
					String url = comments.getNext();
					if (user_session != null && user_session.length() > 0) {
						url += "&token=" + user_session;

					}
					urls.add(url);
					httpBackgroundThread = new HttpBackgroundThread(
							UserCommentsActivity.this, urls,
							UserCommentsActivity.this);
					httpBackgroundThread.setReq_mode("GET");
					httpBackgroundThread
							.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
					httpBackgroundThread.setCls(UserCommentWrapper.class);
					httpBackgroundThread.setShowDialog(false);
					httpBackgroundThread.setTag("load");
					httpBackgroundThread.run();
				} else {
					try {
						throw new Exception(
								" LoadMoreCommentsView visible but next value is null");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		showKeyboardIfNeeded();
	}
	/**
	 * Looks up the display name for a comment author whose name is empty. A still-running earlier
	 * lookup is cancelled first, so only the latest answer should update the reply label. The
	 * response is parsed as a HashMap and tagged "recipient".
	 */
	private void launchGetRecipient(String userid,String section,String instance,String contentid,String token,String uniqueid ){
		if(httpBackgroundThreadGetRecipient!=null){
			if(!httpBackgroundThreadGetRecipient.isCancelled())
				httpBackgroundThreadGetRecipient.cancel(true);
		}
		String url = UrlsFactory.getUserRecipient(userid, token, section, contentid, uniqueid);
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(url);
		httpBackgroundThreadGetRecipient= new HttpBackgroundThread(this, urls, this);
		httpBackgroundThreadGetRecipient.setCls(HashMap.class);
		httpBackgroundThreadGetRecipient.setReq_mode("GET");
		httpBackgroundThreadGetRecipient
				.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
		httpBackgroundThreadGetRecipient.setTag("recipient");
		httpBackgroundThreadGetRecipient.setShowDialog(true);
		httpBackgroundThreadGetRecipient.run();
		
		
		
	}
	/**
	 * Sends an abuse report for the comment held in tag, with the user's text. It uses its own
	 * listener, so the response only shows a dialog and never touches the comment list. It also
	 * replaces the shared httpBackgroundThread field.
	 */
	private void postReportAbuse(Object tag, final String text) {
			UserCommentWrapper.UserCommentModel comment_to_report = (UserCommentWrapper.UserCommentModel) tag;
			String url = UrlsFactory.getPostUserComments();
			ArrayList<String> urls = new ArrayList<String>();
			urls.add(url);
			httpBackgroundThread = new HttpBackgroundThread(
					activity, urls, new HttpBackgroundThread.OnDownloadListener() {

						@Override
						public void onJSONDwonloadListener(Object json, Class<?> cls, String tag) {
							if (json instanceof UserCommentWrapper.UserCommentModel) {
								UserCommentWrapper.UserCommentModel response = (UserCommentWrapper.UserCommentModel) json;
								// A response whose error has a non-empty message counts as failed.
								// Any other comment model response counts as a sent report.
								if (response.getError() != null
										&& response.getError().getMessage() != null
										&& response.getError().getMessage().length() != 0) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											AlertDialog.Builder dialog = new AlertDialog.Builder(
													mContext);
											dialog.setMessage(R.string.std_report_abuse_sent_error_message);
											dialog.setPositiveButton(
													getString(R.string.ok),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();

														}
													});
											dialog.show();

										}
									});
								} else {
									// OK report sent
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											AlertDialog.Builder dialog = new AlertDialog.Builder(
													mContext);
											dialog.setMessage(R.string.std_report_abuse_sent_message);
											dialog.setPositiveButton(
													getString(R.string.ok),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();

														}
													});
											dialog.show();

										}
									});

								}

							}
							
							
						}
						
						@Override
						public void onImageDownloadComplete(
								InputStream is, String url,
								int array_size, int actual_pos,String tag) {

						}

						@Override
						public void onErrorListener(final String message,int dateType, String url) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										AlertDialog.Builder dialog = new AlertDialog.Builder(
												mContext);
										dialog.setMessage(message);
										dialog.setPositiveButton(
												getString(R.string.ok),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();

													}
												});
										dialog.show();

									}
								});
							
						}
					});
			httpBackgroundThread.setReq_mode("POST");
			httpBackgroundThread
					.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
			httpBackgroundThread.setCls(UserCommentWrapper.UserCommentModel.class);
			httpBackgroundThread.setShowDialog(true);
			String userToken = SessionProvider
					.sessionManager(mContext).get(UserData.KEY_TOKEN);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair contentid = new BasicNameValuePair(
					"contentid", content_id);
			BasicNameValuePair instance = new BasicNameValuePair("instance",
					"0");
			BasicNameValuePair section = new BasicNameValuePair("section",
					section_id);
			// The reported comment is identified by replyto, its unique id, together with its
			// thread id.
			BasicNameValuePair replyto = new BasicNameValuePair("replyto",
					comment_to_report.getUniqueid());
			BasicNameValuePair task = new BasicNameValuePair("task",
					"report_abuse");
			BasicNameValuePair thread_id = new BasicNameValuePair(
					"thread_id", comment_to_report.getThread_id());
			BasicNameValuePair token = new BasicNameValuePair("token",
					userToken);
			BasicNameValuePair userid = new BasicNameValuePair("userid",
					MainApplication.getResourceDescriptor().getUser_id());
			BasicNameValuePair message = new BasicNameValuePair("text", text);
			params.add(contentid);
			params.add(instance);
			params.add(section);
			params.add(replyto);
			params.add(task);
			params.add(thread_id);
			params.add(token);
			params.add(userid);
			params.add(message);
			httpBackgroundThread.setPostParams(params);
			httpBackgroundThread.run();

		}

	

	/**
	 * Opens a new instance of this activity for one thread. It uses the replies URL as API_URL,
	 * the last reply's thread id as THREAD_ID and the comment text as the title. The comment must
	 * have replies with a last reply, or the calls here fail.
	 */
	private void showAllMessage(UserCommentWrapper.UserCommentModel reply) {
		String text = reply.getText();
		String thread_id = reply.getReplies().getLast_reply().getThread_id();
		Intent showIntent = new Intent(UserCommentsActivity.this,
				UserCommentsActivity.class);
		showIntent.putExtra(CONTENT_ID, content_id);
		showIntent.putExtra(SECTION_ID, section_id);
		showIntent.putExtra(API_URL, reply.getReplies().getUrl());
		showIntent.putExtra(THREAD_ID, thread_id);
		showIntent.putExtra(THREAD_NAME,text);
		uiservice.launchActivity(showIntent);

	}

	/**
	 * Starts a GET for the comment list, parsed as UserCommentWrapper and shown with a progress
	 * dialog. The tag decides append ("load") or replace (anything else) in
	 * onJSONDwonloadListener. The soft keyboard is hidden as the request starts.
	 */
	private void getComments(ArrayList<String> urls,String tag) {
		if (httpBackgroundThread != null) {

		}
		

		httpBackgroundThread = new HttpBackgroundThread(this, urls, this);
		httpBackgroundThread.setReq_mode("GET");
		httpBackgroundThread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
		httpBackgroundThread.setCls(UserCommentWrapper.class);
		httpBackgroundThread.setShowDialog(true);
		httpBackgroundThread.setTag(tag);
		httpBackgroundThread.run();
		Utils.hideSoftKeyboard(this);
	}

	/**
	 * Reads the colours and post button style from the app settings into fields. onCreate reads
	 * those fields after this runs.
	 */
	private void loadSettings() {
		String reload_button_color_s = IPConstants.app_settings
				.get("app_std_comments_load_more_bar_bgcolor");
		String header_text_color_s = IPConstants.app_settings
				.get("app_std_comments_header_text_color");
		reload_header_color = ColorParser.parseColor(reload_button_color_s);
		header_text_color = ColorParser.parseColor(header_text_color_s);
		String comment_bar_color_s = IPConstants.app_settings
				.get("app_std_comments_comment_bar_bgcolor");
		String comment_bar_alpha_s = IPConstants.app_settings
				.get("app_std_comments_comment_bar_alpha");
		// If the alpha setting is missing or does not parse as a float, it becomes 0.
		float comment_bar_alpha = 0;
		try {
			comment_bar_alpha = Float.parseFloat(comment_bar_alpha_s);
		} catch (Exception e) {
			comment_bar_alpha = 0;
		}
		comment_bar_color = ColorParser.parseColor(comment_bar_color_s,
				comment_bar_alpha);

		String comment_text_box_color_s = IPConstants.app_settings
				.get("app_std_comments_textbox_bgcolor");
		String comment_text_box_alpha_s = IPConstants.app_settings
				.get("app_std_comments_textbox_alpha");

		// Same fallback as the bar alpha: a missing or bad value leaves 0, with the parse failure
		// printed.
		float comment_text_box_alpha = 0;
		try {
			comment_text_box_alpha = Float
					.parseFloat(comment_text_box_alpha_s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		comment_text_box_color = ColorParser.parseColor(
				comment_text_box_color_s, comment_text_box_alpha);

		String comment_post_button = IPConstants.app_settings
				.get("app_std_comments_post_button");
		post_button_style = StyleJSONParser
				.getButtonStyleMap(comment_post_button);
		// An empty style is used when parsing gives nothing, so later calls to getFirstBgcolor and
		// getSelected_first_bgcolor have an object to work on.
		if (post_button_style == null)
			post_button_style = new StyleModel();

	}

	// REPLY COMMENT
	private void launchReply(String replyto_s) {
		// Empty text sends nothing and gives no feedback.
		String comment_txt = comment.getText().toString();
		if (comment_txt == null || comment_txt.length() == 0) {

			return;
		} else {

			ArrayList<String> urls = new ArrayList<String>();
			urls.add(UrlsFactory.getPostUserComments());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair userid = new BasicNameValuePair("userid",
					MainApplication.getResourceDescriptor().getUser_id());

			BasicNameValuePair token = new BasicNameValuePair("token",
					SessionProvider.sessionManager(mContext).get(
							UserData.KEY_TOKEN));
			BasicNameValuePair section = new BasicNameValuePair("section",
					section_id);
			BasicNameValuePair contentid = new BasicNameValuePair("contentid",
					content_id);
			BasicNameValuePair lat = new BasicNameValuePair("lat",
					gps.getLatitudeString());
			BasicNameValuePair longi = new BasicNameValuePair("lng",
					gps.getLongitudeString());
			BasicNameValuePair text = new BasicNameValuePair("text",
					comment_txt);
			BasicNameValuePair type = new BasicNameValuePair("type", "comment");
			BasicNameValuePair instance = new BasicNameValuePair("instance",
					"0");
			BasicNameValuePair show_position;
			if(SettingsManager.getInstance().is_comment_location_active())
				show_position = new BasicNameValuePair("show_position", "1");
			else 
				show_position = new BasicNameValuePair("show_position", "0");
			
			BasicNameValuePair replyto = new BasicNameValuePair("replyto",
					replyto_s);
			BasicNameValuePair thread_id;
			// In a thread view the activity's thread id wins. Otherwise the thread of the comment
			// chosen through Reply is used; it is "" if no reply was chosen.
			if(threadId.length()>0)
			thread_id = new BasicNameValuePair("thread_id",
					threadId);
		else
	       thread_id = new BasicNameValuePair("thread_id",
			comment_thread_id);
			params.add(userid);
			params.add(token);
			params.add(section);
			params.add(contentid);
			params.add(lat);
			params.add(longi);
			params.add(text);
			params.add(type);
			params.add(thread_id);
			params.add(replyto);
			params.add(instance);
			params.add(show_position);
			// Tagged "reply". On success onJSONDwonloadListener clears the reply state and reloads
			// the list.
			httpBackgroundThread = new HttpBackgroundThread(this, urls, this);
			httpBackgroundThread.setReq_mode("POST");
			httpBackgroundThread
					.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
			httpBackgroundThread.setCls(UserCommentWrapper.UserCommentModel.class);
			httpBackgroundThread.setPostParams(params);
			httpBackgroundThread.setShowDialog(true);
			httpBackgroundThread.setTag("reply");
			httpBackgroundThread.run();
			// The field is cleared right after the request starts, since the text is already in
			// the parameters. It is cleared even if the request later fails.
			comment.getText().clear();
		}

	}

	private void launchPostCommentsRequest() {
		// Creates the tracker if it is missing, since the lat and lng values below are read from
		// it.
		if (gps == null)
			gps = new GPSTracker(mContext);

		String comment_txt = comment.getText().toString();
		if (comment_txt == null || comment_txt.length() == 0) {

			return;
		} else {

			ArrayList<String> urls = new ArrayList<String>();
			urls.add(UrlsFactory.getPostUserComments());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair userid = new BasicNameValuePair("userid",
					MainApplication.getResourceDescriptor().getUser_id());

			BasicNameValuePair token = new BasicNameValuePair("token",
					SessionProvider.sessionManager(mContext).get(
							UserData.KEY_TOKEN));
			BasicNameValuePair section = new BasicNameValuePair("section",
					section_id);
			BasicNameValuePair contentid = new BasicNameValuePair("contentid",
					content_id);
			BasicNameValuePair lat = new BasicNameValuePair("lat",
					gps.getLatitudeString());
			BasicNameValuePair longi = new BasicNameValuePair("lng",
					gps.getLongitudeString());
			BasicNameValuePair text = new BasicNameValuePair("text",
					comment_txt);
			BasicNameValuePair type = new BasicNameValuePair("type", "comment");
			// A new top-level comment is sent with thread_id "0" and, unlike a reply, without
			// replyto or instance.
			BasicNameValuePair thread_id = new BasicNameValuePair("thread_id",
					"0");
			BasicNameValuePair show_position;
			if(SettingsManager.getInstance().is_comment_location_active())
				show_position = new BasicNameValuePair("show_position", "1");
			else 
				show_position = new BasicNameValuePair("show_position", "0");
			
			params.add(userid);
			params.add(token);
			params.add(section);
			params.add(contentid);
			params.add(lat);
			params.add(longi);
			params.add(text);
			params.add(type);
			params.add(thread_id);
			params.add(show_position);
			httpBackgroundThread = new HttpBackgroundThread(this, urls, this);
			httpBackgroundThread.setTag("post");
			httpBackgroundThread.setReq_mode("POST");
			httpBackgroundThread
					.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
			httpBackgroundThread.setCls(UserCommentWrapper.UserCommentModel.class);
			httpBackgroundThread.setPostParams(params);
			httpBackgroundThread.setShowDialog(true);
			httpBackgroundThread.run();
			comment.getText().clear();
		}
	}

	@Override
	protected void onDestroy() {
		// The key is checked before the value is compared, so a missing setting is skipped. "YES"
		// matches in any letter case.
		if(IPConstants.app_settings.containsKey("app_navbar_uses_logo")){
			if(IPConstants.app_settings
				.get("app_navbar_uses_logo").compareToIgnoreCase("YES")==0)
					disableNavText();
		}
		super.onDestroy();
	}
	/**
	 * Sets the navigation title from THREAD_NAME, falling back to the fixed text "Commenti", in
	 * the configured menu tint colour. It then hides the progress bar.
	 */
	private void init() {
		String color_S = IPConstants.app_settings
				.get("app_std_android_menu_tint_color");
		int headerTC = ColorParser.parseColor(color_S);
			if(title_name!=null && title_name.length()>0)
				ableNavTextColor(title_name,headerTC);
			else	ableNavTextColor("Commenti", headerTC);
		pBarLayout.setVisibility(View.GONE);
		dismissPBar();
	}
	@Deprecated
	@Override
	public void onCreateContentView() {
	
}

	
	/**
	 * Every failure is logged, but only failures of the post endpoint are shown as a toast. Post,
	 * reply and delete all use that endpoint; failed list loads are only logged.
	 */
	@Override
	public void onErrorListener(final String message,int dateType, String url) {
		Logger.logD(UserCommentsActivity.class.getSimpleName(), message);
		if (UrlsFactory.getPostUserComments().equals(url)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	/**
	 * Dispatches on the parsed response class. UserCommentWrapper fills or replaces the list.
	 * HashMap sets the reply label name. UserCommentModel handles the result of delete, post and
	 * reply. View changes go through runOnUiThread so they run on the UI thread whichever thread
	 * delivers the callback.
	 */
	@Override
	public void onJSONDwonloadListener(Object json, Class<?> cls, String tag) {
		if (json instanceof UserCommentWrapper) {
			final UserCommentWrapper newComments = (UserCommentWrapper) json;
			if (newComments != null && newComments.getData() != null
					&& newComments.getData().length > 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						errorView.setVisibility(View.GONE);
						comments_list.setVisibility(View.VISIBLE);

					}
				});
				// Sorting happens before merging. With tag "load", a first page of 20 goes into
				// the empty wrapper (20), and a next page of 20 gives 40. Any other tag replaces
				// the wrapper, dropping earlier pages.
				newComments.orderComments();
				if (tag.compareToIgnoreCase("load") == 0) {
					comments.addCommentArray(newComments.getData());
					comments.setNext(newComments.getNext());
					comments.setCount(newComments.getCount());
					comments.setSettings(newComments.getSettings());
				} else
					comments = newComments;
			}
			else{
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						
						errorView.setVisibility(View.VISIBLE);
						comments_list.setVisibility(View.GONE);

					}
				});
			}

			// A missing next value, or "EOF" in any letter case, means there are no more pages, so
			// the load-more bar is hidden. Any other value shows it.
			if (newComments == null || newComments.getNext() == null
					|| newComments.getNext().compareToIgnoreCase(
							"EOF") == 0) {
				// no more comments: hide the load more button
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						reload_button.setVisibility(View.GONE);

					}
				});

			} else {
				// more comments available: show the load more button
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						reload_button.setVisibility(View.VISIBLE);

					}
				});
			}

		}
		if(json instanceof HashMap){
			// The "recipient" response is expected to carry the author's name under "name". With
			// no such key, the label reads "@null".
			final String name = (String) ((HashMap<String, Object>)json).get("name");
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					label_reply.setText("@" + name);
					
				}
			});
		}
		if (json instanceof UserCommentWrapper.UserCommentModel) {
			UserCommentWrapper.UserCommentModel myComment = (UserCommentWrapper.UserCommentModel) json;
			// Only a response with no error counts as success. Success for delete, post or reply
			// reloads from api_url with tag "", which replaces the list with a fresh first page.
			if (myComment != null && myComment.getError() == null) {
				if(tag.compareToIgnoreCase("delete")==0){
					//delete comment -> reload comments
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(api_url);
					getComments(urls,"");
				
			}
				if(tag.compareToIgnoreCase("post") ==0){

					//comment post -> reload
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(api_url);
					getComments(urls,"");
				}
				if (tag.compareToIgnoreCase("reply") ==0) {
					// Hides the reply label once the reply is sent and leaves reply mode.
					reply_mode = false;
					replty_to = "";
					comment_thread_id = "";
					if (replyLabelWrapper.getVisibility() == View.VISIBLE) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								replyLabelWrapper.setVisibility(View.GONE);
								Utils.hideSoftKeyboard(UserCommentsActivity.this);
							}
						});
					}
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(api_url);
					getComments(urls,"");
				}
				if (tag.compareToIgnoreCase("load") ==0) {
				}
			} else {
				// On failure the error's message is shown, whatever the tag.
				showErrorDialog(myComment.getError().getMessage());
			}
		}
		// Runs after every response this listener handles, including the recipient lookup, so the
		// adapter and footer always reflect the current comments.
		if (commentsAdapter != null) {
			// The list reads the adapter's comments while it lays out: hand them over on the UI thread.
			final UserCommentWrapper shown = comments;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					commentsAdapter.setComments(shown);
					if(comments!=null){
						// The footer reads as the count followed by two labels, each chosen by
						// Utils.getLabelByCounts from the same count.
						String text = comments.getCount() + " "
								+ Utils.getLabelByCounts(mContext,
										R.string.user_comment_label,R.string.user_comments_label, comments.getCount());
						text += " "
								+ Utils.getLabelByCounts(mContext,
										R.string.user_total_label,R.string.user_totals_label, comments.getCount());
						reload_text.setText(text);
					}
					commentsAdapter.notifyDataSetChanged();

				}
			});

		}

	}

	@Override
	public void onImageDownloadComplete(InputStream is, String url,
			int array_size, int actual_pos,String tag) {

	}
	
	/**
	 * Any non-empty SHOW_KEYBOARD extra asks the window to show the soft keyboard on open. Focus
	 * is then cleared from the comment box.
	 */
	private void showKeyboardIfNeeded() {
		if (show_keyboard != null && show_keyboard.length() > 0) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			comment.clearFocus();
		}

	}

}
