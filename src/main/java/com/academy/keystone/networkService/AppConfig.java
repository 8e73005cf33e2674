/*
 * Collects the web addresses the app talks to: a base address, read once from the
 * "keystone.portal" system property or its default, and one string per server action made by
 * appending that action's path to the base, plus a separate air-quality feed and a list-size
 * constant. All values are fixed when the class is first initialized, so the property must be set
 * before any code touches this class; setting it later has no effect. Callers read the fields
 * directly; nothing here makes a request.
 */
package com.academy.keystone.networkService;

public class AppConfig {
    /**
     * As a static final int initialized with a literal, this is a compile-time constant that javac
     * copies into every class that reads it, so a new value only reaches classes that are
     * recompiled.
     */
    public static final int listLimit = 5;

    /**
     * The trailing slash is required because paths are appended by plain concatenation with no
     * separator added. The system property "keystone.portal" points the app at another server.
     */
    public static final String URL_DEV = System.getProperty("keystone.portal", "https://portal.example/Api/");

    /**
     * Each endpoint below is concatenated once, at class initialization; with a base of "B/" this
     * gives "B/user_login". The fields are not final, so any code may reassign one at runtime, and
     * such a change does not carry over to URL_DEV or to the other fields.
     */
    public static String login = URL_DEV + "user_login";
    public static String save_user = URL_DEV + "save_user";
    public static String social_save_user = URL_DEV + "social_save_user";
    public static String update_password = URL_DEV + "update_password";
    public static String forgot_password = URL_DEV + "forgot_password";
    public static String home = URL_DEV + "home";
    public static String event_list = URL_DEV + "event_list";
    public static String event_list_by_category = URL_DEV + "event_list_by_category";
    public static String event_details = URL_DEV + "event_details";
    public static String event_shares = URL_DEV + "event_shares";
    public static String event_comments_list = URL_DEV + "event_comments_list";
    public static String event_comments = URL_DEV + "event_comments";
    public static String event_like = URL_DEV + "event_like";
    public static String news_list = URL_DEV + "news_list";
    /**
     * The path is sent exactly as written, double underscore included, so it has to match the
     * server's route character for character.
     */
    public static String news_list__by_category = URL_DEV + "news_list__by_category";
    public static String news_details = URL_DEV + "news_details";
    public static String news_shares = URL_DEV + "news_shares";
    public static String news_comments_list = URL_DEV + "news_comments_list";
    public static String news_comments = URL_DEV + "news_comments";
    public static String news_like = URL_DEV + "news_like";
    public static String in_the_loop_list = URL_DEV + "in_the_loop_list";
    public static String in_the_loop_details = URL_DEV + "in_the_loop_details";
    public static String in_the_loop_like = URL_DEV + "in_the_loop_like";
    public static String in_the_loop_shares = URL_DEV + "in_the_loop_shares";
    public static String publication_list = URL_DEV + "publication_list";
    public static String publication_by_category = URL_DEV + "publication_by_category";
    public static String publication_details = URL_DEV + "publication_details";
    public static String publication_like = URL_DEV + "publication_like";
    public static String publication_shares = URL_DEV + "publication_shares";
    public static String content = URL_DEV + "content";
    public static String hos_corner_details = URL_DEV + "hos_corner_details";
    public static String hos_corner_details_year_wise = URL_DEV + "hos_corner_details_year_wise";
    /**
     * The spelling of the path is what the server receives, so editing it here changes the address
     * requested.
     */
    public static String calender_data = URL_DEV + "calender_data";
    public static String gallery_list = URL_DEV + "gallery_list";
    public static String gallery_by_category = URL_DEV + "gallery_by_category";
    public static String gallery_image_list = URL_DEV + "gallery_image_list";
    public static String contact_us = URL_DEV + "contact_us";
    public static String user_profile_details = URL_DEV + "user_profile_details";
    public static String user_profile_update = URL_DEV + "user_profile_update";
    public static String message_list = URL_DEV + "message_list";
    public static String message_details = URL_DEV + "message_details";
    public static String message_view = URL_DEV + "message_view";
    public static String message_delete = URL_DEV + "message_delete";
    public static String message_pin = URL_DEV + "message_pin";
    public static String message_unpin = URL_DEV + "message_unpin";
    public static String user_notification_update = URL_DEV + "user_notification_update";
    public static String change_password = URL_DEV + "change_password";
    /**
     * The same applies here: the path spelling is part of the address and must stay in step with
     * the server.
     */
    public static String usefull_links = URL_DEV + "usefull_links";
    public static String settings = URL_DEV + "settings";
    public static String weekly_bulletins = URL_DEV + "weekly_bulletins";
    public static String school_types = URL_DEV + "school_types";
    public static String get_aqi_details = URL_DEV + "get_aqi_details";
    /**
     * This is a full address on a different host and is not built from URL_DEV, so changing
     * URL_DEV leaves it untouched. The system property "keystone.aqi" points it at another feed.
     */
    public static final String aqi_third_party = System.getProperty("keystone.aqi", "https://api.waqi.info/feed/beijing/shunyixincheng/?token=YOUR_WAQI_TOKEN");
}
