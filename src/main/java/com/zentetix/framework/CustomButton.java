/*
 * Button whose background is a two-state drawable built from app color settings, with one rounded
 * shape for the normal state and one for the pressed state. Colors come either from one configured
 * color plus a darker shade of it, or from a configured normal and pressed pair. The stroke can be
 * switched off.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button  {

	
	private int stroke = Color.BLACK; 
	private int strokeWidth = 1;
	private float cornerRadius = 8;
	/**
	 * Set only by the three-argument method; while true, the two-argument method zeroes the stroke
	 * color and width.
	 */
	private boolean mWithoutStroke;
	
	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Multiplies the HSV value by 0.8 and keeps hue and saturation, e.g. a value of 1.0 becomes
	 * 0.8, giving a darker shade of the same color.
	 */
	private int getDarkencolor(int color){
		
		float[] hsv=new float[3];
		
		Color.colorToHSV(color, hsv);
		hsv[2]*=0.8f;
		
		return Color.HSVToColor(hsv);
	}

	public void setBackgroundStateColors(String componentName,boolean selectedColors,boolean withoutStroke){
       		mWithoutStroke = withoutStroke;
		setBackgroundStateColors(componentName,selectedColors);
	}
	public void setCornerRadius(int newRadius){
		cornerRadius = newRadius;
	}
	public void setBackgroundStateColors(String componentName,boolean selectedColors)
	{
			try {
				int color = getDefaultColor(componentName);
				int[] state_colors = new int[]{color,getDarkencolor(color)};
				if(selectedColors)
					state_colors = getStateColors(componentName);
				// Turning the stroke off also sets strokeWidth to 0, and the else branch resets
				// only the color, so the width stays 0 on later calls for this button.
				if(mWithoutStroke){
					stroke = 0;
					strokeWidth = 0;
				}
				else{
					stroke = ColorParser.parseColor("ff168199");
				}
				GradientDrawable gdDefault = CustomGradientDrawable.getShapedDrawable(cornerRadius,
																						state_colors[0],
																						stroke,
																						strokeWidth,
																						null);
				GradientDrawable gdPressed = CustomGradientDrawable.getShapedDrawable(cornerRadius,
																						state_colors[1],
																						stroke,strokeWidth,
																						null);
				StateListDrawable stateList = new StateListDrawable();
				// StateListDrawable uses the first entry whose states match; the empty set matches
				// every state, so the pressed entry has to be added first.
				stateList.addState(new int[]{android.R.attr.state_pressed},gdPressed);
				stateList.addState(new int[]{}, gdDefault);
				
				setBackgroundDrawable(stateList);
				getBackground().setDither(true);
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	
	
	/**
	 * Reads "app_std_btn_color_" plus the name, and falls back to gray when the name or the
	 * setting is empty.
	 */
	private int getDefaultColor(String componentName){
		
		int default_color = Color.GRAY;
		
		if(Utils.isNotEmpty(componentName)){
			
			String key = "app_std_btn_color_".concat(componentName);
			
			if(IPConstants.app_settings.containsKey(key) && Utils.isNotEmpty(IPConstants.app_settings.get(key)))
			{
				default_color = ColorParser.parseColor(IPConstants.app_settings.get(key));
			}
			
		}
		
		return default_color;
	}
	
	/**
	 * Both the normal and the pressed key must exist with non-null values; otherwise light gray
	 * and gray are returned.
	 */
	private int[] getStateColors(String componentName){
		
		int[] state_colors = {Color.LTGRAY,Color.GRAY};
		
		if(Utils.isNotEmpty(componentName)){
			
			
			String key = "app_std_btn_color_".concat(componentName);
			String key2 = "app_std_btn_color_pressed_".concat(componentName);
			
			if(IPConstants.app_settings.containsKey(key) &&
				IPConstants.app_settings.containsKey(key2) &&
				IPConstants.app_settings.get(key) != null &&
				IPConstants.app_settings.get(key2) != null)
			{
				state_colors[0] = ColorParser.parseColor(IPConstants.app_settings.get(key));
				state_colors[1] = ColorParser.parseColor(IPConstants.app_settings.get(key2));
				
			}
			
		}
		
		return state_colors;
	}
}
