/*
 * Gathers the names of database tables and of the record and JSON field keys read from them,
 * adding them to what IPayments declares, so an implementing class sees both sets by simple name.
 * IV2JSONKeys extends it, which passes these constants on to its implementers as well. Each
 * literal field is a compile-time constant copied into the classes that use it, so a changed value
 * takes effect only once those classes are recompiled. REQUEST_FIELDS is the only field here
 * computed at interface initialization rather than written as a literal. Several differently named
 * constants share one value, so a string switch can't carry two of them as case labels.
 */
package com.zentetix.framework;

import android.text.TextUtils;

/*
* Table Keys definition.
* */

public interface ITable extends IPayments {

    /* DATABASE TABLES DEFINITION */

    String TABLE_BIOGRAPHY          = "app_biography";
    String TABLE_VIDEO_GALLERY      = "app_videosgallery";
    String TABLE_APP_SETTING        = "app_settings";
    String TABLE_APP_GALLERIES      = "app_galleries";
    String TABLE_APP_FAVORITES      = "app_favorites";

    String TABLE_APP_CONTROLLERS    = "app_controllers";

    String TABLE_NEWS               = "app_news ";
    String TABLE_EVENTS             = "app_events";
    String TABLE_SERVICES           = "app_services";
    String TABLE_STAFF              = "app_staffs";

    String TABLE_PRODUCT            = "app_products";
    String TABLE_PRODUCT_1          = "app_products_1";
    String TABLE_PRODUCT_2          = "app_products_2";
    String TABLE_PRODUCT_ECOMMERCE  = "app_products_ecommerce";

    // correlate table
    String TABLE_VIDEO_GALLERIES    = "app_videogalleries";
    String TABLE_RELATED_STAFFS     = "app_relatedstaffs";
    String TABLE_RELATED_STAFF      = "app_relatedstaff";
    String TABLE_APP_RELATED_IMAGE  = "app_relatedimages";


    /* TABLE CATEGORIES */
    String TABLE_CATEGORIES         = "app_categories";
    /* TABLE LOCATIONS */
    String TABLE_LOCATIONS          = "app_locations";
    /* TABLE ACTIVITIES */
    String TABLE_ACTIVITIES_PLANNING = "app_activities_planning";
    /* TABLE VOUCHERS */
    String TABLE_VOUCHERS           = "app_user_vouchers";
    /* TABLE POINTS OF INTEREST */
    String TABLE_POI                = "app_points_of_interest";

    /**
     * TABLE_EVENTS_CLONE has the same value as TABLE_EVENTS, and TABLE_NEWS_CLONE the same as
     * TABLE_NEWS, so queries through either name reach the same table.
     */
    String TABLE_EVENTS_CLONE       = "app_events";
    String TABLE_NEWS_CLONE         = "app_news ";

    String TABLE_COURSES            = "app_courses";

    String TABLE_INFO_POINTS        = "app_info_points";

    String TABLE_LIBRARY            = "app_library";

    /* KEY PAYMENTS DEFINITION */

    String PAYMENTS_METHODS         = "payment_methods";
    /**
     * PAYMENTS_METHODS and PAYMENT_METHODS are both "payment_methods", so either spelling reads
     * the same key.
     */
    String PAYMENT_METHODS          = "payment_methods";
    String PAY_URL                  = "pay_url";

    /* GENERIC */
    String ID                       = "id";
    /**
     * Several generic keys recur in IWidget with identical text, such as NAME, UNIQUEID and
     * PARENT_ID.
     */
    String NAME                     = "name";

    String KEY                      = "key";
    String TITLE                    = "title";
    String TITLEKEY                 = "title_key";
    String TYPE                     = "type";

    String URL                      = "url";
    String ITEMID                   = "itemid";

    String TEXT                     = "text";
    /**
     * TEXT, TEXTS and BOOK_TEXT all resolve to "text", and BOOK_STATUS matches STATUS, so each
     * group addresses one field.
     */
    String TEXTS                    = "text";

    String ROLE                     = "role";

    String BOOK_TEXT                = "text";
    String BOOK_STATUS              = "status";
    String BOOK_NUM                 = "number" ;

    String FIELDS                   = "fields";
    /**
     * Joins three keys with commas, giving "id,name,picture". The qualified ITable.PICTURE is
     * needed because PICTURE is declared further down, and a bare forward reference in an
     * initializer won't compile. Since PICTURE is a literal constant, its value is fixed before
     * this line runs, so the join never sees null. Adding TITLE to the array would give
     * "id,name,picture,title".
     */
    String REQUEST_FIELDS            = TextUtils.join(",",new String[] {ID, NAME, ITable.PICTURE});
    /**
     * GALLERYID and GID are both "gid", while GALLERY_ID is the separate key "gallery_id", so
     * picking the wrong one reads a different field.
     */
    String GALLERYID                = "gid"; //ID for the Gallery

    String GALLERY_ID               = "gallery_id"; //ID for the Gallery

    /**
     * UNIQID ("uniqid") and UNIQUEID ("uniqueid") are distinct keys, not two spellings of one.
     */
    String UNIQID                   = "uniqid";

    String UNIQUEID                 = "uniqueid";
    String COURSE_UNIQUEID          = "course_uniqueid";
    String PROPERTY_ID              = "property_id";

    String GID                      = "gid";

    String CATEGORY_UNIQID          = "category_uniqid";
    String DATE                     = "date";
    String INSERTDATE               = "insertdate";

