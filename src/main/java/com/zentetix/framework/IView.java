/*
 * Collects Android view constants so implementing classes can use short names: visibility flags,
 * gravity bits, layout sizes, RelativeLayout rule verbs, Toast durations, scale types and ARGB
 * colors. It also holds string keys for rounded backgrounds and user credentials.
 * ANIMATION_INTERPOLATOR is one LinearInterpolator created at interface initialization and shared
 * by every user; it keeps no per-animation state. Some names also appear in IWidget and IStyleKey
 * with equal values, so a class implementing two of them must qualify a shared name such as HASH
 * or LLMATCH; the bare name is a compile error.
 */
package com.zentetix.framework;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public interface IView {

    /***** VISIBILITY SECTION *****/
    //
    // DESC: to match value included on XML definition
    int VISIBLE                         = 0x00000000;
    /**
     * VISIBLE, INVISIBLE and GONE are 0, 4 and 8, the values of View.VISIBLE, View.INVISIBLE and
     * View.GONE, so they can be passed straight to setVisibility.
     */
    int INVISIBLE                       = 0x00000004;
    int GONE                            = 0x00000008;
    /****** GRAVITY SECTION ********/
    int TOP                             = 0x30;
    int BOTTOM                          = 0x50;
    int LEFT                            = 0x03;
    int RIGHT                           = 0x05;
    int CENTER_VERTICAL                 = 0x10;
    int CENTER_HORIZONTAL               = 0x01;
    /* COMBINATION */
    int CENTER                          = CENTER_VERTICAL |    CENTER_HORIZONTAL;

    /***** ORIENTATION ***********/

    int HORIZONTAL = LinearLayout.HORIZONTAL;
    int VERTICAL   = LinearLayout.VERTICAL;

    /**** SIZE **********/

    int LLMATCH         = LinearLayout.LayoutParams.MATCH_PARENT;
    int LLWRAP          = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * FILL_PARENT and MATCH_PARENT are both -1 and WRAP_CONTENT is -2, so the FILL and MATCH
     * fields are interchangeable.
     */
    int LLFILL          = LinearLayout.LayoutParams.FILL_PARENT;

    int RLMATCH         = RelativeLayout.LayoutParams.MATCH_PARENT;
    int RLWRAP          = RelativeLayout.LayoutParams.WRAP_CONTENT;
    int RLFILL          = RelativeLayout.LayoutParams.FILL_PARENT;

    /***** RELATIVE LAYOUT ******/

    /*
    * DESC: relative
    *       int value. e.g: relativeLayoutParams.addRule(LEFT_OF, btnId);
    */

    /* COMPONENT RELATIVE POSITION */

    int LEFT_OF      = RelativeLayout.LEFT_OF;
    int RIGHT_OF     = RelativeLayout.RIGHT_OF;
    int ABOVE_OF     = RelativeLayout.ABOVE;
    int BELOW_OF     = RelativeLayout.BELOW;

    /* ALIGN COMPONENT WITH RESPECTED PARENT */
    int ALIGN_LEFT   = RelativeLayout.ALIGN_LEFT;
    int ALIGN_TOP    = RelativeLayout.ALIGN_TOP;

    // ALIGN PARENT

    int  ALIGN_PARENT_LEFT      = RelativeLayout.ALIGN_PARENT_LEFT;
    int  ALIGN_PARENT_RIGHT     = RelativeLayout.ALIGN_PARENT_RIGHT;
    int  ALIGN_PARENT_TOP       = RelativeLayout.ALIGN_PARENT_TOP;
    int  ALIGN_PARENT_BOTTOM    = RelativeLayout.ALIGN_PARENT_BOTTOM;
    int  RCENTER_HORIZONTAL     = RelativeLayout.CENTER_HORIZONTAL;
    int  RCENTER_VERTICAL       = RelativeLayout.CENTER_VERTICAL;
    int  RCENTER_IN_PARENT      = RelativeLayout.CENTER_IN_PARENT;

    /***** DURATION VALUE (e.g: to set the duration toast message ) ********/

    int SHORT = Toast.LENGTH_SHORT;
    /**
     * Toast.LENGTH_SHORT and LENGTH_LONG are 0 and 1. They are flags for Toast.makeText, not
     * millisecond counts.
     */
    int LONG  = Toast.LENGTH_LONG;

    /*****
     BITMAP type
     *******/

    ImageView.ScaleType SCALE_CENTER_CROP = ImageView.ScaleType.CENTER_CROP;
    ImageView.ScaleType SCALE_CENTER      = ImageView.ScaleType.CENTER;
    ImageView.ScaleType SCALE_FITXY       = ImageView.ScaleType.FIT_XY;

    /* CHARACTER */

    String HASH = "#";
    String FONT_PATH = "fonts/";

    /********** COLOR **********/

    int BLACK = 0xFF000000;
    /**
     * Colors are ARGB ints with alpha in the top byte. With that byte at 0xFF the int is negative,
     * e.g. BLACK is -16777216, while TRANSPARENT is 0, with alpha 0. All values match
     * android.graphics.Color's constants.
     */
    int DKGRAY = 0xFF444444;
    int GRAY = 0xFF888888;
    int LTGRAY = 0xFFCCCCCC;
    int WHITE = 0xFFFFFFFF;
    int RED = 0xFFFF0000;
    int GREEN = 0xFF00FF00;
    int BLUE = 0xFF0000FF;
    int YELLOW = 0xFFFFFF00;
    int TRANSPARENT = 0;
    int MAGENTA = 0xFFFF00FF;


    String POSITIVE = "+ve";
    String NEUTRAL  = "neutral";
    String NEGATIVE = "-ve";


    // ROUND BACKGROUND

    String ROUND_TOP                = "round_top";
    String ROUND_BOTTOM             = "round_bottom";
    String ROUND_LEFT               = "round_left";
    String ROUND_RIGHT              = "round_right";

    /** USER KEY */

    String KEY_APPID                = "appid";

    String KEY_USERNAME             = "usr";
    String KEY_PASSWORD             = "pwd";

    String KEY_DEVICETOKEN          = "device_token";

    String KEY_BDATE                = "bdate";
    /**
     * KEY_APPID, KEY_EMAIL and KEY_FB_USERID hold the same text as ITable's APPID, EMAIL and
     * FB_USER_ID.
     */
    String KEY_EMAIL                = "email";
    String KEY_FB_USERID            = "fb_user_id";
    String KEY_FB_TOKEN             = "fb_access_token";

    String KEY_LAST_LAT             = "last_access_lat";
    String KEY_LAST_LNG             = "last_access_lng";

    /* NUMBER */

    int  ROTATION_ANIMATION_DURATION   = 1000; /* 1 sec */
    String   RETRY_BTN_PRESSED         = "btnpressed";

    /* ANIMATION */

    Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
}
