/*
 * Image view that shows a loading spinner and spins it endlessly from construction. The drawable
 * is the icon named in the app settings, scaled by a configurable factor, or else the bundled
 * spinner_icon at half scale. A linear 720-degree rotation about the view's centre then repeats
 * every 900 ms.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class AnimatedImageView extends ImageView {

	private static final int ROTATION_ANIMATION_DURATION = 900;

	/**
	 * Default scale for the configured icon; a non-empty
	 * app_header_std_progressbar_spinner_scaling_factor setting replaces it.
	 */
	private float scale = 0.85f;

	private final Context mContext;

	private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	public AnimatedImageView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setSpinnerDrawable();
		// set Animation
		setAnimation();
	}

	public void setAnimation() {
		try{
			// Two full turns per cycle around the centre, restarting without a pause.
			Animation mRotateAnimation = new RotateAnimation(0, 720,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
			mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setRepeatMode(Animation.RESTART);

			if (mRotateAnimation != null) {
				this.startAnimation(mRotateAnimation);
			}
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private void setSpinnerDrawable() {
		try {
			if (IPConstants.app_settings
					.containsKey("app_header_std_progressbar_spinner_scaling_factor")) {
				final String scaleS = IPConstants.app_settings
						.get("app_header_std_progressbar_spinner_scaling_factor");
				if (Utils.isNotEmpty(scaleS)) {
					// A non-numeric factor throws here, and the catch leaves the view with no
					// drawable, since the rest of the block is skipped.
					scale = Float.valueOf(scaleS);
				}
			}
			if (IPConstants.app_settings
					.containsKey("centered_progressbar_spinner_icon")) {
				final BitmapDrawable image = (BitmapDrawable) BitmapLoader.getScaledImage(
						IPConstants.app_settings
								.get("centered_progressbar_spinner_icon"), scale,
						mContext);
				if (image != null) {
					setImageDrawable(image);
				} else {
					// Falls back to the bundled spinner when the configured icon cannot be loaded.
					setImageFromBundle();
				}
			} else {
				setImageFromBundle();
			}

		} catch (final NumberFormatException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private void setImageFromBundle() {
		setImageDrawable(BitmapLoader.getScaledImageDrawable(getImageResource(),
				0.5f, mContext));
	}

	private int getImageResource() {
		return R.drawable.spinner_icon;
	}

}
