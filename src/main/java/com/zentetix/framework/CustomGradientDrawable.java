/*
 * Static factory for GradientDrawable shapes with a solid fill or a gradient, a stroke, and corner
 * rounding. Each overload fills and strokes a new drawable, then either rounds all corners equally
 * or, when a round mode is given, rounds one side only through getHomogenRadii. The instance
 * constructor and init do nothing.
 */
package com.zentetix.framework;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;

public final class CustomGradientDrawable implements IWidget {
	

	public CustomGradientDrawable(){
		
	}
	
	public void init(){}
	
	/**
	 * Solid fill; a null or empty roundMode rounds all four corners by cornerRadius.
	 */
	public static GradientDrawable getShapedDrawable(float cornerRadius,
												int fill,
												int stroke,
												int strokeWidth,
												String roundMode){
		
		
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fill);
		gd.setStroke(strokeWidth, stroke);
		
		if(Utils.isNotEmpty(roundMode))
				gd.setCornerRadii(getHomogenRadii(cornerRadius,roundMode));
			else
				gd.setCornerRadius(cornerRadius);

		return gd;
	}
	
	/**
	 * Note To Set .setCornerRadius only gradient drawable supported
	 * @param cornerRadius 
	 * @param fill
	 * @param stroke
	 * @param strokeWidth
	 * @param roundMode: must be "round_left/round_rigth/round_top/round_bottom"
	 * @return
	 */	
	public static GradientDrawable getShapedDrawable(String shape,
			float cornerRadius,
			int fillStart,
			int fillEnd,
			int stroke,
			int strokeWidth,
			String roundMode){
		
			// The gradient runs from fillStart at the top to fillEnd at the bottom; only "oval"
			// changes the shape, and any other value keeps the default rectangle.
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {fillStart,fillEnd});
			
			if(Utils.isNotEmpty(shape) && shape.equalsIgnoreCase("oval"))
			gd.setShape(GradientDrawable.OVAL);
			
			
			gd.setStroke(strokeWidth, stroke);
		
		
			if(Utils.isNotEmpty(roundMode))
				gd.setCornerRadii(getHomogenRadii(cornerRadius,roundMode));
			else
				gd.setCornerRadius(cornerRadius);
			
			return gd;
	}
	
	/**
	 * cornerRadius, stroke and strokeWidth must hold Strings, because they are cast and parsed:
	 * other types throw ClassCastException and non-numeric text throws NumberFormatException.
	 */
	public static GradientDrawable getShapedDrawable(int shape,Object cornerRadius,ArrayList<String> fillColors,GradientDrawable.Orientation orientation,
			Object stroke,Object strokeWidth,String roundMode){

	int[] colorIntArray=getColorArray(fillColors);
	
	GradientDrawable gd = new GradientDrawable(orientation,colorIntArray);
	gd.setShape(shape);
	gd.setStroke(Integer.valueOf((String) strokeWidth), ColorParser.parseColor((String) stroke));
	float cornerRad=Float.valueOf((String) cornerRadius);
	if(Utils.isNotEmpty(roundMode)){
		gd.setCornerRadii(getHomogenRadii(cornerRad,roundMode));
	}
	else{
		gd.setCornerRadius(cornerRad);
	}
	return gd;
	} 
	
	
	/**
	 * Parses each color string in list order; an empty list gives an empty array.
	 */
	private static int[] getColorArray(ArrayList<String> fillColors){
		int len=fillColors.size();
		int[] colorIntArray=new int[len];
		for(int i=0;i<len;i++){
			colorIntArray[i]=ColorParser.parseColor(fillColors.get(i));
		}
		return colorIntArray;
	}
	
	/**
	 * Note To Set .setCornerRadius only gradient drawable supported
	 * @param cornerRadius 
	 * @param fill
	 * @param stroke
	 * @param strokeWidth
	 * @return
	 */	
	public static GradientDrawable getShapedDrawable(  
			float cornerRadius,
			int fill,
			int stroke,
			int alphaFill,
			int alphaStroke,
			int strokeWidth,
			String roundMode){
		
		GradientDrawable gd = new GradientDrawable();
		// The alpha arguments replace the alpha of the fill and stroke colors.
		gd.setColor(getARGB(alphaFill, fill)); 
		gd.setStroke(strokeWidth, getARGB(alphaStroke, stroke));
		
		if(Utils.isNotEmpty(roundMode))
				gd.setCornerRadii(getHomogenRadii(cornerRadius,roundMode));
		else
				gd.setCornerRadius(cornerRadius);

		return gd;
	}

	/**
	 * Keeps red, green and blue and replaces alpha, e.g. alpha 128 with opaque red gives
	 * 0x80FF0000.
	 */
	public static int getARGB(int alpha,int color) {
	    return Color.argb( alpha, Color.red( color ), Color.green( color ), Color.blue( color )); 
	}
	
	/**
	 * Builds the eight values setCornerRadii expects: an x and a y radius for top-left, top-right,
	 * bottom-right and bottom-left, in that order. round_top fills indices 0 to 3, round_bottom 4
	 * to 7, round_left 0, 1, 6 and 7, and round_right 2 to 5. Any other mode leaves all zeros,
	 * which gives square corners.
	 */
	private static float[] getHomogenRadii(float radius,String roundMode){
		float[] radii = new float[8];
		
		if(roundMode.equalsIgnoreCase("round_top")){
			for(int i=0;i<8;i++){
				if(i<4)
					radii[i]=radius;
				else
					radii[i]=0;
			}
			return radii;
		}
		if(roundMode.equalsIgnoreCase("round_bottom")){
			for(int i=0;i<8;i++){
				if(i>3)
					radii[i]=radius;
				else
					radii[i]=0;
			}
		}
		else
			if(roundMode.equalsIgnoreCase("round_left")){
				for(int i=0;i<8;i++){
					if(i<2 || i>5)
						radii[i]=radius;
					else
						radii[i]=0;
				}
			}
			else
				if(roundMode.equalsIgnoreCase("round_right")){
					for(int i=0;i<8;i++){
						if(i > 1 && i < 6)
							radii[i]=radius;
						else
							radii[i]=0;
					}
				}
		
		return radii;
		
	}
}
