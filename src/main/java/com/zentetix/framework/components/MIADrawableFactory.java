/*
 * Builds a background Drawable from a map of style values keyed like CSS properties:
 * background-color, hover-background-color, border-color, border-width and border-radius.
 * getDrawable scans the map once. It collects the three colour strings and converts the two sizes
 * from dp to pixels. It then builds a solid GradientDrawable for the normal look. When a hover
 * colour is present, it builds a second GradientDrawable with the same border and corners and
 * wraps both in a StateListDrawable that switches on the pressed state.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zentetix.framework.ColorParser;
import com.zentetix.framework.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MIADrawableFactory {
    /**
     * Returns null for a null or empty map. Keys match case-insensitively, and when two keys
     * differ only in case, the one the HashMap iterates last wins.
     */
    public static Drawable getDrawable(Context mContext, HashMap<String, Object> values) {

        GradientDrawable drawable = null;
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        Drawable newdrawable = null;
        try {
            // Thrown and caught at once so that the empty case is logged before the still-null
            // result is returned.
            if (values == null || values.size() == 0) {
                throw new Exception("drawable values null or empty");
            }
        } catch (Exception e) {
            Logger.logD(MIADrawableFactory.class.getSimpleName(), e);
            return newdrawable;
        }

        String color = "";
        String colorpressed = "";
        String border_color = "";
        int corner = 0;
        int border_width = 0;
        Iterator<Map.Entry<String, Object>> iterator = values.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> pair = iterator.next();
            String value_key = pair.getKey();
            Object value_value = pair.getValue();

            if (value_key.equalsIgnoreCase("background-color") && value_value instanceof String) {
                color = (String) value_value;
            }

            if (value_key.equalsIgnoreCase("hover-background-color") && value_value instanceof String) {
                colorpressed = (String) value_value;
            }

            if (value_key.equalsIgnoreCase("border-color") && value_value instanceof String) {
                border_color = (String) value_value;
            }

            // A value that is not an Integer, Double or Float leaves the width as it was. A Double
            // truncates (2.7 becomes 2) while a Float rounds (2.7f becomes 3).
            if (value_key.equalsIgnoreCase("border-width")) {
                if (value_value instanceof Integer) {
                    border_width = (int) value_value;
                } else if (value_value instanceof Double) {
                    border_width = ((Double) value_value).intValue();
                } else if (value_value instanceof Float) {
                    border_width = Math.round(((Float) value_value));
                }

                // Converts dp to pixels by multiplying by the screen density and then truncating,
                // so 3 dp at density 1.5 gives 4.5, which becomes 4 px.
                border_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, border_width, metrics);
            }

            if (value_key.equalsIgnoreCase("border-radius")) {
                if (value_value instanceof Integer) {
                    corner = ((Integer) value_value).intValue();
                } else if (value_value instanceof Double) {
                    corner = ((Double) value_value).intValue();
                } else if (value_value instanceof Float) {
                    corner = Math.round(((Float) value_value));
                }
                corner = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, corner, metrics);
            }


        }

        // The normal-state drawable is built only if some normal style was given; a map holding
        // only a hover colour leaves drawable null.
        if (color.length() > 0 || border_color.length() > 0 || corner > 0 || border_width > 0) {
            // Both gradient stops get the same colour, so the fill is one solid colour.
            final int[] gradientColors = {
                    ColorParser.parseColorWithAlfa(color),// COLOR
                    ColorParser.parseColorWithAlfa(color)
            };

            drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
            drawable.setStroke(border_width, ColorParser.parseColorWithAlfa(border_color));
            drawable.setCornerRadius(corner);

        }

        if (colorpressed != null && colorpressed.length() > 0) {
            final int[] gradientColorsPressed = {
                    ColorParser.parseColorWithAlfa(colorpressed),// COLOR
                    ColorParser.parseColorWithAlfa(colorpressed)
            };
            GradientDrawable drawablepressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColorsPressed);
            // The pressed version reuses the same pixel border width, border colour and radius, so
            // only the fill changes on press.
            drawablepressed.setStroke(border_width, ColorParser.parseColorWithAlfa(border_color));
            drawablepressed.setCornerRadius(corner);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first matching state set: the negated attribute matches
            // while not pressed, and the plain one matches while pressed.
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablepressed);
            newdrawable = stateListDrawable;

        } else {
            newdrawable = drawable;
        }


        return newdrawable;
    }
}
