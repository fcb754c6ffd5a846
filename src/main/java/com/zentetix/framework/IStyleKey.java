/*
 * Defines the string keys under which style attributes (colors, sizes, fonts, corner radius, icon
 * settings and pressed-state variants) are stored and looked up. As interface fields, all entries
 * are implicitly public static final. Each literal is a compile-time constant that Java copies
 * into the classes that read it, so a changed value takes effect only once those classes are
 * recompiled. IView also declares HASH as "#", so a class implementing both interfaces must
 * qualify HASH; the bare name is a compile error.
 */
package com.zentetix.framework;

public interface IStyleKey {

    /******** COLORS *********/

    String STROKE_COLOR                 =  "border_color";
    String STROKE_WIDTH                 =  "border_width";
    String START_COLOR                  =  "start_color";
    String END_COLOR                    =  "end_color";
    String SOROUNDING_COLOR             =  "sorounding_color";
    /**
     * Constant names and values don't always match: CONTENT_COLOR reads "text_color" and
     * STROKE_COLOR above reads "border_color", so lookups must use the value, not a string derived
     * from the name.
     */
    String CONTENT_COLOR                =  "text_color";
    String BG_COLOR                     =  "bg_color";
    String HEDLINE_COLOR                =  "headline_color";
    String HOME_ICON_SIZE               =  "home_icon_size";

    /******* HEADER ********/

    String HEADER_BG_COLOR              =  "header_bg_color";

    String FOOTER_BG_COLOR              =  "footer_bg_color";

    /******* TAB BAR ********/

    String TABBAR_BG_COLOR              =  "top_tab_bar_bg_color";

    /******** BUTTON ********/

    String BTN_START_COLOR              =  "btn_bg_start_color";
    String BTN_END_COLOR                =  "btn_bg_end_color";
    String BTN_PRESSED_COLOR            =  "btn_bg_pressed_color";
    String BTN_TEXT_COLOR               =  "btn_text_color";

    /******* ICON **********/

    String ICON_CODE                    = "icon_code";
    String ICON_COLOR                   = "icon_color";
    String ICON_SIZE                    = "icon_size";
    String ICON_TEXT                    = "icon_text";

    /******* ROUND **********/

    String CORNER_RADII                 = "corner_radius";

    /******** SIZE **********/

    String CONTENT_SIZE                 = "text_size";
    String HEDLINE_SIZE                 = "headline_size";
    String BTN_TEXT_SIZE                = "btn_text_size";

    String TAB_TEXT_SIZE                = "tabbar_text_size";
    String TAB_TEXT_COLOR               = "tabbar_text_color";
    String TAB_TEXT_ONPRESS_COLOR       = "tabbar_onpress_text_color";

    String TAB_DRAWABLE_COLOR           = "tab_drawable_color";
    String TAB_DRAWABLE_STROKE_COLOR    = "tab_drawable_stroke_color";
    String TAB_DRAWABLE_CORNER_RADIUS   = "tab_drawable_corner_radius";

    String DYNAMIC_TAB_STYLE_KEY        = "dynamic_tab_layout_style";

    /******** FONTS **********/

    String FONT         = "font";
    String HEADLINE_FONT= "headline_font";
    String TEXT_FONT    = "text_font";

    /********* KEY ONPRESS ********/

    String ONPRESS_STROKE_COLOR = "stroke_color_onpressed";
    /**
     * BG_COLOR_ONPRESS only appends a suffix to BG_COLOR's "bg_color". ONPRESS_STROKE_COLOR's
     * "stroke_color_onpressed" shares no stem with STROKE_COLOR's "border_color", so a pressed key
     * can't be built from its normal key.
     */
    String BG_COLOR_ONPRESS     = "bg_color_onpressed";

    /* CHARACTER */

    String HASH = "#";
}
