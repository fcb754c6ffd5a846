/*
 * Styles progress-bar pieces from the shared IPConstants.app_settings string map. Each static
 * helper checks for its own keys, turns their values into colors, fonts, sizes, images or scale
 * factors, applies them to the view it is given, and returns that same view so calls can be
 * chained. Keys that are absent leave the view's current look unchanged. getSpinnerImageView
 * relies on getPBarScalingFactor to size its default icon, and getAnimation builds the spin a
 * spinner view can run.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CustomProgressBar implements IView {
	
	/**
	 * Builds a new rotation on each call, using interpolator and duration constants inherited from
	 * IView. Returns null if building it throws.
	 */
	public static Animation getAnimation() {
		Animation mRotateAnimation = null;
		try {
			// Two full turns around the view's center, repeated forever
			mRotateAnimation = new RotateAnimation(0, +720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
			  0.5f);
			mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
			mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
			// INFINITE with RESTART starts each cycle again from 0 degrees; because 720 is a whole
			// number of turns, the jump back lands on the same angle.
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setRepeatMode(Animation.RESTART);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 return mRotateAnimation;
	}
	
	/**
	 * Applies the standard text color, font and size keys, each only when present. Only
	 * NumberFormatException from the size parse is caught; it is printed, and the view is returned
	 * with the color and font already set.
	 */
	public static TextView setCustomPBarText(TextView mPBarTextView, Context mContext) {
		try {
			if (IPConstants.app_settings.containsKey("app_std_progressbar_text_color")) {
				mPBarTextView.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_progressbar_text_color")));
			}

			if (IPConstants.app_settings.containsKey("app_std_progressbar_text_font_android")) {
				FontManager mFontManager = FontManager.getInstance(mContext);
				Typeface tvHeaderTypeface = mFontManager.getFont(IPConstants.app_settings.get("app_std_progressbar_text_font_android"));
				mPBarTextView.setTypeface(tvHeaderTypeface);				
			}	

			if (IPConstants.app_settings.containsKey("app_std_progressbar_text_size")) {
				// setTextSize with a bare float uses scaled-pixel units, so a value of "14" gives
				// 14sp.
				mPBarTextView.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_progressbar_text_size")));
			}	
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return mPBarTextView;
	}
	
	/**
	 * Same flow as setCustomPBarText, except the color comes from the centerted_progressbar key.
	 * Font and size still come from the app_std keys, so both texts share them.
	 */
	public static TextView setCustomCentertedPBarText(TextView mPBarTextView, Context mContext) {
		try {
			if (IPConstants.app_settings.containsKey("centerted_progressbar_text_color")) {
				mPBarTextView.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("centerted_progressbar_text_color")));
			}

			if (IPConstants.app_settings.containsKey("app_std_progressbar_text_font_android")) {
				FontManager mFontManager = FontManager.getInstance(mContext);
				Typeface tvHeaderTypeface = mFontManager.getFont(IPConstants.app_settings.get("app_std_progressbar_text_font_android"));
				mPBarTextView.setTypeface(tvHeaderTypeface);				
			}	

			if (IPConstants.app_settings.containsKey("app_std_progressbar_text_size")) {
				mPBarTextView.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_progressbar_text_size")));
			}	
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return mPBarTextView;
	}
	
	/**
	 * Same flow again; only the color key differs, using the footer-specific one.
	 */
	public static TextView setCustomPBarFooterText(TextView mPBarTextView, Context mContext) {
		try {
			if (IPConstants.app_settings.containsKey("app_std_progressbar_footer_text_color")) {
				mPBarTextView.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_progressbar_footer_text_color")));
			}

			if (IPConstants.app_settings.containsKey("app_std_progressbar_text_font_android")) {
				FontManager mFontManager = FontManager.getInstance(mContext);
				Typeface tvHeaderTypeface = mFontManager.getFont(IPConstants.app_settings.get("app_std_progressbar_text_font_android"));
				mPBarTextView.setTypeface(tvHeaderTypeface);				
			}	

			if (IPConstants.app_settings.containsKey("app_std_progressbar_text_size")) {
				mPBarTextView.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_progressbar_text_size")));
			}	
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return mPBarTextView;
	}
	
	/**
	 * Uses date-specific keys for color, font and size, so the date line can be styled apart from
	 * the other progress texts.
	 */
	public static TextView setCustomPBarDateText(TextView mPBarDateTextView, Context mContext) {
		try {
			if (IPConstants.app_settings.containsKey("app_std_progressbar_date_text_color")) {
				mPBarDateTextView.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_progressbar_date_text_color")));
			}

			if (IPConstants.app_settings.containsKey("app_std_progressbar_date_text_font_android")) {
				FontManager mFontManager = FontManager.getInstance(mContext);
				Typeface tvHeaderTypeface = mFontManager.getFont(IPConstants.app_settings.get("app_std_progressbar_date_text_font_android"));
				mPBarDateTextView.setTypeface(tvHeaderTypeface);				
			}		

			if (IPConstants.app_settings.containsKey("app_std_progressbar_date_text_size")) {
				mPBarDateTextView.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_progressbar_date_text_size")));
			}	
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return mPBarDateTextView;
	}
	
	/**
	 * A custom spinner icon is scaled by the caller's scaleFactor. The default drawable instead
	 * uses the header scaling factor, so scaleFactor does not affect it. If the custom image comes
	 * back null, the view keeps whatever drawable it already had.
	 */
	public static ImageView getSpinnerImageView(ImageView iv, Context mContext, float scaleFactor) {
		Float scale = getPBarScalingFactor("header");
		
		if (IPConstants.app_settings.containsKey("centered_progressbar_spinner_icon")) {
			BitmapDrawable image = (BitmapDrawable) BitmapLoader.getScaledImage(IPConstants.app_settings.get("centered_progressbar_spinner_icon"), scaleFactor, mContext);
			if (image != null) {
				iv.setImageDrawable(image);
			}
		} else {
			iv.setImageDrawable(BitmapLoader.getScaledImageDrawable(R.drawable.spinner_icon, scale.floatValue(), mContext));
		}			
		
		return iv;
	}
	
	/**
	 * Sets one background color on both the inner pBar_layout view and the outer layout. If an
	 * image is configured and loads, it then replaces only the outer layout's background, so the
	 * inner view keeps the color.
	 */
	public static LinearLayout setPBarLayoutBG(LinearLayout footerLayout, Context mContext) {
		try {
			
			int headerColor = Color.TRANSPARENT;

			
			String pogress_bar_bg_color = 
					(IPConstants.app_settings.get("app_std_progressbar_bg_color"));
			// A missing, empty or "clear" value gives transparent; any other value is parsed as a
			// color.
			if(Utils.isEmpty(pogress_bar_bg_color) ||
					pogress_bar_bg_color.equalsIgnoreCase("clear"))
			headerColor = Color.TRANSPARENT;
			else
					headerColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_progressbar_bg_color"));
			
			// footerLayout must contain a LinearLayout with id pBar_layout for this cast and the
			// call after it to work.
			LinearLayout pBarLayout = (LinearLayout) footerLayout.findViewById(R.id.pBar_layout);
			pBarLayout.setBackgroundColor(headerColor);
			
			footerLayout.setBackgroundColor(headerColor);
			
			if ( !Utils.isEmpty(IPConstants.app_settings.get("app_std_progressbar_bg_image")) && 
						IPConstants.app_settings.containsKey("app_std_progressbar_bg_image")
						) {
				BitmapDrawable pBarBg = (BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_progressbar_bg_image"), mContext);
				if (pBarBg != null) {
					footerLayout.setBackgroundDrawable(pBarBg);
				} 
			}				
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return footerLayout;
	}

	/**
	 * "footer" (after trimming spaces) selects the footer key, and any other text, such as
	 * "header", selects the header key. A missing key or an unparsable value gives 1.0, so "1.5"
	 * yields 1.5 and "abc" yields 1.0.
	 */
	public static Float getPBarScalingFactor(String scale_type) {
	    try {
	        if (scale_type.trim().equals("footer")) {
	            if (IPConstants.app_settings.containsKey("app_footer_std_progressbar_spinner_scaling_factor")) {
	                return Float.valueOf(IPConstants
	                        .app_settings.get("app_footer_std_progressbar_spinner_scaling_factor"));
	            }
	        } else {
	            if (IPConstants.app_settings.containsKey("app_header_std_progressbar_spinner_scaling_factor")) {
	                return Float.valueOf(IPConstants
	                        .app_settings.get("app_header_std_progressbar_spinner_scaling_factor"));
	            }
	        }
	    }
	    catch(NumberFormatException e) {
	        e.printStackTrace();
	        return 1.0f;
	    }
	    return 1.0f;
	}	 
	/**
	 * Gives the view a shaped background from a fill and a stroke color, defaulting to gray and
	 * black when the centered_progressbar keys are absent. A null view is returned untouched. Any
	 * exception while building is printed, and the old background stays.
	 */
	public static View setBg(View view){
		if (view != null) {
			int fill = Color.GRAY;
			int stroke = Color.BLACK;
			try {
				if (IPConstants.app_settings.containsKey("centered_progressbar_bg_color")) {
					fill = ColorParser.parseColor(IPConstants.app_settings.get("centered_progressbar_bg_color"));
				}

				if (IPConstants.app_settings.containsKey("centered_progressbar_stroke_color")) {
					stroke = ColorParser.parseColor(IPConstants.app_settings.get("centered_progressbar_stroke_color"));
				}

				GradientDrawable gd = CustomGradientDrawable.getShapedDrawable(6.0f, fill, stroke, 3, null);

				view.setBackgroundDrawable(gd);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}
}
