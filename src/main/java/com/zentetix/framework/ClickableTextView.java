/*
 * A single-line TextView whose text color changes with press and focus state, using colors taken
 * from the shared IPConstants.app_settings string map. Construction reads the configured pressed
 * color once into onPressColor. Callers then supply a default color, either directly to
 * setStateColors or through a settings key to setStateColorsByKey. setStateColors turns that color
 * into a ColorStateList.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class ClickableTextView extends TextView implements IWidget {

    protected final Context mContext;
    /**
     * Parsed from "linked_textview_text_pressed_state_color" in init; it is the starting pressed
     * color in setStateColors and what both darkening helpers return.
     */
    private int onPressColor;

    public ClickableTextView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    @Override
    public void init() {
        onPressColor = ColorParser.parseColor(IPConstants.app_settings
                .get("linked_textview_text_pressed_state_color"));
        setValues();
    }

    private void setValues() {
        setTextColor(getCurrentTextColor());
        setSingleLine(true);
    }

    /**
     * Returns onPressColor whatever color is passed in, so the automatic-blend path yields the
     * configured pressed color for both pressed and focused.
     */
    private int getDarkencolor(int color) {
        return onPressColor;
    }

    private int getDarkercolor(int color) {
        return onPressColor;
    }

    /**
     * Popola il color state dedicato alla navigazione
     *
     * @param key
     */
    public void setStateColorsByKey(String key) {
        // An empty key, or one missing from app_settings, leaves the current text colors
        // untouched.
        if (Utils.isNotEmpty(key)) {
            if (IPConstants.app_settings.containsKey(key)) {
                setStateColors(ColorParser.parseColor(IPConstants.app_settings.get(key)));
            }
        }
    }

    /**
     * Picks pressed and focused colors in three cases. If "use_automatic_blend_color" is absent,
     * they are onPressColor and Color.GREEN. If it is "yes" in any case, both become onPressColor.
     * If it is empty or any other value, they are read from the pressed and focused setting keys,
     * and each falls back to the defaults above when its key is missing or empty.
     */
    public void setStateColors(int defaultSatateColor) {
        try {
            int blended_pressed = onPressColor;
            int blended_focused = Color.GREEN;

            // check for blending color
            boolean selected_color = false;
            if (IPConstants.app_settings.containsKey("use_automatic_blend_color")) {
                String blend_s = IPConstants.app_settings.get("use_automatic_blend_color");
                if (Utils.isNotEmpty(blend_s)) {
                    if (blend_s.equalsIgnoreCase("YES")) {
                        blended_pressed = getDarkencolor(defaultSatateColor);
                        blended_focused = getDarkercolor(defaultSatateColor);
                    } else {
                        selected_color = true; // non blendare
                    }
                } else {
                    selected_color = true; // non blendare
                }
            }
            if (selected_color) {
                if (IPConstants.app_settings
                        .containsKey("linked_textview_text_pressed_state_color")) {
                    String pressed_s = IPConstants.app_settings
                            .get("linked_textview_text_pressed_state_color");
                    if (Utils.isNotEmpty(pressed_s)) {
                        blended_pressed = ColorParser.parseColor(pressed_s);
                    }
                }
                if (IPConstants.app_settings
                        .containsKey("linked_textview_text_focused_state_color")) {
                    String focused_s = IPConstants.app_settings
                            .get("linked_textview_text_focused_state_color");
                    if (Utils.isNotEmpty(focused_s)) {
                        blended_focused = ColorParser.parseColor(focused_s);
                    }
                }
            }
            // ColorStateList uses the first row that matches, so a view that is both pressed and
            // focused shows the pressed color. The empty state set comes last because it matches
            // every state and supplies defaultSatateColor.
            setTextColor(new ColorStateList(new int[][] {
                    { android.R.attr.state_pressed }, { android.R.attr.state_focused },
                            new int[] {}, },
                    new int[] { blended_pressed, blended_focused, defaultSatateColor }));
        } catch (Exception e) {
            // A failure here, such as a color string that won't parse, is only printed, and the
            // text color set before this call stays.
            e.printStackTrace();
        }
    }
}
