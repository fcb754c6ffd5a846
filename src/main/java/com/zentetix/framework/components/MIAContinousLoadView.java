/*
 * Provides a horizontal LinearLayout holding one indeterminate, horizontally centred ProgressBar,
 * for use as a loading indicator. Each of the three constructors passes its arguments to the
 * matching LinearLayout constructor and then calls init, so the bar exists however the view is
 * created.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class MIAContinousLoadView extends LinearLayout {

	private ProgressBar pb;
	
	public MIAContinousLoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MIAContinousLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MIAContinousLoadView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * The bar gets its own WRAP_CONTENT layout params so that the CENTER_HORIZONTAL gravity
	 * applies to the bar itself, not to the layout.
	 */
	private void init(){
		pb = new ProgressBar(this.getContext());
		LinearLayout.LayoutParams paramsPb = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsPb.gravity = Gravity.CENTER_HORIZONTAL;
		pb.setLayoutParams(paramsPb);
		// Indeterminate mode shows continuous motion with no progress value to update.
		pb.setIndeterminate(true);
		this.addView(pb);
	}	
}
