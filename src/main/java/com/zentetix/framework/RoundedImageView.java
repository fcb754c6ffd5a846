/*
 * On every draw it rebuilds a circular clip from the current view size and lets LazyImageView
 * paint inside it.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * LazyImageView drawn clipped to the largest centred circle (user photos).
 */
public class RoundedImageView extends LazyImageView {

	private final Path clip = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Restored after drawing so the clip does not carry over to later use of the canvas.
		canvas.save();
		clip.reset();
		// The radius is half the shorter side, so a 100×60 view clips to radius 30 around (50,
		// 30).
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
