/*
 * Clips the image that AsyncImageView draws to a circle shrunk by the border width, then draws the
 * border as a ring around that circle. The default border width of 0 draws no ring.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * AsyncImageView drawn as a circle (image clipped to the largest centred circle) with a ring of
 * the border colour and width around it.
 */
public class CircularImageView extends AsyncImageView {

	private int borderWidth = 0;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();

	public CircularImageView(Context context) {
		super(context);
		init();
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setBorderWidth(int px) {
		borderWidth = px;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius comes from the shorter side. In a 100x80 view the radius is 40; with
		// borderWidth 4 the clip radius is 36, and a 4-pixel stroke at radius 38 covers 36 to 40.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// save/restore confines the clip to the image, so the ring drawn afterwards is not clipped
		// away.
		canvas.save();
		clip.reset();
		// Math.max keeps the clip radius at zero or above when the border is wider than half the
		// view.
		clip.addCircle(cx, cy, Math.max(0, radius - borderWidth), Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
