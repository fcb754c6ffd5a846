/*
 * Draws a one-pixel horizontal separator whose side margins and color come from the global app
 * settings. Each constructor calls init. init sets the margin before setParams reads it, then
 * applies the layout params and the color.
 */
package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HorizontalBar extends LinearLayout implements IStyleKey, IWidget {

	/**
	 * Left and right margin in pixels; it becomes 0 when app_std_box_full_width is "YES", in any
	 * case.
	 */
	private int layoutLRMargin = 10;

	public HorizontalBar(Context context) {
		super(context);
		init();
	}

	public HorizontalBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void init() {
		controlLayoutWidth();
		setParams();
		setBarColor();
	}

	private void setBarColor() {
		if (getVisibility() == VISIBLE) {
			// "clear" gives a fully transparent color, and any other value goes to ColorParser;
			// nothing is set if the bar is not visible during init.
			setBackgroundColor(IPConstants.app_settings.get("app_std_separator_border_color").equalsIgnoreCase("clear") ? 0x00000000 //TRANS
					: ColorParser.parseColor(IPConstants.app_settings
							.get("app_std_separator_border_color")));
		}
	}
	
	

	private void controlLayoutWidth() {
		if (IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase(
				"YES")) {
			this.layoutLRMargin = 0;
		}
	}

	private void setParams() {

		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		barParams.setMargins(layoutLRMargin, 0, layoutLRMargin, 0);

		setLayoutParams(barParams);
	}
}
