/*
 * Popup of stacked action buttons for one comment, shown bottom-aligned in an untitled dialog over
 * a transparent window. init builds the empty layout once, from every constructor. Each show()
 * clears and rebuilds the buttons from the comment given through setComment, so setComment must be
 * called before show. Most taps forward an action code, the comment and this dialog to the
 * OnUserActionListener when one is set; Close instead dismisses directly.
 */
package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentetix.framework.UserCommentWrapper.UserCommentModel;

public class UserActionDialog extends Dialog {
	
	/**
	 * Receives the tapped action code, the comment the dialog was shown for and the dialog itself,
	 * so the listener decides whether to dismiss.
	 */
	public interface OnUserActionListener{
		public void onActionPressed(int action, UserCommentModel comment, UserActionDialog dialog);
	}
	
	public static final int ACTION_CLOSE = 1;
	public static final int ACTION_REPLY = 2;
	public static final int ACTION_SHOW_ALL = 3;
	public static final int ACTION_REPORT_ABUSE = 4;
	public static final int ACTION_DELETE = 5;

	private OnUserActionListener onUserActionListener;
	/**
	 * Only consulted when the comment is not owned. It defaults to true, so Reply appears unless
	 * setCanReply(false) is called.
	 */
	private boolean canReply = true;
	private RelativeLayout dialog_container;
	private LinearLayout buttons_container;
	private UserCommentModel comment;

