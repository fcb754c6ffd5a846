/*
 * Spins its image around its centre, one turn a second at steady speed, from attach until detach.
 */
package com.zentetix.framework;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/** Indeterminate spinner: its image turns continuously while it is attached. */
public class ProgressView extends ImageView {

	public ProgressView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pivots at half of the view's own width and height, which is its centre.
		RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setDuration(1000);
		spin.setRepeatCount(Animation.INFINITE);
		// A linear interpolator keeps the speed constant across the loop.
		spin.setInterpolator(new LinearInterpolator());
		startAnimation(spin);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the endless animation before the view leaves the window.
		clearAnimation();
		super.onDetachedFromWindow();
	}
}