    String HOUR                     = "hour";
    /**
     * HOURSTART shares "hour" with HOUR, while the end time has its own key, HOURSTOP.
     */
    String HOURSTART                = "hour";
    String ACTIVITY_ID              = "activity_id";

    String DATESTOP                 = "date_stop";
    String HOURSTOP                 = "hour_stop";
    String WEEKDAY                  = "weekday";
    String LASTUPDATE               = "lastupdate";
    String VISIBILITY               = "visible";
    String CATEGORY                 = "category";
    /**
     * CATEGORY_NAME and CATEGORY are both "category", the same text IWidget.CATEGORY_NAME uses.
     */
    String CATEGORY_NAME            = "category";
    String AREA                     = "area";
    String SUBTITLE                 = "subtitle";
    String SUBTITLE_EXTRA           = "subtitle_extra";
    String IMAGEURL                 = "imageurl";
    String IMAGE_WIDTH              = "image_width";
    String IMAGE_HEIGHT             = "image_height";
    String ORDERING                 = "ordering";
    String PICTURE                  = "picture";
    String IMAGESCOUNT              = "imagescount";
    String CAPTION                  = "caption";

    String VIDEOS_COUNT             = "videoscount";
    String VIDEOURL                 = "videourl";

    String CONTENT                  = "content";
    String SYNCED                   = "synchronized";
    String ACTIVE                   = "active";

    String STATUS                   = "status";
    /**
     * These are the same strings as IV2JSONKeys.USER_BOOKED and USER_ENQUEUED, so comparing
     * against either pair matches the same text.
     */
    String STATUS_BOOKED            = "booked";
    String STATUS_ENQUEUED          = "enqueued";

    String EMAIL                    = "email";
    String EMAIL1                   = "email1";
    String EMAIL2                   = "email2";
    String PHONE                    = "phone";
    String PHONE1                   = "phone1";
    String PHONE2                   = "phone2";
    String PHONE3                   = "phone3";
    String SMS                      = "sms";
    String WEBSITE                  = "website";

    String SETTINGS                 = "settings";

    String VALUE                    = "value";
    String IMAGE                    = "image";

    String APPID                    = "appid";

    String ADDRESS                  = "address";
    String CITY                     = "city";
    String DISTRICT                 = "district";
    String ZIP                      = "zip";

    String COLOR                    = "color";

    String LAT                      = "lat";
    String LNG                      = "lng";

    String STAFFID                  = "staffid";

    String COVER                    = "cover";


    String PRICE                    = "price";
    String DISTANCE                 = "distance";

    String CONTROLLER               = "android_controller";

    /* ADDITIONAL VALUE */

    String SKYPE                    = "social_contact";

    String DEFAULT_LOCATION         = "default_location";
    String LOCATION                 = "location";
    String LOCATIONID               = "location_id";
    String LOCATIONNAME             = "location_name";

    String SEX                      = "sex";
    String SURNAME                  = "surname";

    /* ITEM LIBRARY */

    String DISCLOSE                 = "disclosure";
    String SECTION                  = "section";
    String CLASS_COMPONENT          = "class_component";
    String COMPONENT                = "component";
    String ICON                     = "icon";
    String HAS_INTERNAL_LOGIN       = "has_internal_login";
    String HAS_INTERNAL_LINKS       = "has_internal_links";

    /* FORMS FIELDS */
    String HAS_LOGIN                = "has_login";

    String HAS_DETAIL               = "has_detail";
    String FB_USER_ID               = "fb_user_id";

    /**
     * ICOKEY equals IV2JSONKeys.ICON_KEY; both are "icon_key".
     */
    String ICOKEY                    = "icon_key";

    String DAYSCOUNT                = "days_count";
    String DAYSCOUNTLABEL           = "days_count_label";

    String PAX                      = "pax";
    String PAX_LABEL                = "pax_label";

    String ROOMLEFT                 = "room_left";
    String ROOMLEFTLABEL            = "room_left_label";

    String DURATION                 = "duration";

    /* BOOKING OPTIONS */
    String BOOKING_ID               = "booking_id";
    String ROOM_ID                  = "room_id";
    String BOOKING_ACTIVE           = "booking_active";

    /* PARENT CATEGORY SUPPORT KEY */
    String PARENT_ID                = "parent_id";
    String PARENT_NAME              = "parent_name";
    String CHILDRENS                = "childrens";

    /* SUPPORT USER INTERACTION WITH TYPE ELEMENT */
    String CAN_INTERACT             = "user_can_interact";

    /**
     * LEFT_ROOMS repeats ROOMLEFT's "room_left", so both name the same field.
     */
    String LEFT_ROOMS               = "room_left";

    /* SETTINGS CHILDRENS */

    String PRODUCT_INFO             = "info";
    String PRODUCT_COLORS           = "colors";
    String PRODUCT_SIZES            = "sizes";
    String PRODUCT_STOCK            = "stock";
    String PRODUCT_PRICES           = "prices";
    String PRODUCT_DELIVERY         = "delivery";
    String PRODUCT_RETURNS          = "returns";
    String PRODUCT_RELATED          = "related";

    /* DOWNLOAD LINK LAYER KEY */

    String LINK_DOWNLOAD            = "app_link_android";
    String LINK_NAME_1              = "link_name_1";
    String LINK_NAME_2              = "link_name_2";
    String LINK_URL_1               = "link_url_1";
    String LINK_URL_2               = "link_url_2";

    /* BREAK TREE JSON KEY */

    String BREAK_TREE               = "break_category_tree";
}
