package com.zentetix.framework;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * Shape filled with a vertical gradient (top colour to bottom colour) and outlined with a
 * stroke of its own colour and width.
 */
public class CustomShapeDrawable extends ShapeDrawable {

	private final int fillTopColor, fillBottomColor;
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomShapeDrawable(Shape s, int fillTopColor, int fillBottomColor, int strokeColor, int strokeWidth) {
		super(s);
		this.fillTopColor = fillTopColor;
		this.fillBottomColor = fillBottomColor;
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint fillPaint) {
		fillPaint.setShader(new LinearGradient(0, 0, 0, shape.getHeight(), fillTopColor, fillBottomColor, Shader.TileMode.CLAMP));
		shape.draw(canvas, fillPaint);
		shape.draw(canvas, strokePaint);
	}
}
