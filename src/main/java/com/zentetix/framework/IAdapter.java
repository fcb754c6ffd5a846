/*
 * Holds shared setting keys and style values for list adapters, and declares the methods an
 * adapter implements. The static arrays and values are computed from IPConstants.app_settings when
 * the interface is first initialized. That map must therefore already hold every key read here, or
 * initialization throws. Each two-element array is built from a plain key at index 0 and its
 * alternate key at index 1.
 */
package com.zentetix.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

public interface IAdapter {

	/**
	 * These strings are keys into IPConstants.app_settings, not color values themselves.
	 */
	public static final String LABEL_COLOR = "app_std_label_table_color";
	public static final String LABEL_ALTERNATE_COLOR = "app_std_label_table_color_alternate";


	public static final String TITLE_COLOR = "app_std_title_table_color";
	public static final String TITLE_ALTERNATE_COLOR = "app_std_title_table_color_alternate";

	public static final String CATEGORY_TITLE_COLOR = "app_std_category_title_table_color";
	public static final String CATEGORY_TITLE_ALTERNATE_COLOR = "app_std_category_title_table_color_alternate";
	
	
	
	public static final String SUBTITLE_COLOR = "app_std_subtitle_table_color";
	public static final String SUBTITLE_ALTERNATE_COLOR = "app_std_subtitle_table_color_alternate";

	
	public static final String ROW_COLOR = "app_std_row_table_color";
	public static final String ROW_ALTERNATE_COLOR = "app_std_row_table_alternate_color";

	public static final String ROW_COLOR_CATEGORY = "app_std_category_row_table_color";
	public static final String ROW_ALTERNATE_COLOR_CATEGORY = "app_std_category_row_table_color_alternate";
	
	
	public static final String BOOKING_ROW_COLOR = "app_std_booking_row_table_color";
	public static final String BOOKING_ROW_ALTERNATE_COLOR = "app_std_booking_row_table_alternate_color";
	

	/**
	 * Keys for row background and other image settings; none of them is read inside this
	 * interface.
	 */
	public static final String ROW_BG = "app_std_table_row_image_bg";
	
	public static final String ROW_BG2 = "app_std_table_row_image_bg2";
	
	public static final String ROW_BG3 = "app_std_table_row_image_bg3";
	

	public static final String ROW_BG4 = "app_std_table_row_image_bg4";
	
	/**
	 * Used for any row setting equal to CLEAR. As an ARGB int, 0 has zero alpha, so such rows get
	 * a transparent ColorDrawable.
	 */
	public static  final int CLEAR_COLOR = 0;
	
	public static final String LIST_LABEL_COLOR = "list_label_color";
	public static final String LIST_LABEL_ALTERNATE_COLOR = "list_label_alternate_color";
	
	public static final String DISCLOSOURE = "app_arrow_svc_ico";
	public static final String DISCLOSOURE_ALTERNATE = "app_arrow_svc_ico_alternate";
	
	public static final float scale = 0.7f;
	
	public static final String DISTANCE_BG = "app_std_distance_image_bg";
	
	public static final String CLEAR = "clear";
//	get colors
	 public static final int[] colors = new int[] {
		
		IPConstants.app_settings.get(ROW_COLOR).equalsIgnoreCase(CLEAR)?CLEAR_COLOR:ColorParser.parseColor(IPConstants.app_settings.get(ROW_COLOR)),
		IPConstants.app_settings.get(ROW_ALTERNATE_COLOR).equalsIgnoreCase(CLEAR)?CLEAR_COLOR:ColorParser.parseColor(IPConstants.app_settings.get(ROW_ALTERNATE_COLOR))

    };
    
    /**
     * As with colors above, an entry is CLEAR_COLOR when its setting equals "clear" ignoring case,
     * and otherwise ColorParser's result. A missing key makes equalsIgnoreCase throw during
     * initialization.
     */
    public static final int[] categoryColors = new int[] {
		
		IPConstants.app_settings.get(ROW_COLOR_CATEGORY).equalsIgnoreCase(CLEAR)?CLEAR_COLOR:ColorParser.parseColor(IPConstants.app_settings.get(ROW_COLOR_CATEGORY)),
		IPConstants.app_settings.get(ROW_ALTERNATE_COLOR_CATEGORY).equalsIgnoreCase(CLEAR)?CLEAR_COLOR:ColorParser.parseColor(IPConstants.app_settings.get(ROW_ALTERNATE_COLOR_CATEGORY))

    };
    
    
    /**
     * This must stay below colors, because Java rejects a static initializer that reads a later
     * field by its simple name. These drawable instances are shared by everything that uses this
     * interface.
     */
    public  static final ColorDrawable[] colorDrawables = new ColorDrawable[] {
    	new ColorDrawable(colors[0]),
    	new ColorDrawable(colors[1])
    };
    
