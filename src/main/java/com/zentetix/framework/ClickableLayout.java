/*
 * Builds a tappable row from the clickable_layout resource: an image icon, a font icon, a link
 * text and a trigger Button. Construction reads app_settings for corner radius and full-width
 * mode. It then resolves a style map from the customButton_default_style and
 * customButton_<component> keys. That map drives the link text's pressed and default backgrounds,
 * and later the icon and text styles when texts are set. The outer padding keeps side insets of
 * offSet and a bottom inset that setVisibilityOfBottomBar switches between 0 and bottomOffSet. One
 * click listener is shared by the container and its three content views, while the trigger has its
 * own.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.HashMap;

public final class ClickableLayout extends FrameLayout implements IWidget, IAppViewJSON {
    private Button trigger;
    private final Context mContext;
    private AwesomeImageView ivIcon;
    private AwesomeTextView tvIcon;
    private ClickableTextView tvLinkText;
    /**
     * Style values parsed from the button JSON: colour lists are ArrayList<String>, while sizes
     * and font settings are strings.
     */
    private HashMap<String, Object> btnStyleMap = new HashMap<String, Object>();
    /**
     * Left and right padding in pixels; set to 0 in full-width mode.
     */
    private int offSet = 10;
    /**
     * Bottom padding applied while the bottom bar is hidden.
     */
    private int bottomOffSet = 5;
    protected int cornerRadius = 0;
    protected int strokeWidth = 2;
    /**
     * Component name used to pick the customButton_ style; when it is empty, null is passed as the
     * component key.
     */
    private String mButtonComponent = "";

    public ClickableLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ClickableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    /**
     * @param context
     * @param component identifier of the component used to look up its JSON
     *            button styles
     */
    public ClickableLayout(Context context, String component) {
        super(context);
        mContext = context;
        mButtonComponent = component;
        init();
    }

    @Override
    public void init() {
        // The steps run in a fixed order. The layout must be inflated before findViews, findViews
        // must run before setStyles touches the views, and controlLayoutWidth must run before
        // setMainLayoutParams reads offSet. An exception in any step is printed and skips all
        // later steps.
        try {
            LayoutInflater.from(mContext).inflate(R.layout.clickable_layout, this, true);
            controlLayoutWidth();
            findViews();
            setStyles();
            setBackgroundDrawables();
            setMainLayoutParams(bottomOffSet);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setAwesomeFontIcon(Iconify.IconValue icon) {
        ivIcon.setAwesomeFontIcon(icon);
    }

    private void controlLayoutWidth() {
        // A missing or non-numeric "app_std_border_radius" keeps the default radius, so init goes
        // on to findViews.
        try {
            cornerRadius =
                    Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Full-width mode removes the side padding, the stroke and the rounded corners together.
        if ("YES".equalsIgnoreCase(IPConstants.app_settings.get("app_std_box_full_width"))) {
            offSet = 0;
            strokeWidth = 0;
            cornerRadius = 0;
        }
    }


    @SuppressWarnings("unchecked")
    private void setBackgroundDrawables() {
        try {
            // Both states share radius and border and differ only in the gradient colour list:
            // bgcolor for the default state, selected_bgcolor when pressed.
            GradientDrawable gdDefault =
                    CustomGradientDrawable.getShapedDrawable(0, btnStyleMap.get("border_radius"),
                            (ArrayList<String>) btnStyleMap.get("bgcolor"), CustomGradientDrawable.TOP_BOTTOM,
                            btnStyleMap.get("border_color"),
                            btnStyleMap.get("border_width"),
                            null);
            GradientDrawable gdPressed =
                    CustomGradientDrawable.getShapedDrawable(0, btnStyleMap.get("border_radius"),
                            (ArrayList<String>) btnStyleMap.get("selected_bgcolor"), CustomGradientDrawable.TOP_BOTTOM,
                            btnStyleMap.get("border_color"),
                            btnStyleMap.get("border_width"),
                            null);

            StateListDrawable stateList = new StateListDrawable();
            // The pressed entry goes first because a StateListDrawable uses the first matching
            // entry, and the empty state set matches every state.
            stateList.addState(new int[] {android.R.attr.state_pressed}, gdPressed);
            stateList.addState(new int[] {}, gdDefault);

            tvLinkText.setBackgroundDrawable(stateList);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    @SuppressWarnings({"unchecked", "unused"})
    public void setBackgroundDrawablesLocation() {
        try {
            HashMap<String, Object> btnStyleMapLocation = new HashMap<String, Object>();

            // Builds the same state list as setBackgroundDrawables, but from the
            // default_style_location key with the component key, and without storing the map in
            // btnStyleMap.
            btnStyleMapLocation =
                    StyleJSONParser.getButtonStyleMap(getButtonJSONKey("default_style_location"),
                            getButtonJSONKey(mButtonComponent));

            GradientDrawable gdDefault =
                    CustomGradientDrawable.getShapedDrawable(0,
                            btnStyleMapLocation.get("border_radius"),
                            (ArrayList<String>) btnStyleMapLocation.get("bgcolor"), CustomGradientDrawable.TOP_BOTTOM,
                            btnStyleMapLocation.get("border_color"),
                            btnStyleMapLocation.get("border_width"),
                            null);
            GradientDrawable gdPressed =
                    CustomGradientDrawable.getShapedDrawable(0,
                            btnStyleMapLocation.get("border_radius"),
                            (ArrayList<String>) btnStyleMapLocation.get("selected_bgcolor"),
                            CustomGradientDrawable.TOP_BOTTOM,
                            btnStyleMapLocation.get("border_color"),
                            btnStyleMapLocation.get("border_width"),
                            null);

            StateListDrawable stateList = new StateListDrawable();
            stateList.addState(new int[] {android.R.attr.state_pressed}, gdPressed);
            stateList.addState(new int[] {}, gdDefault);

            tvLinkText.setBackgroundDrawable(stateList);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * return darken color by a factor of 0.8
     */
    public static int getDarkencolor(int color) {
        // Scales only the HSV value by 0.8 and keeps hue and saturation: white, with value 1.0,
        // becomes value 0.8, about #CCCCCC.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    private int getDarkenTextColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);

        return color;
    }

    public void setTexts(String icon, int resource) {
        // Resolves the string resource and delegates to the String overload.
        setTexts(icon, mContext.getString(resource));
    }

    public void setTexts(String icon, String linkText) {
        try {
            // Styles are applied only to the parts that receive non-empty text, so an empty icon
            // leaves the icon's styling unchanged.
            if (Utils.isNotEmpty(icon)) {
                tvIcon.setIcon(icon);
                setIconStyles();
            }
            if (Utils.isNotEmpty(linkText)) {
                tvLinkText.setText(linkText);
                setLinkTextStyles();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setVisibilityOfBottomBar(int visibility) {
        try {
            // Showing the bottom bar removes the bottom padding; any other visibility, INVISIBLE
            // included, restores bottomOffSet.
            if (visibility == View.VISIBLE)
                setMainLayoutParams(0);
            else
                setMainLayoutParams(bottomOffSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setIconStyles() {
        try {
            // With no parsed style, the icon keeps its layout defaults.
            if (btnStyleMap == null || btnStyleMap.size() <= 0)
                return;
            // Colour and size are applied only as a pair. A non-numeric size throws
            // NumberFormatException, which is caught and also skips the icon background below.
            if (btnStyleMap.containsKey("icon_font_color") && btnStyleMap.containsKey("icon_font_size"))
            {
                tvIcon.setStateColors(ColorParser.parseColor((String) btnStyleMap.get("icon_font_color")));
                tvIcon.setTextSize(Integer.valueOf((String) btnStyleMap.get("icon_font_size")));

            }

            GradientDrawable iconBg =
                    CustomGradientDrawable.getShapedDrawable(1,
                            btnStyleMap.get("icon_border_radius"),
                            (ArrayList<String>) btnStyleMap.get("icon_bgcolor"), CustomGradientDrawable.TOP_BOTTOM,
                            btnStyleMap.get("icon_border_color"),
                            btnStyleMap.get("icon_border_width"),
                            null);
            tvIcon.setBackgroundDrawable(iconBg);


        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void setLinkTextStyles() {
        try {
            if (btnStyleMap.containsKey("font_family")) {
                String font_s = "";
                try {
                    font_s = (String) btnStyleMap.get("font_family");
                } catch (Exception e) {
                }
                Typeface font = FontManager.getInstance(mContext).getFont(font_s);
                if (font != null)
                    tvLinkText.setTypeface(font);
            }
            if (btnStyleMap.containsKey("font_size"))
                tvLinkText.setTextSize(Float.valueOf((String) btnStyleMap.get("font_size")));

            int linkTextColor = getLinkTextColor();
            // The icon takes the link text's colour too. Because setTexts styles the icon first,
            // this colour replaces icon_font_color whenever both texts are set.
            tvLinkText.setStateColors(linkTextColor);
            tvIcon.setStateColors(linkTextColor);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private int getLinkTextColor() {
        String fontColor = (String) btnStyleMap.get("font_color");
        // The value clear maps to 0, a fully transparent colour; any other value goes through
        // ColorParser.
        return fontColor.equalsIgnoreCase("clear") ? 0 : ColorParser
                .parseColor(fontColor);
    }

    private void setStyles() {
        tvIcon.setSingleLine(true);
        tvLinkText.setSingleLine(true);
        // parse the button json and set styles
        btnStyleMap =
                StyleJSONParser.getButtonStyleMap(getButtonJSONKey("default_style"),
                        getButtonJSONKey(mButtonComponent));

        setTriggerBackground("app_std_comments_post_button");
        
    }

    /**
     * A null or empty component gives null; otherwise the key gets a prefix, e.g. news becomes
     * customButton_news.
     */
    private String getButtonJSONKey(String component) {
        return Utils.isNotEmpty(component) ? "customButton_" + component : null;
    }

    private void findViews() {
        trigger = (Button) findViewById(R.id.trigger);
        ivIcon = (AwesomeImageView) findViewById(R.id.ivIcon);
        tvIcon = (AwesomeTextView) findViewById(R.id.tvIcon);
        tvLinkText = (ClickableTextView) findViewById(R.id.tvLinkText);
    }

    private void setLinkTextColors() {
        try {

            int[][] states = new int[][] {
                    new int[] {android.R.attr.state_pressed}, // pressed
                    new int[] {}
            // default
            };

            int[] colors =
                    new int[] {
                            getDarkenTextColor(getLinkTextColor()),
                            getLinkTextColor() // default
                    };

            ColorStateList myList = new ColorStateList(states, colors);
            tvIcon.setTextColor(myList);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setMainLayoutParams(int bottomOffSet) {
        try {

            // The parameter shadows the bottomOffSet field, so callers choose the bottom inset,
            // while the side insets always come from offSet.
            setPadding(offSet, 0, offSet, bottomOffSet);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setLayoutElementsParameters() {
        try {
            LinearLayout.LayoutParams paramsTv1 = (LinearLayout.LayoutParams) tvIcon.getLayoutParams();
            paramsTv1.setMargins(0, 0, 0, 0);
            tvIcon.setLayoutParams(paramsTv1);

            LinearLayout.LayoutParams paramsTv2 = (LinearLayout.LayoutParams) tvLinkText.getLayoutParams();
            paramsTv2.setMargins(0, 0, 0, 0);
            tvLinkText.setLayoutParams(paramsTv2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Registers the listener on the container and the three content views, so a tap on any of
        // them fires it; the trigger Button keeps its own listener, set via
        // setOnTriggerClickListener.
        super.setOnClickListener(l);
        ivIcon.setOnClickListener(l);
        tvIcon.setOnClickListener(l);
        tvLinkText.setOnClickListener(l);
    }

    public void setOnTriggerClickListener(final OnClickListener onClickListener) {
        trigger.setOnClickListener(onClickListener);
    }

    public void setTriggerVisible(boolean visible){
        if (trigger != null){
            if (visible)
                trigger.setVisibility(View.VISIBLE);
            else
                trigger.setVisibility(View.GONE);
        }
    }
    
    public void setTriggerBackground(String setting_name){
        if (trigger != null){
            String comment_post_button = IPConstants.app_settings.get(setting_name);
            // Without the setting, the trigger keeps its current background. With it, the first
            // default and first selected background colours become the normal and pressed states.
            if (comment_post_button != null){
                StyleModel post_button_style = StyleJSONParser.getButtonStyleMap(comment_post_button);
                StateListDrawable drawable = Utils.getButtonStateDrawable(Utils.parseColorFromString(post_button_style.getFirstBgcolor()),
                        Utils.parseColorFromString(post_button_style.getSelected_first_bgcolor()));
                trigger.setBackgroundDrawable(drawable);
            }
                
        }
    }
    
    public void setTriggerText(String text){
        if (trigger != null)
            trigger.setText(text);
    }

    private void setVisibilityOfImageIcon(int visibility) {
        try {
            View iconTextView = tvIcon;
            View iconImageView = ivIcon;
            // Only VISIBLE and GONE are applied to the image icon; any other value leaves it as it
            // is.
            if (iconImageView != null && (visibility == View.VISIBLE || visibility == View.GONE)) {
                iconImageView.setVisibility(visibility);
            }

            // While the image icon is visible the font icon is hidden, so this method never leaves
            // both icons showing.
            if (iconTextView != null && iconImageView.getVisibility() == View.VISIBLE) {

                iconTextView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setIconByKey(String key) {
        // Setting an image icon also shows it and hides the font icon.
        ivIcon.setImageByKey(key);
        setVisibilityOfImageIcon(View.VISIBLE);
    }

}
