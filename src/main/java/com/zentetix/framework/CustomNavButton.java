/*
 * Text view used as a back or navigation button and drawn with an icon font. On creation it loads
 * the "soft_back_button_style" style map and applies its text, colors, size and a pressed-state
 * background from it. If the map is empty or applying it throws, it falls back to a transparent
 * style with empty text, taken from app settings. setIcon can later replace the icon glyph.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ParseException;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;

public class CustomNavButton extends TextView implements IStyleKey,IWidget {

	private final Context mContext;
	private String STYLE_KEY = "soft_back_button_style";
	private HashMap<String, String> styleMap = new HashMap<String, String>();
	
	public CustomNavButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public CustomNavButton(Context c){
		super(c);
		mContext = c;
		init();
	}
	@Override
	public void init() {
		setSingleLine(true); 
		setGravity(Gravity.CENTER_VERTICAL);
		// The parser result may be null, which setStyles checks before using it.
		styleMap = StyleJSONParser.getStyleMap(STYLE_KEY);
		setStyles();
		
	}
	

	private void setStyles(){
		try{
				
			if(styleMap != null && styleMap.size() > 0){
				
				Typeface font =FontManager.getInstance(mContext).getFont("webFont.ttf");
				int default_color = ColorParser.parseColor(styleMap.get("bg_color"));
				int[] state_colors = new int[]{default_color,ColorParser.parseColor(styleMap.get("bg_color_onpressed"))};
				 
				// A non-empty icon_text is shown as plain text; otherwise icon_code is rendered as
				// HTML, with slightly different padding in pixels.
				if(Utils.isNotEmpty(styleMap.get("icon_text")))
				{
					setText(styleMap.get("icon_text"));
					setPadding(15, 0, 25, 5);
				}
				else  
				{
					setText(Html.fromHtml(styleMap.get("icon_code")));
					setPadding(15, 0, 20, 0);
				}	 
				
				// A non-empty menu tint color takes precedence over the style's icon_color.
				boolean isTintColorEmpty = true;
				if(IPConstants.app_settings.containsKey("app_std_android_menu_tint_color"))
				{
					String tintColor = IPConstants.app_settings.get("app_std_android_menu_tint_color");
			
					if(Utils.isNotEmpty(tintColor))
					{
						isTintColorEmpty = false;
						int tint = ColorParser.parseColor(IPConstants.app_settings.get("app_std_android_menu_tint_color"));
						setTextColor(tint);
					}
				}
				
				if(isTintColorEmpty)
					setTextColor(ColorParser.parseColor(styleMap.get("icon_color")));
				
				// TextView.setTextSize reads this value as scaled pixels.
				setTextSize(Integer.valueOf(styleMap.get("icon_size")));
				
				if(font != null)
					setTypeface(font);
				
				// Only the pressed shape gets a border and a corner radius; the default shape is a
				// plain fill.
				GradientDrawable gdDefault = new GradientDrawable();
				gdDefault.setColor(state_colors[0]);
				GradientDrawable gdPressed = new GradientDrawable();
				
				gdPressed.setStroke(Integer.valueOf(styleMap.get("border_width")), ColorParser.parseColor(styleMap.get("border_color")));
				gdPressed.setColor(state_colors[1]);
				
				float cornerRadius = Float.valueOf(styleMap.get("corner_radius"));
				gdPressed.setCornerRadius(cornerRadius);
				
				StateListDrawable stateList = new StateListDrawable();
				// The pressed entry must come before the empty catch-all state, because the first
				// matching state wins.
				stateList.addState(new int[]{android.R.attr.state_pressed},gdPressed);
				stateList.addState(new int[]{}, gdDefault);
				setBackgroundDrawable(stateList);
				
				// Returning here skips the fallback. Reaching the code below means the map was
				// empty or a step threw; attributes already set stay in place until setButtonStyle
				// overwrites the text and background.
				return;
			}
		}
		catch(ParseException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		setButtonStyle();
	}
	/**
	 * Uses the webFont typeface and renders the character from Utils.getIconCharacter as HTML,
	 * replacing any text the style set.
	 */
	public void setIcon(String icon_char){
		
			Typeface font = FontManager.getInstance(mContext).getFont("webFont.ttf");
			setTypeface(font);
			setText(Html.fromHtml(Utils.getIconCharacter(icon_char)));
			setPadding(15, 0, 20, 0);
	}
	
	/**
	 * Fallback style: empty text at size 25, a transparent background, and an optional font and
	 * text color from app settings.
	 */
	private void setButtonStyle(){
		
		try {
			
			setText("");
			setTextSize(25);
			
			setSingleLine(true); 
			setGravity(Gravity.CENTER_VERTICAL);
			setBackgroundColor(Color.TRANSPARENT);
			
			if(IPConstants.app_settings.containsKey("app_std_soft_back_font_android")){
				
				Typeface font = FontManager.getInstance(mContext).getFont(IPConstants.app_settings.get("app_std_soft_back_font_android"));
				setTypeface(font);
			}
			
			if(IPConstants.app_settings.containsKey("app_std_back_btn_text_color")){
				
				int backBtnText = ColorParser.parseColor(IPConstants.app_settings.get("app_std_back_btn_text_color"));
				setTextColor(backBtnText);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
}