	public UserActionDialog(Context context) {
		super(context);
		init();
	}
	
	
	public UserActionDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	public UserActionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}
	
	private void init(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With a transparent window background, only the buttons' own rounded drawables are
		// visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int container_padding = Utils.pxToDP(10, getContext());
		dialog_container = new RelativeLayout(getContext());
		dialog_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog_container.setPadding(0, container_padding, 0, container_padding);
		
		buttons_container = new LinearLayout(getContext());
		RelativeLayout.LayoutParams bcParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button column sits at the bottom of the container, which fills the width and wraps
		// its height.
		bcParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttons_container.setLayoutParams(bcParams);
		buttons_container.setOrientation(LinearLayout.VERTICAL);
		
		dialog_container.addView(buttons_container);
		
		
		// Content is set once here; show() only swaps the children of buttons_container.
		setContentView(dialog_container);
		
	}
	
	
	/**
	 * Builds a white background that turns dark gray while pressed, with a radius per corner.
	 * RoundRectShape takes eight values as x/y pairs clockwise from top-left, so each radius is
	 * written twice in the order top-left, top-right, bottom-right, bottom-left. For example,
	 * (0,0,7,7) rounds only the bottom corners.
	 */
	private StateListDrawable getButtonsBackground(float corner_top_left, float corner_top_right, float corner_bottom_left, float corner_bottom_right){
		StateListDrawable sld = new StateListDrawable();
		float corners[] = { corner_top_left, corner_top_left, corner_top_right, corner_top_right, corner_bottom_right, corner_bottom_right, corner_bottom_left, corner_bottom_left };
		RoundRectShape shape = new RoundRectShape(corners, null, null);
		ShapeDrawable background_def = new ShapeDrawable(shape);
		background_def.getPaint().setColor(Color.WHITE);
		ShapeDrawable background_pressed = new ShapeDrawable(shape);
		background_pressed.getPaint().setColor(Color.DKGRAY);
		// The pressed state is added before the empty state set because StateListDrawable uses the
		// first matching entry, and the empty set matches every state.
		sld.addState(new int[]{android.R.attr.state_pressed}, background_pressed);
		sld.addState(new int[]{}, background_def);
		return sld;
	}
	
	
	/**
	 * Adds buttons top to bottom: Close with rounded top corners, then Show all, then Delete or
	 * Reply, then Report abuse with rounded bottom corners. The column therefore reads as one
	 * rounded card. All buttons are built each time, but only those that pass the checks below are
	 * added.
	 */
	private void addButtons(LinearLayout container){
		// Report Abuse
		Button reportAbuse = new Button(getContext());
		reportAbuse.setId(1000);
		reportAbuse.setLayoutParams(getButtonParams());
		reportAbuse.setBackgroundDrawable(getButtonsBackground(0f, 0f, 7f, 7f));
		reportAbuse.setText(getContext().getString(R.string.user_action_report_abuse));
		reportAbuse.setTextColor(getContext().getApplicationContext().getResources().getColor(android.R.color.black));
		reportAbuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onUserActionListener != null){
					onUserActionListener.onActionPressed(ACTION_REPORT_ABUSE, comment, UserActionDialog.this);
				}
			}
		});
		
		// Show all
		Button showAll = new Button(getContext());
		showAll.setId(2000);
		showAll.setLayoutParams(getButtonParams());
		showAll.setBackgroundDrawable(getButtonsBackground(0f, 0f, 0f, 0f));
		showAll.setText(getContext().getString(R.string.user_action_show_all));
		showAll.setTextColor(getContext().getApplicationContext().getResources().getColor(android.R.color.black));
		showAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(onUserActionListener != null){
					onUserActionListener.onActionPressed(ACTION_SHOW_ALL, comment, UserActionDialog.this);
				}
			}
		});
		
		// Reply
		Button reply = new Button(getContext());
		reply.setId(3000);
		reply.setLayoutParams(getButtonParams());
		reply.setBackgroundDrawable(getButtonsBackground(0f, 0f, 0f, 0f));
		reply.setText(getContext().getString(R.string.user_action_reply));
		reply.setTextColor(getContext().getApplicationContext().getResources().getColor(android.R.color.black));
		reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onUserActionListener != null){
					onUserActionListener.onActionPressed(ACTION_REPLY, comment, UserActionDialog.this);
				}
			}
		});
		
		// Delete
		Button delete = new Button(getContext());
		delete.setId(5000);
		delete.setLayoutParams(getButtonParams());
		delete.setBackgroundDrawable(getButtonsBackground(0f, 0f, 0f, 0f));
		delete.setText(getContext().getString(R.string.user_action_delete));
		delete.setTextColor(getContext().getApplicationContext().getResources().getColor(android.R.color.black));
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onUserActionListener != null){
					onUserActionListener.onActionPressed(ACTION_DELETE, comment, UserActionDialog.this);
				}
			}
		});
		
		// Button Listeners
		reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onUserActionListener != null){
					onUserActionListener.onActionPressed(ACTION_REPLY, comment, UserActionDialog.this);
				}
			}
		});
		
		// Close
		Button close = new Button(getContext());
		close.setId(4000);
		close.setLayoutParams(getButtonParams());
		close.setBackgroundDrawable(getButtonsBackground(7f, 7f, 0f, 0f));
		close.setText(getContext().getString(R.string.user_action_close));
		close.setTextColor(getContext().getApplicationContext().getResources().getColor(android.R.color.black));
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Close dismisses without calling the listener.
				dismiss();
			}
		});
		

		
		container.addView(close);
		// User can show all replies?
		if(comment.getReplies() != null && comment.getReplies().getUrl() != null && comment.getReplies().getUrl().length() > 0){
			container.addView(showAll);
		}
		
		// User can delete the comment?
		if(comment.getOwned() == 1){
			container.addView(delete);
			
		}else if(canReply){
			
			container.addView(reply);
			
		}
		
		
		container.addView(reportAbuse);
		
		
	}
	
	// We don't have the comments yet so we will create the buttons when the user wants to show the dialog
	@Override
	public void show() {
		// Old buttons are removed first, so repeated show() calls don't stack duplicates.
		// addButtons reads comment, so a null comment throws here.
		buttons_container.removeAllViews();
		addButtons(buttons_container);
		super.show();
		
	}
	
	
	
	private LinearLayout.LayoutParams getButtonParams(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each button gets fresh params, with 10 passed through Utils.pxToDP for the left and
		// right margins.
		params.leftMargin = Utils.pxToDP(10, getContext());
		params.rightMargin = Utils.pxToDP(10, getContext());
		return params;
	}


	public UserCommentModel getComment() {
		return comment;
	}


	/**
	 * A new comment takes effect on the next show(), when the buttons are rebuilt.
	 */
	public void setComment(UserCommentModel comment) {
		this.comment = comment;
	}


	public OnUserActionListener getOnUserActionListener() {
		return onUserActionListener;
	}


	public void setOnUserActionListener(OnUserActionListener onUserActionListener) {
		this.onUserActionListener = onUserActionListener;
	}


	public boolean isCanReply() {
		return canReply;
	}


	/**
	 * Like setComment, this is only read when show() rebuilds the buttons.
	 */
	public void setCanReply(boolean canReply) {
		this.canReply = canReply;
	}
	
	

}
