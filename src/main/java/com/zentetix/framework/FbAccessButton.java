/*
 * Draws this button with a rounded two-state background, one color when idle and one while
 * pressed, as soon as it is constructed. The colors come from the shared app settings under keys
 * built from "fblogin", and light gray and gray are used when those keys are absent.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class FbAccessButton extends Button {

	
	public FbAccessButton(Context context) {
		super(context);
		this.setButtonStateColors(this, this.getStateColors("fblogin"));
	}

	public FbAccessButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setButtonStateColors(this, this.getStateColors("fblogin"));
	}

	public FbAccessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setButtonStateColors(this, this.getStateColors("fblogin"));
		
		// Only the XML-inflation constructor forces white text; the other two keep the theme's
		// text color.
		this.setTextColor(Color.WHITE);
	}
	
	/**
	 * statecolors[0] fills the idle shape and statecolors[1] the pressed shape, so the array must
	 * hold at least two entries.
	 */
	private Button setButtonStateColors(Button button, int[] statecolors) {
		
    	ShapeDrawable sdDefault = Utils.getRoundShapeDrawable(8, statecolors[0],
    			Color.BLACK, 1);

    	ShapeDrawable sdPressed = Utils.getRoundShapeDrawable(8, statecolors[1],
    			Color.BLACK, 1);
    	
    	StateListDrawable btnStates = new StateListDrawable();
    	
    	btnStates.addState(new int[] {
    			android.R.attr.state_pressed
    	}, sdPressed);

    	// The empty state set matches every state, so it has to come after the pressed entry:
    	// StateListDrawable uses the first entry that matches, and in the reverse order the
    	// pressed color would never show.
    	btnStates.addState( new int []{} , sdDefault );
    	button.setBackgroundDrawable(btnStates);
		
		return button;
	}


	
	/**
	 * For "fblogin" the keys are app_std_btn_color_fblogin and app_std_btn_color_pressed_fblogin.
	 * Both must be present and non-null, otherwise both defaults stay, so a single configured
	 * color is ignored.
	 */
	private int[] getStateColors(String componentName) {

		int[] state_colors = new int[] { Color.LTGRAY, Color.GRAY };
		
		String defcolor_item = "app_std_btn_color_" + componentName;
		String pressed_item  = "app_std_btn_color_pressed_" + componentName;

		if (IPConstants.app_settings.containsKey(defcolor_item) &&
		    IPConstants.app_settings.containsKey(pressed_item) &&
		    IPConstants.app_settings.get(defcolor_item) != null &&
		    IPConstants.app_settings.get(pressed_item) != null) { 
			
			state_colors[0] = ColorParser.parseColor(IPConstants.app_settings
					.get(defcolor_item));
			state_colors[1] = ColorParser.parseColor(IPConstants.app_settings
					.get(pressed_item));
		}

		return state_colors;
	}	
	
}
