/*
 * Maps readable icon names to four-character hexadecimal strings that callers pick by name. The
 * values are text, not chars, so turning one into a number takes a base-16 parse, e.g.
 * Integer.parseInt("f000", 16) is 61440. No two names share a value. The list mostly ascends but
 * is not sorted, so a search by value can't rely on its order.
 */
package com.zentetix.framework;

public interface Icon {
    String icon_glass          =  "f000";
    String icon_music          =  "f001";
    /**
     * f0e0 sits out of ascending order, between f001 and f005.
     */
    String icon_envelope       =  "f0e0";
    String icon_star           =  "f005";
    String icon_user           =  "f007";
    String icon_th_large       =  "f009";
    /**
     * The code between icon_th_large and icon_th_list.
     */
    String icon_th             =  "f00a";
    String icon_th_list        =  "f00b";
    String icon_ok             =  "f00c";
    String icon_remove         =  "f00d";

    String icon_off            =  "f011";
    String icon_trash          =  "f014";
    String icon_home           =  "f015";
    String icon_time           =  "f017";

    String icon_play_circle    =  "f01d";

    String icon_refresh        =  "f021";
    String icon_list_alt       =  "f022";
    String icon_tag            =  "f02b";
    String icon_tags           =  "f02c";
    String icon_bookmark       =  "f02e";

    String icon_list           =  "f03a";

    String icon_map_marker     =  "f041";
    String icon_edit           =  "f044";
    /**
     * icon_share's f14d is out of sequence; its nearest lower values, f14a and f14b, appear much
     * further down.
     */
    String icon_share          =  "f14d";
    String icon_check          =  "f046";

    String icon_play           =  "f04b";
    String icon_chevron_left   =  "f053";
    String icon_chevron_right  =  "f054";
    String icon_plus_sign      =  "f055";
    String icon_minus_sign     =  "f056";
    String icon_ok_sign        =  "f058";

    String icon_info_sign      =  "f05a";
    String icon_ok_circle      =  "f05d";

    String icon_ban_circle     =  "f05e";

    String icon_arrow_right    =  "f061";

    String icon_plus           =  "f067";
    String icon_exclamation_sign = "f06a";

    String icon_warning_sign   =  "f071";

    String icon_calendar       =  "f073";
    String icon_chevron_up     =  "f077";
    String icon_chevron_down   =  "f078";

    String icon_external_link   = "f08e";

    String icon_phone           = "f095";

    String icon_phone_sign      = "f098";

    String icon_certificate     = "f0a3";

    String icon_globe              = "f0ac";

    String icon_group              = "f0c0";

    String icon_bars                = "f0c9";
    String icon_list_ul             = "f0ca";
    String icon_table               = "f0ce";

    String icon_plus_sign_alt           = "f0fe";
    /**
     * icon_th_2 (f100), icon_fullup (f102) and icon_fulldown (f103) form one run with icon_up
     * (f106), though the last two are listed at the end.
     */
    String icon_th_2                    = "f100";
    String icon_up                      = "f106";
    String icon_down                    = "f107";

    String icon_spinner                 = "f110";

    String icon_chevron_sign_right      = "f138";

    String icon_check_sign              = "f14a";
    String icon_edit_square             = "f14b";

    String icon_play_sign               = "f144";

    String icon_eur                     = "f153";

    String icon_skype                   = "f17e";

    String icon_fullup                  = "f102";
    String icon_fulldown                = "f103";


}
