/*
 * Applies sync-bar styling from IPConstants.app_settings. Two helpers set text color, font and
 * size on the sync label and the sync time views, each only for keys that are present, and a third
 * picks the bar's background. Each one returns the view it was given.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CustomSyncLayoutView implements IView {

	/**
	 * Only NumberFormatException, from parsing the size, is caught and printed; any color and font
	 * set before it stay applied.
	 */
	public static TextView setCustomSyncBarText(TextView tv, Context mContext) {
		try {
			if (IPConstants.app_settings.containsKey("app_std_detail_view_sync_text_color")) {
				tv.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_detail_view_sync_text_color")));
			}
			
			if (IPConstants.app_settings.containsKey("app_std_detail_view_sync_text_font_android")) {
				FontManager mFontManager = FontManager.getInstance(mContext);
				Typeface tvHeaderTypeface = mFontManager.getFont(IPConstants.app_settings.get("app_std_detail_view_sync_text_font_android"));
				tv.setTypeface(tvHeaderTypeface);				
			}	

			if (IPConstants.app_settings.containsKey("app_std_detail_view_sync_text_size")) {
				tv.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_detail_view_sync_text_size")));
			}	
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return tv;
	}
	
	/**
	 * Same flow as setCustomSyncBarText but with the sync_time keys, so the time text can be
	 * styled apart from the label.
	 */
	public static TextView setCustomSyncBarTime(TextView tv, Context mContext) {
		try {
			if (IPConstants.app_settings.containsKey("app_std_detail_view_sync_time_text_color")) {
				tv.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_detail_view_sync_time_text_color")));
			}
			
			if (IPConstants.app_settings.containsKey("app_std_detail_view_sync_time_text_font_android")) {
				FontManager mFontManager = FontManager.getInstance(mContext);
				Typeface tvHeaderTypeface = mFontManager.getFont(IPConstants.app_settings.get("app_std_detail_view_sync_time_text_font_android"));
				tv.setTypeface(tvHeaderTypeface);				
			}

			if (IPConstants.app_settings.containsKey("app_std_detail_view_sync_time_text_size")) {
				tv.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_detail_view_sync_time_text_size")));
			}	
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return tv;
	}
	
	/**
	 * Nothing changes when the color key is missing. When it is present, "clear" leaves the
	 * drawable null, which removes the background, and any other color becomes a flat shape
	 * drawable. A configured image then overrides either one.
	 */
	public static LinearLayout setSyncBarLayoutBG(LinearLayout syncLayout, Context mContext) {
		try {
		    if (IPConstants.app_settings.get("app_std_detail_view_sync_bg_color")!= null) {
		        Drawable syncBg = null;
				if (!IPConstants.app_settings.get("app_std_detail_view_sync_bg_color").equalsIgnoreCase("clear")) {
					int syncFill = ColorParser.parseColor(IPConstants.app_settings.get("app_std_detail_view_sync_bg_color"));
	
					syncBg = CustomGradientDrawable.getShapedDrawable(0.0f, syncFill, syncFill, 1, null);
				}
	
				if ( IPConstants.app_settings.containsKey("app_std_detail_view_sync_bg_image") ) {
					// The result is assigned even if the loader returns null, in which case the
					// background is cleared.
					syncBg = (BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_detail_view_sync_bg_image"), mContext);
				}
				syncLayout.setBackgroundDrawable(syncBg);
		    }
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return syncLayout;
	}
	
}
