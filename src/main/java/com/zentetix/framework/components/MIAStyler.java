/*
 * Applies a map of CSS-like style entries to an Android view. bindStyle checks its inputs and then
 * walks every entry, matching keys without regard to case. Depending on the view's runtime type,
 * each entry sets text color, font, alignment, padding, margins, list divider, underline or text
 * size. Background images and the top margin are handed to the UI thread, while most other changes
 * are made on the calling thread. After the loop the whole map goes to MIADrawableFactory, and any
 * drawable it returns becomes the view's background.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetix.framework.AwesomeTextView;
import com.zentetix.framework.ColorParser;
import com.zentetix.framework.FontManager;
import com.zentetix.framework.ImageManager;
import com.zentetix.framework.Logger;
import com.zentetix.framework.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MIAStyler {

	 /**
	  * Key names recognised in the style map. bindStyle compares each map key to these with
	  * compareToIgnoreCase, so "Font-Size" matches "font-size".
	  */
	 public class StyleAttributes {
		 public static final String STYLE_ATTRIBUTE_BACKGROUND_COLOR = "background-color";
		 public static final String STYLE_ATTRIBUTE_BACKGROUND_COLOR_PRESSED = "hover-background-color";
		 public static final String STYLE_ATTRIBUTE_BACKGROUND_IMAGE = "background-image";
		 public static final String STYLE_ATTRIBUTE_COLOR = "color";
		 public static final String STYLE_ATTRIBUTE_TEXT_ALIGN = "text-align";
		 public static final String STYLE_ATTRIBUTE_TEXT_FONT_SIZE = "font-size";
		 public static final String STYLE_ATTRIBUTE_TEXT_FONT_FAMILY = "font-family";
		 public static final String STYLE_ATTRIBUTE_TEXT_DECORATION = "text-decoration";
		 public static final String STYLE_ATTRIBUTE_TABLE_SEPARATOR = "table-separator";
		 public static final String STYLE_ATTRIBUTE_BORDER_RADIUS = "border-radius";
		 public static final String STYLE_ATTRIBUTE_BORDER_WIDTH = "border-width";
		 public static final String STYLE_ATTRIBUTE_BORDER_COLOR = "border-color";
		 public static final String STYLE_ATTRIBUTE_PADDING_TOP = "padding-top";
		 public static final String STYLE_ATTRIBUTE_PADDING_BOTTOM = "padding-bottom";
		 public static final String STYLE_ATTRIBUTE_PADDING_LEFT = "padding-left";
		 public static final String STYLE_ATTRIBUTE_PADDING_RIGHT = "padding-right";
		 public static final String STYLE_ATTRIBUTE_MARGIN_TOP = "margin-top";
		 public static final String STYLE_ATTRIBUTE_MARGIN_BOTTOM = "margin-bottom";
		 public static final String STYLE_ATTRIBUTE_MARGIN_LEFT = "margin-left";
		 public static final String STYLE_ATTRIBUTE_MARGIN_RIGHT = "margin-right";
	 }
	 
	 
	 /**
	  * associa uno stile ad un oggetto visuale della view
	  * 
	  * @param activity
	  * @param view
	  * @param styles
	  */
	 public static void bindStyle(final Activity activity, final View view , HashMap<String, Object> styles) {
		 
		 // A null or empty map, a null view or a null activity each end the method before anything
		 // is changed. The exception is created only so the logger records a stack trace, and it
		 // never reaches the caller.
		 if (styles == null || styles.size() == 0 ) {
				
				try {
					throw new Exception("style item is null or empty , check your configuration");
				} catch (Exception e) {
					Logger.logD(MIAStyler.class.getSimpleName() , e);
				}
				
				return;
			}
		 
			if (view == null) {
				
				try {
					throw new Exception("view is null , check your configuration");
				} catch (Exception e) {
					Logger.logD(MIAStyler.class.getSimpleName() , e);
				}
				
				return;
			}
			
			if (activity == null) {
			
				try {
					throw new Exception("activity is null , check your configuration");
				} catch (Exception e) {
					Logger.logD(MIAStyler.class.getSimpleName() , e);
				}
				
				return;
			}
	
			
			// Entries are visited in HashMap order, which is unspecified. Every entry is tested
			// against each key below with independent ifs, but the keys are all distinct, so at
			// most one branch acts per entry.
			for (final Iterator<Map.Entry<String, Object>> iterator = styles.entrySet().iterator(); iterator.hasNext(); ) {
				
				Map.Entry<String, Object> item = iterator.next();
				
				String style_key = item.getKey();
				Object style_value = item.getValue();
				
				if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_BACKGROUND_COLOR) == 0) {
					
				}
				
				if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_BACKGROUND_IMAGE) == 0 && style_value instanceof String ) {
					
					final String s =  (String) style_value;
					
					// An AwesomeTextView takes the string as its icon instead of as a background.
					// Because view is non-null here, the else branch covers every other view,
					// which gets the bitmap loaded by getImage.
					if (view instanceof AwesomeTextView) {
						final AwesomeTextView awesome = (AwesomeTextView) view;
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									awesome.setIcon(s);
								}
							});
						}
					}
									
					else if (view instanceof View) {
						
						// The image is loaded on the calling thread, and only
						// setBackgroundDrawable is handed to the UI thread. runOnUiThread runs the
						// task at once when already on that thread and queues it otherwise. A null
						// image leaves the background as it was.
						final Drawable image = getImage(activity, s);
						
						if (image != null) {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									view.setBackgroundDrawable(image);
								}
							});
						}
					}
				}
				
				
				// EditText and Button are TextView subclasses, so such a view receives the same
				// parsed color more than once. An AwesomeTextView also has its icon color set from
				// the same value.
				if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_COLOR) == 0 && style_value instanceof String) {
					
					String style_color = (String) style_value;
					
					if (view instanceof TextView) {
						((TextView) view).setTextColor(ColorParser.parseColor(style_color));
					}
					
					if (view instanceof EditText) {
						((EditText) view).setTextColor(ColorParser.parseColor(style_color));
					}
					
					if (view instanceof AwesomeTextView) {
						((AwesomeTextView) view).setIconColor(ColorParser.parseColor(style_color));
					}
					
					if (view instanceof Button) {
						((Button) view).setTextColor(ColorParser.parseColor(style_color));
					}
				}
				
				// For an AwesomeTextView the font-family value is passed to setIcon. Any other
				// TextView gets the typeface that FontManager returns for that name.
				if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_FONT_FAMILY) == 0 && style_value instanceof String) {
					
					String font = (String) style_value;
					
					if (view instanceof AwesomeTextView) {
						((AwesomeTextView) view).setIcon(font);
					}
				
					else if (view instanceof TextView) {
						((TextView) view).setTypeface(FontManager.getInstance(activity).getFontByName(font));
					}
				}
				
				
				// getGravity maps "center" and "right" to those gravities and any other word to
				// LEFT. Subclasses match more than one check, so they get the same gravity
				// repeatedly.
				if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_ALIGN) == 0 && style_value instanceof String) {
					
					String style_font_align = (String) style_value;
					
					if (view instanceof TextView) {
						((TextView) view).setGravity(getGravity(style_font_align));
					}
					
					if (view instanceof EditText) {
						((EditText) view).setGravity(getGravity(style_font_align));
					}
					
					if (view instanceof AwesomeTextView) {
						((AwesomeTextView) view).setGravity(getGravity(style_font_align));
					}
					
					
					if (view instanceof Button) {
						((Button) view).setGravity(getGravity(style_font_align));
					}
				}
				
				// Padding values are read as dp through Utils.parseValueToInt and converted to
				// pixels, and the int cast drops any fraction. For example, 8 at density 2.0
				// becomes 16 px. Only the right edge changes; the other three edges keep the
				// view's current padding.
				if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_RIGHT) == 0) {
					
					int value = Utils.parseValueToInt(style_value);
					
					value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value, activity.getResources().getDisplayMetrics());
					
					
					view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), value, view.getPaddingBottom());
					
				}
				
				// Margins require the view's layout params to be LinearLayout.LayoutParams,
				// meaning the view must sit in a LinearLayout; otherwise the cast throws
				// ClassCastException. The dp-to-pixel conversion works as it does for padding.
				if(style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_LEFT) == 0){
					
					int value = Utils.parseValueToInt(style_value);
					
					value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value, activity.getResources().getDisplayMetrics());
					
					
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
					layoutParams.leftMargin = value;
					view.setLayoutParams(layoutParams);
				}
				
				if(style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_TOP) == 0){
					
					int value = Utils.parseValueToInt(style_value);
					
					value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value, activity.getResources().getDisplayMetrics());
					
					
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
					layoutParams.topMargin = value;
					// The margin is written on the calling thread, but setLayoutParams is posted
					// to the UI thread, and the Runnable captures this final reference. The left,
					// bottom and right margins instead call setLayoutParams directly.
					final LinearLayout.LayoutParams l = layoutParams;
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							view.setLayoutParams(l);
						}
					});
				}
				
				if(style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_BOTTOM) == 0){
					
					int value = Utils.parseValueToInt(style_value);
					
					value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value, activity.getResources().getDisplayMetrics());
					
					
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
					layoutParams.bottomMargin = value;
					view.setLayoutParams(layoutParams);
				}
				
				if(style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_RIGHT) == 0){
					
					int value = Utils.parseValueToInt(style_value);
					
					value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value, activity.getResources().getDisplayMetrics());
					
					
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
					layoutParams.rightMargin = value;
					view.setLayoutParams(layoutParams);
				}
				
				
				if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_TOP) == 0) {
					
					int value = Utils.parseValueToInt(style_value);
					
					value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value, activity.getResources().getDisplayMetrics());
							
					view.setPadding(view.getPaddingLeft(), value , view.getPaddingRight(), view.getPaddingBottom());
					
				}
				
				if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_BOTTOM) == 0) {
					
					int value = Utils.parseValueToInt(style_value);
					
					value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value, activity.getResources().getDisplayMetrics());

					view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), value);
					
				}
				
				if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_LEFT) == 0) {
					
					int value = Utils.parseValueToInt(style_value);
					
					value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value, activity.getResources().getDisplayMetrics());
					
					view.setPadding(value, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
					
				}
				
				// A non-string value counts as an empty string and does nothing. Only "none" on a
				// ListView has an effect, and it removes the divider.
				if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TABLE_SEPARATOR) == 0) {
					
					String value = "";
					if(style_value instanceof String){
						value = (String) style_value;
					}
					
					if (view instanceof ListView && value.compareToIgnoreCase("none") == 0) {
						((ListView)view).setDivider(null);
					}
					
				}
				
				// "underlined" replaces the view's paint flags with UNDERLINE_TEXT_FLAG alone
				// rather than adding it, so any flags set earlier are cleared.
				if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_DECORATION) == 0) {
					
					String value = "";
					
					if(style_value instanceof String){
						value = (String) style_value;
					}
					
					if (view instanceof TextView && value.compareToIgnoreCase("underlined") == 0) {
						((TextView)view).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
					}
					
					if (view instanceof EditText && value.compareToIgnoreCase("underlined") == 0) {
						((EditText)view).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
					}
					
					if (view instanceof Button && value.compareToIgnoreCase("underlined") == 0) {
						((Button)view).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
					}
					
				}
				
					if (style_key.compareToIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_FONT_SIZE) == 0) {
					
					// The size stays 14 when the value is not an Integer, String, Float or Double.
					// A String that is not numeric makes Float.parseFloat throw
					// NumberFormatException.
					float size = 14;
						
					if(style_value instanceof Integer){
						size = Float.parseFloat(String.valueOf(((Integer) style_value)));
					}
					
					if(style_value instanceof String){
						size = Float.parseFloat((String) style_value);
					}
					
					if(style_value instanceof Float){
						size = (Float) style_value;
					}
					
					if(style_value instanceof Double){
						size = Float.parseFloat((String.valueOf(((Double) style_value))));
					}
					
					// Text size is applied in sp. An AwesomeTextView's icon size gets the value
					// truncated to an int, so 15.7 becomes 15.
					if (view instanceof TextView) {
						((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
					}
					if (view instanceof EditText) {
						((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
					}
					if (view instanceof Button) {
						((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_SP,  size);
					}
					if (view instanceof AwesomeTextView) {
						((AwesomeTextView) view).setIconSize((int) size);
					}
				}
				
			}
			
			
			// This runs after the loop and on the calling thread. If bindStyle runs on the UI
			// thread, a background image from the loop is already set and this drawable replaces
			// it. From another thread, the posted image may land afterwards instead.
			Drawable drawable = MIADrawableFactory.getDrawable(activity, styles);
			
			
			if (drawable != null) {
				view.setBackgroundDrawable(drawable);
			}
	 }
	 
	 
	 private static Drawable getBackgroundRadius(float radius) {
		 
		 GradientDrawable ret = new GradientDrawable();
		 ret.setCornerRadius(radius);
		 return ret;
	 }
	 
	 
	 /**
	  * restiuisce un colore in funzione di una sua definzione nei css
	  * 
	  * @param value
	  * @return
	  */
	 private static int getColor(String value) {
		 
		 int color = Color.BLACK;
		 
			try {
				color = ColorParser.parseColor(value);
			} catch (Exception e) {
			}
		 return color;
	 }
	
	/**
	 * Matching ignores case, so "CENTER" works. A null value or any unrecognised word yields
	 * Gravity.LEFT.
	 */
	private static int getGravity(String alignment) {
		int gravity = Gravity.LEFT;
		
		if (alignment != null && alignment.compareToIgnoreCase("center") == 0) {
			gravity = Gravity.CENTER;
		}
		
		if (alignment != null && alignment.compareToIgnoreCase("right") == 0) {
			gravity = Gravity.RIGHT;
		}
		
		return gravity;
	}
	
	/**
	 * Builds a new ImageManager on each call and wraps the bitmap from getImageF in a
	 * BitmapDrawable. An exception while wrapping leaves the result null, which bindStyle treats
	 * as no image.
	 */
	private static Drawable getImage(Context context , String image) {
		
		 Drawable ret = null;
		 
		 ImageManager im = new ImageManager(context);
		 
		 Bitmap background = im.getImageF(image);
		 
			try {
				ret = new BitmapDrawable(background);
			} catch (Exception e) {
			}
			
			return ret;
	 }
}
