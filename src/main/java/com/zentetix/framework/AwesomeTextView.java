/*
 * Text view that draws icons as glyphs of a web font, with glyph, size and color coming from XML
 * attributes, from app_settings keys or from direct calls. The icon code string is turned into
 * text according to its length. A pressed-state background can be built from a style map that init
 * reads once.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.AttributeSet;

import java.util.HashMap;

public class AwesomeTextView extends ClickableTextView implements IStyleKey, IWidget {
	private String STYLE_KEY="soft_back_button_style";
	private HashMap<String, String> styleMap = new HashMap<String, String>();
	
	private final Context mContext;

	public AwesomeTextView(final Context context) {
		super(context);
		mContext = context;
		init();
	}

	public AwesomeTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		// Only the attribute-set constructor reads the icon attributes. Because init runs first,
		// attribute values override its defaults, and the one-argument constructor keeps those
		// defaults.
		setImageFromAttribute(context, attrs);
	}

	private void setImageFromAttribute(final Context context,
			final AttributeSet attrs) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
				    R.styleable.IconifyView, 0, 0);

		try {
			String unicode = typedArray.getString(R.styleable.IconifyView_setAwesomeFontCode);
			if ((unicode != null) && (unicode.length() > 0)){
				setIcon(unicode);
			}
			// A missing size attribute gives 14 and a missing color gives white, so an icon
			// declared in XML is white unless a color is set.
			int icon_size = typedArray.getInt(R.styleable.IconifyView_setAwesomeFontSize, 14);
			setIconSize(icon_size);
			int color = typedArray.getColor(R.styleable.IconifyView_setAwesomeFontColor, android.graphics.Color.WHITE);
			setTextColor(color);
		} finally {
		    // Recycling in finally returns the TypedArray even if setIcon throws.
		    typedArray.recycle();
		}
	}

	@Override
	public void init() {
		try{
			setSingleLine(true);
			setTextSize(14);
			// If the style lookup throws, styleMap keeps the empty map from its field initializer.
			styleMap = StyleJSONParser.getStyleMap(STYLE_KEY);
		}
		catch(Exception e){
			e.printStackTrace();

		}
	}
	public void setIconSize(int size){
		// Zero or negative sizes fall back to 14.
		if (size > 0)
			setTextSize(size);
		else
			setTextSize(14);
	}
	
	public void setIconColorByKey(String key){
		if (Utils.isNotEmpty(key)){
			if (IPConstants.app_settings.containsKey(key)){
				String hex = IPConstants.app_settings.get(key);
				setIconColor(hex);
			}
		}
	}
	public void setIconColorByKey(String key, boolean hasState){
		if (hasState){
			setStateColorsByKey(key);
		}
		else{
			setIconColorByKey(key);
		}
	}
	/**
	 * The pressed background is applied after the text color in both branches, whatever hasState
	 * is.
	 */
	public void setIconColorByKey(String key, boolean hasState, boolean hasBgState){
		if (hasState){
			setStateColorsByKey(key);
			if(hasBgState){
				setBgStateColors();
			}
		}
		else{
			setIconColorByKey(key);
			if(hasBgState){
				setBgStateColors();
			}
		}    	
	}
	public void setIconColorWithBgState(int color, boolean hasBgState){
		setIconColor(color);
		if(hasBgState){
			setBgStateColors();
		}
	}
	private void setBgStateColors(){
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(ColorParser.parseColor("333")); // bg default color

		GradientDrawable gdPressed = new GradientDrawable();
		// Needs styleMap to hold parseable border_width, border_color and corner_radius values.
		// Nothing here catches a parse failure, so it reaches the caller.
		gdPressed.setStroke(Integer.valueOf(styleMap.get("border_width")), ColorParser.parseColor(styleMap.get("border_color")));//set stroke width and stroke color
		gdPressed.setColor(ColorParser.parseColor("666"));// bg action color
		float cr = Float.valueOf(styleMap.get("corner_radius"));
		gdPressed.setCornerRadius(cr);

		//Now create a state list drawable
		StateListDrawable sld = new StateListDrawable();
		// The pressed state is added before the empty state set because a StateListDrawable uses
		// the first matching entry, and an empty set matches every state.
		sld.addState(new int[] {android.R.attr.state_pressed}, gdPressed);
		sld.addState(new int[] {}, gdDefault);


		this.setBackgroundDrawable(sld);
	}
	public void setIconByKey(String key){
		if (Utils.isNotEmpty(key)){
			if (IPConstants.app_settings.containsKey(key)){
				String hex = IPConstants.app_settings.get(key);
				setIcon(hex);
			}
		}
	}
	public void setIconColor(String colorString){
		try{
			if(Utils.isNotEmpty(colorString)){
				int color = ColorParser.parseColor(colorString);
				setIconColor(color);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void setIconColor(int color){
		setTextColor(color);
	}
	public void setIcon(String iconText){
		try {
			if (Utils.isNotEmpty(iconText)) {
				if (mContext != null) {
					Typeface font = FontManager.getInstance(mContext).getFont("webFont.ttf");
					if (font != null)
						setTypeface(font);
				}
				// the icon code format is chosen by its length
				if (iconText.length() == 3){
					setText(Html.fromHtml(Utils.getIconChars(iconText)));
				}
				else if (iconText.length() == 4){
					setText(Html.fromHtml(Utils.getIconCharacter(iconText)));
				}
				else if(iconText.length()==5){
					// A five-character code drops its first character and is then handled like a
					// four-character one. Lengths outside 3 to 6 leave the text unchanged.
					setText(Html.fromHtml(Utils.getIconCharacter(iconText.substring(1))));
				}
				else if (iconText.length() == 6){
					setText(Html.fromHtml(Utils.getIconChar(iconText)));
				}
			}
			else{
				// A code that Utils.isNotEmpty rejects is replaced by a fixed four-character code,
				// so the recursive call takes the four-character branch.
				setIcon("f02c");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
}
