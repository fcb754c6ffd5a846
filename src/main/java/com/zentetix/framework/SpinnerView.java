/*
 * Gray icon label that spins in place without end, used as a loading indicator. The attribute
 * constructor runs init, which picks the icon from the "icon_spinner" app setting or a default
 * glyph, styles it and starts the rotation. clearAnimation stops the spin and drops the animation.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class SpinnerView extends AwesomeTextView {
	private static final int ROTATION_ANIMATION_DURATION = 900;

	private static final Interpolator ANIMATION_INTERPOLATOR = new 	LinearInterpolator();

	private Animation mRotateAnimation;

	protected final Context mContext;

	@SuppressWarnings("deprecation")
	public SpinnerView(final Context context) {
		super(context);
		mContext = context;
	
	}
	
	public SpinnerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		init();
	}

	@Override
	public void init() {

		if(IPConstants.app_settings.containsKey("icon_spinner") && Utils.isNotEmpty(IPConstants.app_settings.get("icon_spinner"))){
			setIcon(IPConstants.app_settings.get("icon_spinner"));
		} else {
			setIcon("f110");
		}
		setIconSize(14);
		setIconColor(Color.GRAY);

		setClickable(false);

		setAnimation();
	}

	private void setAnimation() {
		try {
			// Two turns every 900 ms at a linear rate is a steady 800 degrees per second, turning
			// about the view's center.
			mRotateAnimation = new RotateAnimation(
					0.0f, 720.0f , // From 0 deg rotation to 720 deg rotation
					Animation.RELATIVE_TO_SELF, 0.5f, // Relative pivot X-point
					Animation.RELATIVE_TO_SELF, 0.5f); // Relative pivot Y-pivot
			mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
			mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
			// Infinite restart means the spin continues until clearAnimation is called.
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setRepeatMode(Animation.RESTART);
			if (mRotateAnimation != null) {
				startAnimation(mRotateAnimation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void startAnimation(final Animation animation) {

		super.startAnimation(animation);
	}
	
	@Override
	public void clearAnimation() {
		super.clearAnimation();
		try {
			if (mRotateAnimation != null ) {
				mRotateAnimation.cancel();
				// Dropping the reference means only another init call starts a new spin.
				mRotateAnimation = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
