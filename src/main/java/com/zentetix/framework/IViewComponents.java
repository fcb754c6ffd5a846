/*
 * Assigns string keys to button actions; each value is a single lowercase word, and no two
 * constants share one.
 */
package com.zentetix.framework;

public interface IViewComponents {
    String BUTTON_CALL          = "call";
    String BUTTON_EMAIL         = "email";
    String BUTTON_SKYPE         = "skype";
    String BUTTON_WEB           = "web";
    String BUTTON_FORM          = "form";
    String BUTTON_CALENDAR      = "calendar";
    String BUTTON_FAVORITES     = "favorites";
    String BUTTON_SHARE         = "share";
    /**
     * BUTTON_ADDRESS and BUTTON_EMAIL carry the same text as ITable's ADDRESS and EMAIL keys.
     */
    String BUTTON_ADDRESS       = "address";
    String BUTTON_EVENTS        = "events";
    String BUTTON_SCHEDULE      = "schedule";
    String BUTTON_SERVICES      = "services";
    String BUTTON_COURSES       = "courses";
    String BUTTON_STAFF         = "staff";
    String BUTTON_DIRECTIONS    = "directions";
    String BUTTON_NEWS          = "news";
    String BUTTON_PRODUCT       = "products";

    String BUTTON_MARKER        = "marker";
}
