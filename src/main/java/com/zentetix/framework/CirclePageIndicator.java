/*
 * Draws one circle per page of the attached ViewPager and fills the current one. It registers
 * itself as the pager's page change listener, so a page selection updates currentPage and redraws,
 * and it forwards every event to an optional outer listener. The page count is read live from the
 * pager's adapter, so notifyDataSetChanged only needs to remeasure and redraw. setViewPager must
 * run before setCurrentItem, which calls into the pager.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of circles under a ViewPager, one per page: every page drawn in the page colour with an
 * outline, the current page filled with the fill colour. It becomes the pager's page change
 * listener and forwards the events to the listener given to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default radius is 4dp; on a density-2.0 screen that is 8 pixels.
		radius = 4 * getResources().getDisplayMetrics().density;
		pagePaint.setStyle(Paint.Style.FILL);
		// The page fill starts transparent, so onDraw skips it until setPageColor gives it some
		// alpha.
		pagePaint.setColor(Color.TRANSPARENT);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.LTGRAY);
		strokePaint.setStrokeWidth(1);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	public void setStrokeWidth(float width) {
		strokePaint.setStrokeWidth(width);
		invalidate();
	}

	public void setPageColor(int color) {
		pagePaint.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	/**
	 * Returns zero with no pager or no adapter. onMeasure then reserves only padding plus a few
	 * pixels, and onDraw draws nothing.
	 */
	private int getPageCount() {
		return (viewPager != null && viewPager.getAdapter() != null) ? viewPager.getAdapter().getCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// The width holds count diameters plus count-1 one-radius gaps, plus 2 pixels. For
		// example, 3 pages at radius 8 with no padding give 48 + 16 + 2 = 66.
		int w = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 2);
		// The height is one diameter plus the stroke width plus 2 pixels, so the outline is not
		// cut off.
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth() + 2);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Circles are 3 radii apart and centred as a group in the view.
		float step = 3 * radius;
		// cx is the first circle's centre. With width 66, 3 pages and a step of 24, cx = (66 - 48)
		// / 2 = 9, giving centres at 9, 33 and 57.
		float cx = (getWidth() - (count - 1) * step) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float x = cx + i * step;
			if (pagePaint.getAlpha() > 0) {
				canvas.drawCircle(x, cy, radius, pagePaint);
			}
			if (i == currentPage) {
				canvas.drawCircle(x, cy, radius, fillPaint);
			}
			if (strokePaint.getStrokeWidth() > 0) {
				// The outline is drawn at radius minus half the stroke width, so the stroke stays
				// inside the circle's radius.
				canvas.drawCircle(x, cy, radius - strokePaint.getStrokeWidth() / 2f, strokePaint);
			}
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Re-attaching the same pager is a no-op, so the listener is not registered twice.
		if (viewPager == view) {
			return;
		}
		viewPager = view;
		// This replaces any listener already on the pager. Outside code that wants the events
		// should use setOnPageChangeListener here instead.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		// currentPage is set here directly, so the indicator shows the new page even before any
		// pager callback.
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// currentPage is updated and the redraw requested before the outer listener is told of the
		// selection.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
