/*
 * Draws a strip of page titles for a ViewPager and keeps it in step with scrolling. setViewPager
 * installs this view as the pager's page change listener. The scroll callbacks store the current
 * page and the fractional offset, then invalidate. onDraw lays the titles out one third of the
 * width apart around that scroll position, colours the nearest one as selected, and paints the
 * footer line and the optional triangle or underline at the centre. Every callback is passed on to
 * the listener given to setOnPageChangeListener, so outside code registers there rather than on
 * the pager.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Title strip over a ViewPager: the current page's title in the middle (selected colour), the
 * previous and next titles at the sides, a footer line and a footer indicator (triangle or
 * underline) under the current title. It becomes the pager's page change listener and forwards
 * the events to the listener given to setOnPageChangeListener.
 */
public class TitlePageIndicator extends View implements PageIndicator {

	public enum IndicatorStyle {
		None, Triangle, Underline
	}

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textColor = Color.GRAY;
	private int selectedColor = Color.BLACK;
	private IndicatorStyle footerIndicatorStyle = IndicatorStyle.None;
	private float footerIndicatorHeight;
	private float footerLineHeight;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	/**
	 * Fraction, from 0 up to but not including 1, of the way from currentPage toward the next
	 * page, as reported by onPageScrolled; with currentPage it gives the scroll position that
	 * onDraw centres on.
	 */
	private float pageOffset;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are given in dp and scaled by the screen density; for example, density 2 gives 30
		// px text, an 8 px indicator and a 4 px line.
		float d = getResources().getDisplayMetrics().density;
		textPaint.setTextSize(15 * d);
		textPaint.setTextAlign(Paint.Align.CENTER);
		footerPaint.setStyle(Paint.Style.FILL);
		footerPaint.setColor(Color.BLACK);
		footerIndicatorHeight = 4 * d;
		footerLineHeight = 2 * d;
	}

	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
		invalidate();
	}

	public void setFooterColor(int color) {
		footerPaint.setColor(color);
		invalidate();
	}

	public void setFooterIndicatorStyle(IndicatorStyle style) {
		footerIndicatorStyle = style;
		invalidate();
	}

	public void setFooterIndicatorHeight(float height) {
		footerIndicatorHeight = height;
		requestLayout();
	}

	public void setFooterLineHeight(float height) {
		footerLineHeight = height;
		requestLayout();
	}

	private int getPageCount() {
		return (viewPager != null && viewPager.getAdapter() != null) ? viewPager.getAdapter().getCount() : 0;
	}

	private String getTitle(int position) {
		CharSequence t = viewPager.getAdapter().getPageTitle(position);
		return t == null ? "" : t.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Height is the text height plus both footer parts plus 8 px of room; the width takes what
		// the parent spec offers.
		int h = (int) (getPaddingTop() + getPaddingBottom() + (fm.descent - fm.ascent) + footerIndicatorHeight + footerLineHeight + 8);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		int width = getWidth();
		float third = width / 3f;
		// The ascent is negative, so subtracting it puts the baseline one full ascent plus 4 px
		// below the top padding.
		float baseline = getPaddingTop() - textPaint.getFontMetrics().ascent + 4;
		// titles slide with the pager: page i is drawn at the centre shifted by its distance from
		// the scroll position
		float scroll = currentPage + pageOffset;
		// Only the previous page, the current page and the next two can land on screen, clamped to
		// the valid page range.
		for (int i = Math.max(0, currentPage - 1); i <= Math.min(count - 1, currentPage + 2); i++) {
			// Example: width 300, currentPage 2 and offset 0.5 give scroll 2.5, so page 2 is drawn
			// at x 100 and page 3 at x 200.
			float x = width / 2f + (i - scroll) * third;
			if (x < -third || x > width + third) continue;
			// Selection flips at the halfway point: scroll 2.5 rounds to 3, so page 3 takes the
			// selected colour and bold text.
			boolean selected = Math.round(scroll) == i;
			textPaint.setColor(selected ? selectedColor : textColor);
			textPaint.setFakeBoldText(selected);
			canvas.drawText(getTitle(i), x, baseline, textPaint);
		}
		float bottom = getHeight() - getPaddingBottom();
		canvas.drawRect(0, bottom - footerLineHeight, width, bottom, footerPaint);
		float cx = width / 2f;
		float top = bottom - footerLineHeight - footerIndicatorHeight;
		if (footerIndicatorStyle == IndicatorStyle.Triangle) {
			Path path = new Path();
			path.moveTo(cx, top);
			// The apex sits at the top and points up, and the base lies on the footer line with a
			// width of twice the indicator height.
			path.lineTo(cx + footerIndicatorHeight, bottom - footerLineHeight);
			path.lineTo(cx - footerIndicatorHeight, bottom - footerLineHeight);
			path.close();
			canvas.drawPath(path, footerPaint);
		} else if (footerIndicatorStyle == IndicatorStyle.Underline) {
			// The underline is one third of the width, the same as one title slot.
			canvas.drawRect(cx - third / 2f, top, cx + third / 2f, bottom - footerLineHeight, footerPaint);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// The same pager returns early, leaving its listener and the current page as they are.
		if (viewPager == view) {
			return;
		}
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must come first. currentPage and the offset are set here directly, so the
		// strip redraws at the new page without waiting for the pager's callback.
		viewPager.setCurrentItem(item);
		currentPage = item;
		pageOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page to the left of the scroll, and positionOffset is the fraction moved
		// toward the next page.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		pageOffset = 0;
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
