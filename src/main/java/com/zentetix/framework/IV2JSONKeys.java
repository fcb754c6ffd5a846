/*
 * Extends ITable with keys for booking and queue requests, response fields, event tabs, check-in
 * and display settings, so an implementer gets both sets by simple name. Response codes appear
 * both as ints and as strings of digits, and the two forms never compare equal. UNIQID and
 * SETTINGS are redeclared with the values ITable already gives them, so they hide the inherited
 * fields without changing what any reference yields. As in ITable, the literal fields are
 * compile-time constants copied into the classes that read them.
 */
package com.zentetix.framework;

public interface IV2JSONKeys extends ITable {

    String ENQUEUE_ITEM         = "enqueueitem";
    String BOOK_ITEM            = "bookitem";
    String POSITION_ON_QUEUE    = "queue_position";
    String QUEUE                = "queue";

    String CANCEL_FROM_QUEUE    = "canceluserfromqueue";
    String CANCEL_RESERVATION   = "canceluserreservation";

    String QUEUE_COUNT          = "queue_count";

    String RESERVATION_COUNT    = "reservation_count";

    String INSERT               = "insert";
    String DELETES              = "delete";
    String UPDATE               = "update";
    String CLEAR                = "clear";
    String SHOW_BOOKING_LIST    = "show_booking_list";

    String USERID               = "userid";
    /**
     * Hides ITable.UNIQID, but both are "uniqid", so code resolving the name through either
     * interface gets the same key.
     */
    String UNIQID               = "uniqid";

    String SETTINGS             = "settings";
    String CURRENT_TAB          = "current_tab";
    String AVAILABLE_SYSTEM     = "available_system";
    String AVAILABLE            = "available";
    String BOOKED               = "booked";
    String QUEUED_SYSTEM        = "queued_system";

    String OTHER_SYSTEM         = "other_system";
    String CLOSED_SYSTEM        = "closed_system";
    String FREE_SYSTEM          = "free_system";
    /**
     * SYSTEM_STATUS shares "status" with ITable.STATUS, and DATA_TYPE below shares "type" with
     * ITable.TYPE.
     */
    String SYSTEM_STATUS        = "status";
    String SYSTEM_RULES         = "rules";

    String CLOSED               = "closed";
    String DELETED              = "deleted";
    String NOT_PUBLISHED        = "not_published";
    String PUBLISHED            = "published";

    /* USER STATUS */

    String USER_ENQUEUED        = "enqueued";
    /**
     * These status values match ITable's STATUS_ENQUEUED and STATUS_BOOKED and this interface's
     * BOOKED and AVAILABLE, so a status string equals every constant spelled the same.
     */
    String USER_BOOKED          = "booked";
    String USER_AVAILABLE       = "available";
    String USER_UNDEFINED       = "undefined";

    String FUTURE_TAB           = "future_tab";
    String FUTURE_EVENTS        = "future_events";
    String CURRENT_EVENTS       = "current_events";
    String PAST_TAB             = "past_tab";
    String PAST_EVENTS          = "past_events";
    /**
     * The value is spelled "occurrent_tab" with a double r, unlike the constant name, and
     * OCCURENT_EVENTS follows the same spelling, so keys built from the name wouldn't match.
     */
    String OCCURENT_TAB         = "occurrent_tab";
    String OCCURENT_EVENTS      = "occurrent_events";
    String TODAY_TAB            = "today_tab";
    String TODAY_EVENTS         = "today_events";

    String IS_PUBLISHED         = "is_published";
    String IS_BOOKABLE          = "is_bookable";

    String CATEGORY_INFO        = "category_info";

    /**
     * IS_ACTIVE reads the same "active" key as ITable.ACTIVE.
     */
    String IS_ACTIVE            = "active";

    /* HOUR SETTINGS */

    String COMMENTS             = "comments";

    String HOURS                = "hours";
    String DAYS                 = "days";

    String NEXT                 = "next";

    /* SUPPORTED DATATYPE */

    String DATA_TYPE                    = "type";
    String DATA                         = "data";

    String CODE                         = "code";
    String MESSAGE                      = "message";
    String ERROR                        = "error";

    String SCHEDULES                    = "activities";


    String INTERSTITIAL_ID              = "interstitial_pub_id";
    String BANNER_ID                    = "banner_pub_id";

