/*
 * Turns a component's width and height strings, a fixed-content flag and a weight into
 * LinearLayout parameters for a component container. Each dimension starts as wrap_content,
 * becomes match_parent when its string is that keyword in any letter case, and becomes a pixel
 * size when its string is numeric, read as density-independent pixels.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout.LayoutParams;

import com.zentetix.framework.Utils;

/**
 * <h1>The MIA Layout Manager</h1>
 * Builds the LinearLayout parameters used by component containers.
 */
public class MIALayoutManager {

    public static LayoutParams makeComponentContainerLayoutParams(Context instance, int fixed_content, float weight, String width_s, String height_s) {
        int height = LayoutParams.WRAP_CONTENT;
        int width = LayoutParams.WRAP_CONTENT;

        if (height_s != null && height_s.compareToIgnoreCase("match_parent") == 0)
            height = LayoutParams.MATCH_PARENT;

        if (width_s != null && width_s.compareToIgnoreCase("match_parent") == 0)
            width = LayoutParams.MATCH_PARENT;

        // The numeric check runs after the keyword check, so a number wins; for example "48" on a
        // display with density 2.0 gives 96 pixels, truncated by the int cast.
        if (Utils.isNumericString(height_s))
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(height_s), instance.getResources().getDisplayMetrics());

        if (Utils.isNumericString(width_s))
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(width_s), instance.getResources().getDisplayMetrics());

        LayoutParams params = new LayoutParams(width, height);
        // Height and weight are only touched when fixed_content is exactly 1; any other value
        // keeps the constructor's size and the default weight.
        if (fixed_content == 1) {
            // A weighted container whose height is wrap_content (-2), match_parent (-1) or 0 gets
            // height 0, so the weight alone decides its share of space; a pixel height of 1 or
            // more is kept.
            if (weight > 0 && height < 1)
                height = 0;

            params.height = height;

            if (weight > 0)
                params.weight = weight;

        }
        return params;
    }


}
