/*
 * Builds a vertical comment preview: a header row with a comments icon, a count label and a
 * comment button, and below it a hidden container holding a caption and the latest comment's
 * avatar, author, time and text. init creates these child views, styles them from
 * IPConstants.app_settings, then requests the comments URL through HttpBackgroundThread and passes
 * the parsed UserCommentWrapper to setComments, which fills the views or hides them. The activity
 * and the four id fields must be set before init, because init reads them to size views, build the
 * URL and post UI updates. The click-listener setters only take effect after init has created the
 * views.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;

public class UserCommentsView extends LinearLayout {

	/**
	 * Must be set before init: it is used for the dp conversion in getHeaderContainer, as the host
	 * of the HTTP request and for every runOnUiThread post.
	 */
	private Activity activity;
	/**
	 * These four ids start as empty strings, so init still builds a request URL when a setter was
	 * skipped; they are read only once, in init.
	 */
	private String content_id = "";
	private String section_id = "";
	private String user_id = "";
	private String instance = "";

	public UserCommentsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private TextView timeLabel;
	private ImageView time_icon;
	private RelativeLayout infoContainerView;
	private CircularImageView userImage;
	private TextView comment;
	private TextView username;
	private Button commentAction;
	private TextView countView;
	private ImageView icon;
	private RelativeLayout headerContainer;
	private LinearLayout commentContainer;
	/**
	 * Normal header color, kept in a field so the delayed restore after a touch highlight can
	 * reapply it.
	 */
	private int header_background;
	/**
	 * Parsed header button style; when it is null the touch highlight is skipped and only the
	 * restore runs.
	 */
	private StyleModel header_style_b;
	/**
	 * Normal comment container color, reapplied 500 ms after each touch event on the container.
	 */
	private int container_background;
	private TextView comment_label;
	/**
	 * Holds the time label and clock icon pinned to the right; its id anchors the username (left
	 * of it) and the comment text (below it).
	 */
	private LinearLayout wrapper;
	

	public UserCommentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserCommentsView(Context context) {
		super(context);
	}

	/**
	 * Must run once, after setActivity and the id setters. Creation order matters: the icon and
	 * the comment button are added before the count view, whose layout rules read their ids, and
	 * the comment container starts GONE until setComments finds a comment to show.
	 */
	public void init() {
		setOrientation(LinearLayout.VERTICAL);
		headerContainer = getHeaderContainer();

		String header_style = IPConstants.app_settings.get("customButton_default_style");
		header_style_b = StyleJSONParser.getButtonStyleMap(header_style);

		header_background = ColorParser.parseColor(header_style_b != null ? header_style_b.getFirstBgcolor() : "", Color.DKGRAY);
		headerContainer.setBackgroundColor(header_background);
		// Returning false leaves the event unconsumed, so click listeners still fire. The listener
		// runs for each touch event (down, move, up), and each one reapplies the selected color
		// and schedules its own restore 500 ms later.
		headerContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (header_style_b != null) {
					headerContainer.setBackgroundColor(ColorParser.parseColor(header_style_b.getSelected_first_bgcolor()));
				}
				// Highlight briefly, then restore the normal background
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						headerContainer.setBackgroundColor(header_background);
					}
				}, 500);
				return false;
			}
		});

		addCommentsIconView(headerContainer);
		addCommentButton(headerContainer);

		// icon and commentAction must already exist here; the count label is laid out right of the
		// icon and left of the button.
		addCommentsCountView(headerContainer, icon.getId(), commentAction.getId());

		String container_color_s = IPConstants.app_settings.get("app_std_comments_view_background");
		String container_alpha_s = IPConstants.app_settings.get("app_std_comments_view_background_alpha");
		// Stays 0 when the alpha setting is missing or not a number: a NumberFormatException is
		// printed, and a null setting makes Float.parseFloat throw NullPointerException, which the
		// second catch swallows.
		float container_alpha = 0;
		try {
			container_alpha = Float.parseFloat(container_alpha_s);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception ex) {

		}
		container_background = ColorParser.parseColor(container_color_s, container_alpha);
		commentContainer = getCommentContainer();
		commentContainer.setBackgroundColor(container_background);

		commentContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				commentContainer.setBackgroundColor(Color.parseColor("#cccccc"));
				// Highlight briefly, then restore the normal background
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						commentContainer.setBackgroundColor(container_background);
					}
				}, 500);
				return false;
			}
		});

		// getInfoContainerView adds the avatar, time, username and comment in the order their ids
		// are needed. The caption is added first, so it sits above the comment row.
		infoContainerView = getInfoContainerView();
		commentContainer.addView(getCommentLabel());
		commentContainer.addView(infoContainerView);
		addView(headerContainer);
		addView(commentContainer);

		// The URL is built from the four id fields as they stand at this moment; changing them
		// after init does not affect this request.
		String url = UrlsFactory.getUserComments(user_id, section_id, instance, content_id, "", "1");
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(url);
		HttpBackgroundThread preview = new HttpBackgroundThread(activity, urls, new HttpBackgroundThread.OnDownloadListener() {
			// The JSON result is cast to UserCommentWrapper, the class given to setCls, and handed
			// to setComments on the UI thread. The error callback does nothing, so on failure the
			// comment container stays hidden and the count label stays empty.
			public void onJSONDwonloadListener(final Object json, Class<?> cls, String tag) {
				activity.runOnUiThread(new Runnable() { public void run() { setComments((UserCommentWrapper) json); } });
			}
			public void onImageDownloadComplete(java.io.InputStream is, String url, int totimages, int currentimage, String tag) {}
			public void onErrorListener(String errorMessage, int respType, String url) {}
		});
		preview.setReq_mode("GET");
		preview.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
		preview.setCls(UserCommentWrapper.class);
		preview.run();
	}

	/**
	 * Ignored before init, when the button does not exist yet, and for a null listener, so passing
	 * null cannot remove an earlier listener.
	 */
	public void setOnCommentClickListener(OnClickListener onClickListener) {
		if (commentAction != null && onClickListener != null) {
			commentAction.setOnClickListener(onClickListener);
		}
	}

	/**
	 * One listener serves both the header row and the comment container, with the same null rules
	 * as setOnCommentClickListener.
	 */
	public void setOnViewClickListener(OnClickListener onClickListener) {
		if (commentContainer != null && onClickListener != null) {
			commentContainer.setOnClickListener(onClickListener);
		}
		if (headerContainer != null && onClickListener != null) {
			headerContainer.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Full-width header row with 5 units of padding converted by Utils.pxToDP; it calls
	 * getActivity(), so the activity must already be set.
	 */
	private RelativeLayout getHeaderContainer() {
		int padding = Utils.pxToDP(5, getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout infoContainer = new RelativeLayout(getContext());
		infoContainer.setLayoutParams(lp);
		infoContainer.setPadding(padding, padding, padding, padding);
		return infoContainer;
	}

	/**
	 * Vertical, full width and initially GONE; setComments makes it VISIBLE only when a comment or
	 * reply is found.
	 */
	private LinearLayout getCommentContainer() {
		int padding = Utils.pxToDP(5, getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout infoContainer = new LinearLayout(getContext());
		infoContainer.setOrientation(VERTICAL);
		infoContainer.setLayoutParams(lp);
		infoContainer.setPadding(padding, padding, padding, padding);
		infoContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		infoContainer.setVisibility(View.GONE);
		return infoContainer;
	}

	private RelativeLayout getInfoContainer() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout infoContainer = new RelativeLayout(getContext());
		infoContainer.setLayoutParams(lp);
		return infoContainer;
	}

	/**
	 * 40-unit square avatar at the left edge with 5-unit margins; its id 5000 is the left anchor
	 * for the username and the comment text.
	 */
	private void addUserImageView(RelativeLayout container) {
		int size = Utils.pxToDP(40, getContext());
		int margins = Utils.pxToDP(5, getContext());
		RelativeLayout.LayoutParams userImageParams = new RelativeLayout.LayoutParams(size, size);
		userImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		userImageParams.setMargins(margins, margins, margins, margins);

		userImage = new CircularImageView(getContext());
		userImage.setLayoutParams(userImageParams);
		userImage.setId(5000);

		userImage.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		container.addView(userImage);
	}

	/**
	 * Italic caption at the top of the comment container, colored from the label-color setting, or
	 * black when that setting cannot be parsed.
	 */
	private TextView getCommentLabel() {
		RelativeLayout.LayoutParams userImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		userImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		userImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		int textColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_comments_view_label_color"), Color.BLACK);

		comment_label = new TextView(getContext());
		comment_label.setTextColor(textColor);
		comment_label.setTypeface(null, Typeface.ITALIC);
		comment_label.setText(getContext().getApplicationContext().getResources().getString(R.string.std_last_comment_label));
		comment_label.setLayoutParams(userImageParams);
		comment_label.setId(15000);

		comment_label.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		return comment_label;
	}

	/**
	 * addUserImageView and addTimeView must run before the username and comment views, because
	 * those read the userImage and wrapper ids for their RelativeLayout rules. The cast holds
	 * because getInfoContainer created LinearLayout.LayoutParams, which match the LinearLayout
	 * parent this view is added to.
	 */
	private RelativeLayout getInfoContainerView() {
		RelativeLayout infoContainer = getInfoContainer();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) infoContainer.getLayoutParams();
		lp.topMargin = Utils.pxToDP(5, getContext());
		infoContainer.setBackgroundColor(Color.TRANSPARENT);

		addUserImageView(infoContainer);
		addTimeView(infoContainer);

		addUsernameView(infoContainer, userImage.getId(), wrapper.getId());
		addCommentView(infoContainer, userImage.getId(), wrapper.getId(), username.getId());

		infoContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		return infoContainer;
	}

	private void addCommentsIconView(RelativeLayout container) {
		int iconSize = Utils.pxToDP(20, getContext());
		RelativeLayout.LayoutParams icon_params;
		icon_params = new RelativeLayout.LayoutParams(iconSize, iconSize);
		icon_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
		icon = new ImageView(getContext());
		icon.setLayoutParams(icon_params);

		IconDrawable icond = new IconDrawable(getContext(), Iconify.IconValue.fa_comments);
		
		int icond_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_comments_view_icon_color"), Color.BLACK);
		icond.color(icond_color);
		
		icon.setImageDrawable(icond);
		container.addView(icon);
	}

	/**
	 * Placed between parentLeftId and parentRightId and centered vertically, with a 30-unit left
	 * margin; setComments fills in the text later.
	 */
	private void addCommentsCountView(RelativeLayout container, int parentLeftId, int parentRightId) {
		int padding = Utils.pxToDP(30, getContext());

		int title_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_comments_view_title_color"), Color.BLACK);

		RelativeLayout.LayoutParams timeLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		timeLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		timeLabelParams.addRule(RelativeLayout.LEFT_OF, parentRightId);
		timeLabelParams.addRule(RelativeLayout.RIGHT_OF, parentLeftId);
		timeLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		timeLabelParams.setMargins(padding, 0, 0, 0);
		countView = new TextView(getContext());
		countView.setTextColor(title_color);
		countView.setId(8000);
		countView.setLayoutParams(timeLabelParams);
		container.addView(countView);

	}

	/**
	 * Time text first, clock icon after it, both tinted with the text-color setting; the wrapper
	 * is pinned to the parent's right edge.
	 */
	private void addTimeView(RelativeLayout container) {
		int padding = Utils.pxToDP(2, getContext());
		int icon_size = Utils.pxToDP(15, getContext());

		
		wrapper = new LinearLayout(getContext());
		wrapper.setOrientation(HORIZONTAL);
		RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		wrapper.setLayoutParams(wrapperParams);
		wrapper.setId(20000);

		
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(icon_size, icon_size);

		int text_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_comments_view_txt_color"), Color.BLACK);

		time_icon = new ImageView(getContext());
		time_icon.setLayoutParams(iconParams);
		time_icon.setId(13000);
		time_icon.setImageDrawable(new IconDrawable(getContext(), Iconify.IconValue.fa_clock_o).color(text_color));
		time_icon.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		LinearLayout.LayoutParams timeLabelParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		timeLabel = new TextView(getContext());
		timeLabel.setTextColor(text_color);
		timeLabel.setPadding(padding, 0, padding, 0);
		timeLabel.setId(2000);
		timeLabel.setLayoutParams(timeLabelParams);

		timeLabel.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		wrapper.addView(timeLabel);
		wrapper.addView(time_icon);

		container.addView(wrapper);

	}

	/**
	 * Fills the width between the avatar (parentLeftId) and the time wrapper (parentRightId).
	 */
	private void addUsernameView(RelativeLayout container, int parentLeftId, int parentRightId) {

		int text_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_comments_view_usr_name_color"), Color.BLACK);

		RelativeLayout.LayoutParams usernameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		usernameParams.addRule(RelativeLayout.LEFT_OF, parentRightId);
		usernameParams.addRule(RelativeLayout.RIGHT_OF, parentLeftId);
		username = new TextView(getContext());
		username.setTextColor(text_color);
		username.setId(13000);
		username.setLayoutParams(usernameParams);

		username.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		container.addView(username);
	}

	/**
	 * The text sits right of parentLeftId and below parentRightId, which getInfoContainerView
	 * passes as the time wrapper id; it is capped at two lines, with an ellipsis at the end.
	 */
	private void addCommentView(RelativeLayout container, int parentLeftId, int parentRightId, int parentTopId) {

		int text_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_comments_view_txt_color"), Color.BLACK);

		RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		commentParams.addRule(RelativeLayout.RIGHT_OF, parentLeftId);
		commentParams.addRule(RelativeLayout.BELOW, parentRightId);
		comment = new TextView(getContext());
		comment.setTextColor(getContext().getApplicationContext().getResources().getColor(android.R.color.black));
		comment.setMaxLines(2);
		comment.setEllipsize(TextUtils.TruncateAt.END);
		comment.setId(3000);
		comment.setLayoutParams(commentParams);
		comment.setTextColor(text_color);
		comment.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		container.addView(comment);

	}

	private void addCommentButton(RelativeLayout container) {
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		commentAction = new Button(getContext());
		commentAction.setId(4000);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		commentAction.setLayoutParams(buttonParams);
		commentAction.setText(R.string.std_comment);
		commentAction.setTextColor(Color.BLACK);
		commentAction.setTextSize(13.0f);


		// Any failure while styling, such as a null StyleModel when the setting is missing or
		// cannot be parsed, is logged, and the button keeps the black text and default background
		// set above.
		try {

			String comment_button = IPConstants.app_settings.get("app_std_comments_view_button");
			StyleModel post_button_style = StyleJSONParser.getButtonStyleMap(comment_button);
			StateListDrawable drawable = Utils.getButtonStateDrawable(Utils.parseColorFromString(post_button_style.getFirstBgcolor()), Utils.parseColorFromString(post_button_style.getSelected_first_bgcolor()));

			commentAction.setBackgroundDrawable(drawable);

			int comment_action_text_color = ColorParser.parseColor(post_button_style.getFont().getColor(), Color.BLACK);
			commentAction.setTextColor(comment_action_text_color);
		} catch (Exception e) {
			Logger.logD(UserCommentsView.class.getSimpleName(), e);
		}

		container.addView(commentAction);
	}

	/**
	 * Has three outcomes. A null or empty count hides the whole view. A count with no comment
	 * shows the error text in the count label and hides the comment container. Otherwise it shows
	 * the count and the chosen comment. Every view update is posted through
	 * activity.runOnUiThread, so it may be called from any thread, but the activity must be set.
	 */
	public void setComments(UserCommentWrapper comments) {
		UserCommentWrapper comment = comments;
		if (comment != null && comment.getCount() != null && comment.getCount().length() > 0) {

			String comments_count = comment.getCount();

			// For example, a count of "12" gives the label resource text followed directly by
			// "(12)", with no space before the bracket.
			final String commentLabeL = getContext().getApplicationContext().getResources().getString(R.string.user_comments_label) + "(" + comments_count + ")";

			final UserCommentWrapper.UserCommentModel userCommentModel;
			UserCommentWrapper.UserCommentModel[] data = comment.getData();
			// The first entry of data is preferred; last_comment is the fallback when data is null
			// or empty.
			if (data != null && data.length > 0) {
				userCommentModel = data[0];
			} else {
				userCommentModel = comment.getLast_comment();
			}

			if (userCommentModel != null) {
				// Show the latest reply if there is a valid one, otherwise the comment itself
				final UserCommentWrapper.UserCommentModel last_comment;
				UserCommentWrapper.Replies replies = userCommentModel.getReplies();
				UserCommentWrapper.UserCommentModel last_reply;
				if (replies != null) {
					last_reply = replies.getLast_reply();
					// A reply is used only when it exists and getError() is null; otherwise the
					// top-level comment is shown.
					if (last_reply != null && last_reply.getError() == null) {
						last_comment = last_reply;
					} else {
						last_comment = userCommentModel;
					}
				} else {
					last_comment = userCommentModel;
				}

				final String name = last_comment.getName();
				final String comment_txt = last_comment.getText();
				final String userImageUrl = last_comment.getPicture();
				final String time_ago = last_comment.getTime_ago();

				// The values are read into final locals first, so the UI-thread runnable uses
				// exactly what was read here.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						commentContainer.setVisibility(View.VISIBLE);
						countView.setText(commentLabeL);
						UserCommentsView.this.comment.setText(comment_txt);
						userImage.loadImage(userImageUrl);
						username.setText(name);
						timeLabel.setText(time_ago);
					}
				});

			} else {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						commentContainer.setVisibility(View.GONE);
						countView.setText(getContext().getApplicationContext().getResources().getString(R.string.user_comments_error_label));
					}
				});
			}

		} else {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setVisibility(View.GONE);
				}
			});
		}

	}

	public String getContent_id() {
		return content_id;
	}

	/**
	 * Only takes effect if called before init, which reads it into the request URL.
	 */
	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getSection_id() {
		return section_id;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Must be called before init; init and setComments both dereference the activity.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
