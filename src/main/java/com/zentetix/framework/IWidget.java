package com.zentetix.framework;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Implementers get all these constants and must provide init(), the only method.
 */
public interface IWidget {
    /* SHAPE TYPE */
    String  RECTANGLE_SHAPE     = "rectangle";     // DESC: can add round corner
    String  OVAL_SHAPE          = "oval";
    /**
     * A separate string from OVAL_SHAPE, so it is matched on its own.
     */
    String  CIRCULAR_SHAPE      = "circular";

    /* FONT */

    String FONT_PATH = "fonts/";
    String FONT_EXT_TTF = ".ttf";
    String FONT_EXT_OTF = ".otf";

    /***** ROUND BUTTON TYPES ************/

    String ROUND_RIGHT      = "round_right";
    String ROUND_LEFT       = "round_left";
    String ROUND_TOP        = "round_top";
    String ROUND_BOTTOM     = "round_bottom";

    /**
     * Diagonal variants: bottom-left with top-right, and top-left with bottom-right.
     */
    String ROUND_BL_TR      = "round_bl_tr";
    String ROUND_TL_BR      = "round_tl_br";

    /****** LAYOUT *********/

    int LLMATCH     = LinearLayout.LayoutParams.MATCH_PARENT;
    int LLWRAP      = LinearLayout.LayoutParams.WRAP_CONTENT;

    int RLMATCH     = RelativeLayout.LayoutParams.MATCH_PARENT;
    int RLWRAP      = RelativeLayout.LayoutParams.WRAP_CONTENT;

    int RIGHT_OF    = RelativeLayout.RIGHT_OF;
    /**
     * Gravity.LEFT is 0x03 and Gravity.CENTER is 0x11, the same numbers IView spells out by hand.
     */
    int LEFT        = Gravity.LEFT;
    int CENTER      = Gravity.CENTER;
    int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;

    /********** COLOR **********/

    int WHITE = Color.WHITE;
    /**
     * Color.GRAY is 0xFF888888, the same as IView.GRAY.
     */
    int GRAY = Color.GRAY;
    int TRANSPARENT = Color.TRANSPARENT;
    int BLUE = Color.BLUE;

    /*********** FILLING **************/

    int RECTANGLE   = GradientDrawable.RECTANGLE;
    int OVAL        = GradientDrawable.OVAL;
    int RING        = GradientDrawable.RING;

    /*** ORIENTATION  ********/

    /*
     ORIENTATION TOP_BOTTOM   =  begin at the top and converge at the bottom.
     ORIENTATION BOTTOM_TOP   =  begin at the bottom and converge at the top.
     ORIENTATION LEFT_RIGHT   =  begin at the left and converge at the right.
     ORIENTATION RIGHT_LEFT   =  begin at the right and converge at the left.
    * */

    GradientDrawable.Orientation TOP_BOTTOM = GradientDrawable.Orientation.TOP_BOTTOM;
    GradientDrawable.Orientation BOTTOM_TOP = GradientDrawable.Orientation.BOTTOM_TOP;

    GradientDrawable.Orientation LEFT_RIGHT = GradientDrawable.Orientation.LEFT_RIGHT;
    GradientDrawable.Orientation RIGHT_LEFT = GradientDrawable.Orientation.RIGHT_LEFT;

    // GENERIC KEY */

    String PARENT_ID     =  "parent_id";
    /**
     * These repeat ITable keys with identical values.
     */
    String UNIQUEID      =  "uniqueid";
    String NAME          =  "name";

    String CATEGORY_NAME =  "category";

    /*** method **********/

    /* startup declaration method */

    void init();


}
