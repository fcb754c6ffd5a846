/*
 * Horizontal widget with a circular user photo and a label; a tap starts a photo pick through
 * MIAMediaPicker, using upload parameters built in setup. setup must run before the other methods,
 * since it creates the views and the parameter map. A tap with no token reports USER_TOKEN_ERROR
 * through the listener instead of opening the picker.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.miauploader.MIAMediaConf;
import com.zentetix.miauploader.MIAMediaPicker;
import com.zentetix.miauploader.OnActivityListener;

import java.util.Hashtable;

public class UserPhotoPicker extends LinearLayout {

	/**
	 * Error code passed to onError when a tap finds no token.
	 */
	public static final int USER_TOKEN_ERROR = 100;

	/**
	 * Null until the first tap with a token creates a picker; exposed through getActivityListener.
	 */
	private OnActivityListener activityListener;
	private MIAMediaPicker mmp;
	private Hashtable<String, String> params;
	private CircularImageView userPhoto;
	private TextView label;
	private Activity activity;
	private OnUserPhotoPickerListener onUserPhotoPickerListener;

	public UserPhotoPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an Activity, or this cast throws ClassCastException; the activity is
		// later handed to MIAMediaPicker.
		activity = (Activity) context;
	}

	public UserPhotoPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
	}

	public UserPhotoPicker(Context context) {
		super(context);
		activity = (Activity) context;
	}

	@SuppressWarnings("deprecation")
	public void setup(String user_id, String content_id, String scope, String section, String userToken) {

		setOrientation(HORIZONTAL);

		userPhoto = new CircularImageView(getContext());

		LayoutParams paramsUP = new LayoutParams(Utils.pxToDP(60, getContext()), Utils.pxToDP(60, getContext()));
		userPhoto.setLayoutParams(paramsUP);
		userPhoto.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		addView(userPhoto);

		label = new TextView(getContext());
		LayoutParams paramsName = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		label.setLayoutParams(paramsName);

		label.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		label.setTextSize(18);
		label.setTextColor(Color.BLACK);

		addView(label);

		// Hashtable rejects null values, so put throws NullPointerException if user_id, scope,
		// content_id or section is null; only the token is checked for null.
		params = new Hashtable<String, String>();
		params.put("userid", user_id);
		params.put("scope", scope);
		params.put("content_id", content_id);
		// The timestamp is taken once here, so every upload started from this view sends the value
		// from setup time.
		long timestamp = System.currentTimeMillis();
		String timestamp_s = String.valueOf(timestamp);
		params.put("timestamp", timestamp_s);
		params.put("section", section);
		if (userToken != null) {
			params.put("token", userToken);
		}

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing or empty token calls onUserPhotoPickerListener.onError, so the
				// listener must be set before the user can tap in that state.
				if (params.get("token") == null || params.get("token").length() == 0) {
					onUserPhotoPickerListener.onError(USER_TOKEN_ERROR, "User token required");
					return;
				}
				MIAMediaConf mConf = new MIAMediaConf("https://api.photostore.example/v2/storeimage.php", params);
				// Each tap creates a new picker and replaces activityListener with that picker's
				// listener.
				mmp = new MIAMediaPicker(activity, mConf);
				activityListener = mmp.getActivityListener();
				mmp.takePhotoFromLocal();
			}
		});

	}

	/**
	 * Needs setup first, because setup creates userPhoto.
	 */
	public void setUserImage(String url) {
		userPhoto.loadImage(url);
	}

	public void setUserToken(String userToken) {
		// Later taps use the new token because they read this same map. A null token clears it.
		if (userToken == null) params.remove("token"); else params.put("token", userToken);
	}

	public void setLabel(String text) {
		label.setText(text);
	}

	public OnActivityListener getActivityListener() {
		return activityListener;
	}

	public OnUserPhotoPickerListener getOnUserPhotoPickerListener() {
		return onUserPhotoPickerListener;
	}

	public void setOnUserPhotoPickerListener(OnUserPhotoPickerListener onUserPhotoPickerListener) {
		this.onUserPhotoPickerListener = onUserPhotoPickerListener;
	}

	public interface OnUserPhotoPickerListener {

		public void onError(int error_code, String description);
	}
}
