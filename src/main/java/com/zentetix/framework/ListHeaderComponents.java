/*
 * Shared string constants; APP_STD is prepended to suffixes to form settings keys such as
 * app_std_table_full_width, and as interface fields all of them are implicitly public static
 * final.
 */
package com.zentetix.framework;

public interface ListHeaderComponents {
    String APP_STD = "app_std_",
            PRODUCTS = "products",
            LOCATIONS = "locations",
            LOCATIONS_HOME = "locations_home",
            SERVICES = "services",
            BOOKINGS = "scheduler",
            FAVORITES = "favorites",
            EVENTS = "events",
            COURSES = "activities",
            INFO_POINTS = "info_points",
            VIDEOS = "videogalleries",
            STAFFS = "staffs",
            PHOTOS = "photogalleries",
            FIND_LOCATION = "find_location",
            NEWS = "news",
            VIEW_TITLE = "_view_title",
            GROUP_PRODUCTS = "group_products",
            VIDEOGALLERY = "videogallery";
}