    public  static final ColorDrawable[] colorDrawablesCategory = new ColorDrawable[] {
    	new ColorDrawable(categoryColors[0]),
    	new ColorDrawable(categoryColors[1])
    };
    
  //bookings row colors
	 public static final int[] bookingRowColors = new int[] {
		
		IPConstants.app_settings.get(BOOKING_ROW_COLOR).equalsIgnoreCase(CLEAR)?CLEAR_COLOR:ColorParser.parseColor(IPConstants.app_settings.get(BOOKING_ROW_COLOR)),
		IPConstants.app_settings.get(BOOKING_ROW_ALTERNATE_COLOR).equalsIgnoreCase(CLEAR)?CLEAR_COLOR:ColorParser.parseColor(IPConstants.app_settings.get(BOOKING_ROW_ALTERNATE_COLOR)),

    };
    
    /**
     * Built from bookingRowColors in the same way, so it must also stay below that array.
     */
    public  static final ColorDrawable[] bookingColorDrawables = new ColorDrawable[] {
    	new ColorDrawable(bookingRowColors[0]),
    	new ColorDrawable(bookingRowColors[1])
    };
       
    
    
    /**
     * Unlike the row colors, title, subtitle and label values go straight to ColorParser with no
     * "clear" check.
     */
    public static final int[] title_colors = new int[]
    {
    	
    	ColorParser.parseColor(IPConstants.app_settings.get(TITLE_COLOR)),
    	ColorParser.parseColor(IPConstants.app_settings.get(TITLE_ALTERNATE_COLOR))
    };
    
    
    public static final int[] category_title_colors = new int[]
    {
    	
    	ColorParser.parseColor(IPConstants.app_settings.get(CATEGORY_TITLE_COLOR)),
    	ColorParser.parseColor(IPConstants.app_settings.get(CATEGORY_TITLE_ALTERNATE_COLOR))
    };
    
    
     
    public static final int[] subtitle_colors = new int[]
    {
    	
    	ColorParser.parseColor(IPConstants.app_settings.get(SUBTITLE_COLOR)),
    	ColorParser.parseColor(IPConstants.app_settings.get(SUBTITLE_ALTERNATE_COLOR))
    };
    
    /**
     * Built from the same two keys as subtitle_colors, so the two arrays hold equal values.
     */
    public static final int[] subtitle_extra_colors = new int[]
    {
    	
    	ColorParser.parseColor(IPConstants.app_settings.get(SUBTITLE_COLOR)),
    	ColorParser.parseColor(IPConstants.app_settings.get(SUBTITLE_ALTERNATE_COLOR))
    };


    public static final int[] label_colors = new int[]
    {
    	
    	ColorParser.parseColor(IPConstants.app_settings.get(LABEL_COLOR)),
    	ColorParser.parseColor(IPConstants.app_settings.get(LABEL_ALTERNATE_COLOR))
    };
    
  //get an alpha value for rows
    public static final int alpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_row_table_alpha")) * 255);
    /**
     * Like alpha above, the setting is a fraction scaled by 255 and rounded. For example, "0.5"
     * gives 127.5 and then 128. Float.parseFloat throws if the key is missing or not numeric.
     */
    public static final int bookingRowAlpha = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_booking_row_table_alpha")) * 255);
    
    
    //booking row styles
    public static final int booking_title_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_row_title_color"));
	
	/**
	 * This key is the same string as SUBTITLE_COLOR, so it matches subtitle_colors[0].
	 */
	public static final int booking_subtitle_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color"));
    
	/**
	 * This key is the same string as LABEL_COLOR, so it matches label_colors[0].
	 */
	public static final int booking_label_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_label_table_color"));
	
	
	 public void init();

	    public Bitmap getBitmapFormDB(String icon, float scale);
	    
	    
    public BitmapDrawable manageBitmap(String galleryItemIcon, float scale);
    
    
    
    public Object resolveLayoutItems(Object theItems, View theRootView);

}
