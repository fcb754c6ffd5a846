/*
 * Builds one list row per comment held in a UserCommentWrapper, coloring each part of the row from
 * string settings that the constructor reads once through loadSettings into int color fields.
 * getView inflates a fresh row for each call and fills in the name, picture, text, location and
 * time. It adds a reply summary through setUpReplyView when the comment has at least one reply.
 * Taps on a row or its reply block are forwarded to the OnCommentsAdapterListener set by the
 * owner, so setOnCommentsAdapterListener has to be called before the list is tapped. Count, item
 * and row requests all read comments.getData() at the time they run, so setComments changes what
 * later calls see.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.rockerhieu.emojicon.EmojiconTextView;

public class UserCommentsListAdapter extends BaseAdapter {

	
	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * Source of rows; getCount, getItem and getView all index into its getData() array.
	 */
	private UserCommentWrapper comments = null;
	private OnCommentsAdapterListener onCommentsAdapterListener = null;
	
	/**
	 * The color fields below start at 0 and hold parsed colors only after loadSettings runs in the
	 * constructor; the three reply fields color the block built by setUpReplyView.
	 */
	private int circular_img_border_color = 0;
	private int simple_row_bg = 0;
	private int simple_row_title_color = 0;
	private int simple_row_owned_text_color = 0;
	private int simple_row_text_color = 0;
	private int simple_row_divider_color = 0;
	private int simple_row_owned_bg = 0;
	
	private int comment_reply_color = 0; // comment reply color
	private int comment_reply_title_color = 0; //comment reply title color
	private int comment_reply_text_color = 0; // comment reply text color;
	public UserCommentsListAdapter(Context ctx,final UserCommentWrapper comments){
		
		this.context = ctx;
		this.comments = comments;
		// The inflater and all colors are set up here once, so settings changed later in
		// IPConstants.app_settings do not reach an existing adapter.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		//load all the text color from settings and convert it as color
		loadSettings();
	}
	
	@Override
	public int getCount() {
		
		// Yields 0 when the wrapper or its data array is null or the array is empty, otherwise the
		// array length; for example, a wrapper holding 3 models gives 3 rows.
		return !((comments == null || comments.getData() == null || comments.getData().length == 0)) ? comments.getData().length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the model at position from the same array that getCount measured.
		return comments.getData()[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final UserCommentWrapper.UserCommentModel usr_comment = comments.getData()[position];
		
		// A new row is inflated on every call instead of reusing convertView, so each row starts
		// from the layout defaults and no state left by an earlier comment has to be undone.
		convertView = inflater.inflate(R.layout.user_comments_row, null);
		 
		//get the wrapper as my on click listener used in this listView
		final View commentSingleWrapper = convertView.findViewById(R.id.commentSingleWrapper);
		// The tag carries the model to the click handler, which reads it back through v.getTag().
		commentSingleWrapper.setTag(usr_comment);
		 commentSingleWrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				//just change the bg color, after 500mills reset to original color
				commentSingleWrapper.setBackgroundColor(Color.parseColor("#cccccc"));
				// The row turns gray at once, and a posted Runnable restores the owned or plain
				// background 500 ms later, choosing it by the same owned test used when the row
				// was built.
				v.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//just set back the color to original color
						if(usr_comment.getOwned() == 1){
							commentSingleWrapper.setBackgroundColor(simple_row_owned_bg);
						}else{
							commentSingleWrapper.setBackgroundColor(simple_row_bg);
						}
						
					}
				}, 500);
				
				
				// The listener is called right away, before the delayed color reset runs; it must
				// have been set through setOnCommentsAdapterListener beforehand.
				onCommentsAdapterListener.onCommentClickListener((UserCommentWrapper.UserCommentModel)v.getTag());
			
			}
		});
		
		//here we have to add the layer related to replies
		if(usr_comment.getReplies() != null){
			// The reply layer is filled and shown only when replies exist and their count is above
			// zero; otherwise replyWrapper keeps the visibility its layout gives it.
			if(usr_comment.getReplies().getCount() > 0){
				setUpReplyView(convertView,usr_comment);
			}
		}
		
		// A getOwned() value of 1 selects the owned background; any other value selects the plain
		// one.
		if(usr_comment.getOwned() == 1){
			commentSingleWrapper.setBackgroundColor(simple_row_owned_bg);
		}else{
			commentSingleWrapper.setBackgroundColor(simple_row_bg);
		}
		
		CircularImageView image = (CircularImageView)convertView.findViewById(R.id.user_image);
		image.setBorderColor(circular_img_border_color);
		TextView name = (TextView)convertView.findViewById(R.id.name);
		name.setTextColor(simple_row_title_color);
		EmojiconTextView comment = (EmojiconTextView)convertView.findViewById(R.id.comment);
		comment.setTextColor(simple_row_text_color);
		TextView time_ago = (TextView)convertView.findViewById(R.id.time_ago);
		time_ago.setTextColor(simple_row_text_color);
		ImageView locationView = (ImageView)convertView.findViewById(R.id.locationView); 
		TextView locationName = (TextView)convertView.findViewById(R.id.locationName);
		ImageView timeView = (ImageView)convertView.findViewById(R.id.timeView); 
		View divider = convertView.findViewById(R.id.divider);
		divider.setBackgroundColor(simple_row_divider_color);
		//check if we have to show the data related to profile or not
		if(! has_usr_info(usr_comment)){
			 // Without both a name and a picture, the row drops the profile parts and shows the
			 // divider instead.
			 name.setVisibility(View.GONE);
			 image.setVisibility(View.GONE);
			 divider.setVisibility(View.VISIBLE);
			 
			 //set the padding so that the text message will be moved to the behind of profile
			 int paddingLeft = Utils.pxToDP(60, context);
			 comment.setPadding(paddingLeft, comment.getPaddingTop(), comment.getPaddingRight(), comment.getPaddingBottom());
			 //update the position as well here
			 int location_size = Utils.pxToDP(15, context);
			 // The location icon gets the same 60 offset as the comment padding above, so both
			 // start where the hidden picture would have been; its size is rebuilt as a 15 by 15
			 // square.
			 int location_margin = Utils.pxToDP(60, context);
			 LinearLayout.LayoutParams locationParams = new LinearLayout.LayoutParams(location_size, location_size);
			 locationParams.setMargins(location_margin, 0, 0, 0);
			 locationView.setLayoutParams(locationParams);
			 
			 // we have to position the location view after 60dp
		 }else{
			  name.setVisibility(View.VISIBLE);
			  image.setVisibility(View.VISIBLE); 
			  divider.setVisibility(View.INVISIBLE);
			  // The owned name color overrides the title color set earlier, and only when the
			  // profile parts are visible.
			  if (usr_comment.getOwned() == 1)
				  name.setTextColor(simple_row_owned_text_color);
		 }
		
		
		//show the location icon view here as well
		locationView.setImageDrawable(
				new IconDrawable(context, Iconify.IconValue.fa_map_marker)
				.color(simple_row_text_color));
		timeView.setImageDrawable(new IconDrawable(context,Iconify.IconValue.fa_clock_o)
		.color(simple_row_text_color));
		String location = usr_comment.getNear_by();
		// A null or empty near-by value hides both the location text and its icon.
		if(location != null && location.length() > 0){
			locationName.setText(location);
			locationName.setVisibility(View.VISIBLE);
			locationView.setVisibility(View.VISIBLE);
		}else{
			locationName.setVisibility(View.GONE);
			locationView.setVisibility(View.GONE);
		}
		
		 image.loadImage(usr_comment.getPicture());
		 name.setText(usr_comment.getName());
		 
		 String at = usr_comment.getAt();
		 // A non-empty getAt value is prefixed in italic and underline with a trailing comma; for
		 // example, at "team" and text "hi" render as "team, hi" with only "team," styled.
		 if(at != null && at.length() > 0){
			 String html = "<i><u>" + at + ",</u></i> " + usr_comment.getText();
			 Spanned parsedHtml = Html.fromHtml(html);
			 comment.setText(parsedHtml);
		 }else{
			 // Null text is shown as an empty string.
			 comment.setText(usr_comment.getText() == null ? "" : usr_comment.getText());
		 }
		
		 time_ago.setText(usr_comment.getTime_ago());
		 time_ago.setTextColor(simple_row_text_color);
		return convertView;
	}

	
	/**
	 * Each color is read by key from IPConstants.app_settings and parsed with ColorParser; an
	 * alpha setting that is missing or not a float leaves that alpha at 0.
	 */
	private void loadSettings(){
		/**
		 * common settings for the comments.
		 */
		 String circular_img_border_color_s = IPConstants.app_settings.get("app_std_comments_user_img_border_color");
		 String circular_img_border_alpha_s = IPConstants.app_settings.get("app_std_comments_user_img_border_alpha");
		 // When present, the border alpha is prepended as text to the color string; for example,
		 // alpha "80" and color "FF0000" give "80FF0000". Otherwise the color string is parsed as
		 // it is.
		 circular_img_border_color_s = circular_img_border_alpha_s != null && circular_img_border_alpha_s.length() > 0 ? circular_img_border_alpha_s + circular_img_border_color_s : circular_img_border_color_s; 
		
		 
		 circular_img_border_color = ColorParser.parseColor(circular_img_border_color_s); 
		 
		//comment color setup
		
		 String simple_row_bg_color = IPConstants.app_settings.get("app_std_comments_row_bg_color"); 
		 String simple_row_bg_alpha_s = IPConstants.app_settings.get("app_std_comments_row_bg_alpha");
		 float simple_row_bg_alpha = 0;
		 try{
			 // Float.parseFloat throws NumberFormatException for bad text, which is printed, and
			 // NullPointerException for a missing key, which the second catch swallows; both leave
			 // the alpha at 0.
			 simple_row_bg_alpha =Float.parseFloat(simple_row_bg_alpha_s);
		 }catch(NumberFormatException nfe){nfe.printStackTrace();}catch(Exception ex){}
		 simple_row_bg = ColorParser.parseColor(simple_row_bg_color,simple_row_bg_alpha);
		 
		 String simple_row_title_color_s = IPConstants.app_settings.get("app_std_comments_title_color");
		 String simple_row_text_color_s = IPConstants.app_settings.get("app_std_comments_text_color");
		 
		 simple_row_title_color = ColorParser.parseColor(simple_row_title_color_s);
		 simple_row_text_color = ColorParser.parseColor(simple_row_text_color_s);
		 
		 simple_row_title_color = ColorParser.parseColor(simple_row_title_color_s);
		 simple_row_text_color = ColorParser.parseColor(simple_row_text_color_s);
		 
		 String simple_row_owned_text_color_s = IPConstants.app_settings.get("app_std_comments_owned_text_color");
		 String simple_row_divider_color_s = IPConstants.app_settings.get("app_std_comments_separator_color");
		 String simple_row_divider_color_alpha_s = IPConstants.app_settings.get("app_std_comments_separator_alpha");
		 float simple_row_divider_color_alpha = 0;
		 try{
			 simple_row_divider_color_alpha =Float.parseFloat(simple_row_divider_color_alpha_s);
		 }catch(NumberFormatException nfe){nfe.printStackTrace();}catch(Exception ex){}
		 simple_row_owned_text_color = ColorParser.parseColor(simple_row_owned_text_color_s);
		 
		 // The divider, reply and owned backgrounds use the two-argument parse with a float alpha,
		 // unlike the image border, which prepends its alpha string.
		 simple_row_divider_color = ColorParser.parseColor(simple_row_divider_color_s,simple_row_divider_color_alpha);
		 
		 String comment_reply_color_s = IPConstants.app_settings.get("app_std_comments_replies_bgcolor"); 
		 String comment_reply_alpha_s = IPConstants.app_settings.get("app_std_comments_replies_alpha");
		 float comment_reply_alpha = 0;
		 try{
			 comment_reply_alpha =Float.parseFloat(comment_reply_alpha_s);
		 }catch(NumberFormatException nfe){nfe.printStackTrace();}catch(Exception ex){}
		 comment_reply_color = ColorParser.parseColor(comment_reply_color_s,comment_reply_alpha);
		 
		 
		 String comment_reply_title_color_s = IPConstants.app_settings.get("app_std_comments_replies_title_color");
		 String comment_reply_text_color_s = IPConstants.app_settings.get("app_std_comments_replies_text_color");
		 
		 comment_reply_title_color = ColorParser.parseColor(comment_reply_title_color_s);
		 comment_reply_text_color = ColorParser.parseColor(comment_reply_text_color_s);
		 
		 
		 String comment_owner_bg = IPConstants.app_settings.get("app_std_comments_owned_row_bg_color"); 
		 String comment_owner_bg_alpha_s = IPConstants.app_settings.get("app_std_comments_owned_row_bg_alpha");
		 float comment_owner_bg_alpha = 0;
		 try{
			 comment_owner_bg_alpha =Float.parseFloat(comment_owner_bg_alpha_s);
		 }catch(NumberFormatException nfe){nfe.printStackTrace();}catch(Exception ex){}
		 simple_row_owned_bg = ColorParser.parseColor(comment_owner_bg,comment_owner_bg_alpha);
		 
		 
		 
	}
	
	/**
	 * function to setup the reply view
	 * @param convertView the row view holding the reply layer
	 * @param userReply the comment whose replies are shown
	 */
	private void setUpReplyView(View convertView,final UserCommentWrapper.UserCommentModel userReply){
		
		
		// The tag is the parent comment, so the show-all callback receives the comment whose
		// replies are summarized, not the last reply.
		View replyViewHolder = convertView.findViewById(R.id.replyWrapper);
		replyViewHolder.setTag(userReply);
		replyViewHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				UserCommentWrapper.UserCommentModel model = (UserCommentWrapper.UserCommentModel)v.getTag();
				onCommentsAdapterListener.onShowAllClickListener(model);
			}
		});
		
		replyViewHolder.setVisibility(View.VISIBLE);
		TextView number = (TextView)replyViewHolder.findViewById(R.id.number);
		TextView replyLabel = (TextView)replyViewHolder.findViewById(R.id.replyLabel);
		CircularImageView user_image = (CircularImageView)replyViewHolder.findViewById(R.id.user_image_rep);
		user_image.setBorderColor(circular_img_border_color);
		TextView name = (TextView)replyViewHolder.findViewById(R.id.name_rep);
		TextView comment = (TextView)replyViewHolder.findViewById(R.id.comment_rep);
		
		
		
		replyViewHolder.setBackgroundColor(comment_reply_color);
		number.setTextColor(comment_reply_title_color);
		replyLabel.setTextColor(comment_reply_title_color);
		name.setTextColor(comment_reply_title_color);
		comment.setTextColor(comment_reply_text_color);
		
		// Only the most recent reply is previewed, with its picture, name and text filling the
		// block, while the counter and label come from the replies object.
		UserCommentWrapper.UserCommentModel last_reply = userReply.getReplies().getLast_reply();

		 String usr_name = last_reply.getName();
		 String usr_comment = last_reply.getText();
		 number.setText(userReply.getReplies().getCountString());
		 // Picks the singular or plural label resource from the reply count.
		 replyLabel.setText(Utils.getLabelByCounts(context,R.string.user_reply_label,
				 R.string.user_replies_label,userReply.getReplies().getCount()));
		 user_image.loadImage(last_reply.getPicture());
		 name.setText(usr_name);
		 comment.setText(usr_comment);
		
	}
	
	
	
	/**
	 * verify the provided information has user name and user image or not
	 */
	private boolean has_usr_info(UserCommentWrapper.UserCommentModel comment){
		// True only when both the name and the picture are non-null and non-empty; if either is
		// missing, getView hides the profile parts.
		return !(comment.getName() == null || comment.getName().length() <= 0 || 
				comment.getPicture() == null || comment.getPicture().length() <= 0);
	}
	
	public UserCommentWrapper getComments() {
		return comments;
	}

	/**
	 * Only swaps the reference; no change notification is sent from here.
	 */
	public void setComments(UserCommentWrapper comments) {
		this.comments = comments;
	}
	
	public OnCommentsAdapterListener getOnCommentsAdapterListener() {
		return onCommentsAdapterListener;
	}

	public void setOnCommentsAdapterListener(
			OnCommentsAdapterListener onCommentsAdapterListener) {
		this.onCommentsAdapterListener = onCommentsAdapterListener;
	}

	/**
	 * The owner implements these callbacks: onShowAllClickListener for taps on the reply block and
	 * onCommentClickListener for taps on the comment row, and both receive the parent comment
	 * model.
	 */
	public static interface OnCommentsAdapterListener{
		void onShowAllClickListener(UserCommentWrapper.UserCommentModel userComment);
		void onCommentClickListener(UserCommentWrapper.UserCommentModel userComment);
	}
	
}