    String VIDEO_GALLERY                = "videogallery";
    String GALLERY_IMAGE                = "gallerypreview";

    String USER_PHOTO                   = "ugc_images";

    /* ERROR RESPONSE SECTION */
    int    SUCCESS_CODE                = 200;
    /**
     * SUCCESS_CODE and SESSION_NOT_FOUND are ints, while SUCCESS_TOKEN below is the string "200".
     * Integer.valueOf(200).equals("200") is false, so compare int codes with these fields and
     * token strings with the token constants.
     */
    int    SESSION_NOT_FOUND           = 404;

    /* ERROR TOKEN MESSAGE SECTION */

    String SUCCESS_TOKEN                = "200";
    /**
     * Tokens are strings of digits and must be compared with equals. A parsed int such as 100
     * won't match INVALID_TOKEN unless it is turned back into text first.
     */
    String INVALID_TOKEN                = "100";
    String ALREADY_BOOKED               = "107";
    String USER_CANT_BOOK               = "110";

    String IS_FB_USER                   = "407";

    String USER_NOT_EXISTS_TOKEN        = "406";
    /**
     * USER_EXISTS_TOKEN holds the digits "404" as a string, while SESSION_NOT_FOUND holds 404 as
     * an int, so they belong to different comparisons.
     */
    String USER_EXISTS_TOKEN            = "404";

    String DEFAULT_RANGE                = "0";

    String EXTERNAL_ID                  = "external_id";

    String BUTTON_NAME                  = "button_name";

    /* CHECK IN */

    String TASK                         = "task";
    String STATUS_VALUE                 = "status_value";

    String TASK_CHEK_IN                 = "checkin";
    String USER_CAN_CHECKED_IN          = "user_can_checkin";

    String USER_CHECKEDIN               = "checked_user";
    String CHECKED_IN                   = "checked_in";

    String USER_CHECKABLE               = "checkable_user";

    String USER_STATUS                  = "user_status";

    String SYSTEM_LOCK                  = "system_lock";

    /* GENDER */

    String MALE_USER                    = "m";
    /**
     * Both are single lowercase letters, and String.equals is case-sensitive, so "M" matches
     * neither.
     */
    String FEMALE_USER                  = "f";

    /* ICON RENDER */
    String ICON_KEY                     = "icon_key";
    String ICON_STYLE_KEY               = "icon_style_key";

    /**
     * Unlike the surrounding keys, this value is upper-case and equal to its own constant name.
     */
    String NOT_ALREADY_OPEN             = "NOT_ALREADY_OPEN";
    String ADD                          = "add";
    String SUBTRACT                     = "subtract";
    String TAB_NAME                     = "tab_name";

    String DATE_RANGE                   = "date_range";
    String DATE_RANGE_TYPE              = "date_range_type";
    String DATE_RANGE_VERB              = "date_range_verb";

    String TAB_SETTINGS                 = "tab_settings";
    String DETAIL_SETTINGS              = "detail_settings";

    /**
     * DEFAULT_HIDE is the string "1", so it equals "1" but not the int 1 or "true".
     */
    String DEFAULT_HIDE                 = "1";

    String HIDE_CURRENT                 = "hide_current";
    String HIDE_TODAY                   = "hide_today";

    String TAB_LANGUAGE_KEY             = "tab_language_key";

    /**
     * YES and NO are lowercase words, so a check with equals treats "Yes" as neither.
     */
    String YES                          = "yes";
    String NO                           = "no";

    String ICON_CHAR                    = "icon_char";

    String BOOKING_OPTIONS              = "booking_options";

    String START_TIME                   = "start_time";
    String STOP_TIME                    = "stop_time";

    String AVAILABLE_UNITS              = "available_units";
    String REQUEST_ITEMID               = "request_item_id";

    String REQUEST_TYPE                 = "request_type";
    String REQUEST_SECTION              = "request_section";

    String ORDER_DIR                    = "order_dir";

    String RESPONSE_MESSAGE             = "messsage";

    String TRAINERS                     = "trainers";

    String TOKEN                        = "token";

    String EMPTY                        = "";

    String FORMS                        = "forms";
    String FIELD                        = "field";

    String EOF                          = "EOF";

    int DONT_GO                        = 8;

    String AD                           = "adv_settings";
    String AD_URL                       = "adv_srv_url";
}
