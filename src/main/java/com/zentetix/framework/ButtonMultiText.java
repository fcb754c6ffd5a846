/*
 * A button that shows two lines of label text at separate pixel sizes, with a selector background
 * and black text.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonMultiText extends Button {
	public ButtonMultiText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ButtonMultiText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ButtonMultiText(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.load_more_comments_selector);
		setTextColor(Color.BLACK);
	}

	/**
	 * Loads both strings from resources; as with the String overload, the label changes only when
	 * both are non-empty.
	 */
	public void setMultiText(int res_id, int text_size, int res_id2, int text_size2) {

		String text = this.getContext().getApplicationContext().getResources().getString(res_id);
		String text2 = this.getContext().getApplicationContext().getResources().getString(res_id2);

		if (text != null && text.length() != 0 && text2 != null && text2.length() != 0) {
			Spannable span = getSpannable(text, text_size, text2, text_size2);
			setText(span);
		}
	}

	public void setMultiText(String text, int text_size, String text2, int text_size2) {

		if (text != null && text.length() != 0 && text2 != null && text2.length() != 0) {
			Spannable span = getSpannable(text, text_size, text2, text_size2);
			setText(span);
		}
	}

	/**
	 * For Load and more, n and m are 4 and the joined text is 9 characters long; the first size
	 * covers 0 to 4 and the second 4 to 9, the newline included.
	 */
	private Spannable getSpannable(String text, int text_size, String text2, int text_size2) {
		int n = text.length();
		int m = text2.length();
		Spannable span = new SpannableString(text + "\n" + text2);
		span.setSpan(new AbsoluteSizeSpan(text_size), 0, n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(text_size2), n, n + m + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return span;
	}
}
