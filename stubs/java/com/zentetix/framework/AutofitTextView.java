// Stand-in for the well-known AutofitTextView (expected in this package): a TextView whose text
// size shrinks (down to 8sp) until one line of the text fits the view's width.
package com.zentetix.framework;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutofitTextView extends TextView {

	private float mMaxTextSize;
	private final float mMinTextSize;

	public AutofitTextView(Context context) {
		this(context, null);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
		mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		mMaxTextSize = getTextSize();
		refit(getWidth());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refit(w);
		}
	}

	private void refit(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0 || mMaxTextSize == 0) {
			return;
		}
		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float size = mMaxTextSize;
		paint.setTextSize(size);
		// Shrinks one pixel at a time and measures all the text as a single line against the
		// width, whereas the library's AutofitTextView searches sizes against its maxLines.
		while (size > mMinTextSize && paint.measureText(text) > available) {
			size = Math.max(mMinTextSize, size - 1);
			paint.setTextSize(size);
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
