/*
 * Gathers the fixed strings and numbers that name analytics screens, event categories, actions and
 * labels, plus timing values for the heartbeat and dispatch. Every field is static and final. The
 * strings and ints are compile-time constants, while each Long field holds null.
 */
package com.bradabex.viggoandroidtvlauncher.analytics;

public class AnalyticsSettings {
    /**
     * As a compile-time constant it is inlined into the classes that read it, so changing it takes
     * effect only once those classes are rebuilt.
     */
    public static final boolean DEBUG = false;

    public static final String SCREEN_USER_SETTINGS = "User_Setings";
    public static final String SCREEN_MESSAGES = "Messages";
    public static final String SCREEN_TECHNICIAN_SETTINGS = "Technician_Settings";
    /**
     * Ends with a slash so that nested screen names can be appended: SCREEN_ECOMMERCE_TOS below
     * becomes "Ecommerce/TOS/".
     */
    public static final String SCREEN_ECOMMERCE = "Ecommerce/";
    public static final String SCREEN_ECOMMERCE_TOS = SCREEN_ECOMMERCE + "TOS/";
    /**
     * Ends with an underscore, unlike the other screen names, so it reads as a prefix rather than
     * a full name.
     */
    public static final String SCREEN_ALERT_BOX = "Alert_Box_";

    /**
     * Same text as the category fields of the Home and footer button groups below, but written as
     * separate literals, so editing one does not change the others.
     */
    public static final String EVENT_CATEGORY_SYSTEM = "System";

    public static final String EVENT_ACTION_CLICK = "Click";
    public static final String EVENT_ACTION_CHANGE_PASSWORD = "Change_Password";
    public static final String EVENT_ACTION_CHANGE_LANGUAGE = "Change_Language";
    public static final String EVENT_ACTION_PLAY_MOVIE = "Play_Movie";
    public static final String EVENT_ACTION_NAVIGATE = "Navigate";
    public static final String EVENT_ACTION_SEND = "Send";
    public static final String EVENT_ACTION_PURCHASE_MOVIE = "Purchase_Movie";

    /**
     * GoogleHeartbeatService converts this with TimeUnit into its timer period: 5 minutes becomes
     * 300000 ms.
     */
    public static final int GOOGLE_HEARBEAT_SERVICE_PERIOD_IN_MINUTES = 5;

    public static final String EVENT_LABEL_TECHNICIAN_SETTINGS = "technician_settings";
    public static final String EVENT_LABEL_TECHNICIAN_BRADABEX_SETTINGS = "technician_bradabex_settings";
    public static final String EVENT_LABEL_TECHNICIAN_FILE_EXPLORER = "technician_file_explorer";
    public static final String EVENT_LABEL_TECHNICIAN_CAT_LOG = "technician_cat_log";
    public static final String EVENT_LABEL_TECHNICIAN_YOUTUBE_VIDEO = "technician_youtube_video";
    public static final String EVENT_LABEL_TECHNICIAN_SETUP_WIZARD = "technician_setup_wizard";
    public static final String EVENT_LABEL_TECHNICIAN_FIRMWARE_UPDATE = "technician_firmware_update";
    public static final String EVENT_LABEL_USER_MESSAGE = "user_input_message";

    public static final String EVENT_LABEL_RESET_PERSONAL_DATA = "reset_personal_data";
    public static final String EVENT_ACTION_PURCHASE = "Purchase";

    /**
     * These repeat the matching BUTTON_..._CATEGORY text below as separate literals.
     */
    public static final String EVENT_WATCH_TV = "Watch TV";
    public static final String EVENT_MEDIA_SHARE = "Media Share";

    /**
     * Each button group below is a quadruple of category, action, label and value. The value is a
     * boxed Long so that it can hold null, and every group here sets it to null.
     */
    public static final String BUTTON_HOME_EVENT_CATEGORY = "System";
    public static final String BUTTON_HOME_EVENT_ACTION = "Navigate";
    public static final String BUTTON_HOME_EVENT_LABEL = "Home";
    public static final Long BUTTON_HOME_EVENT_VALUE = null;

    public static final String BUTTON_WATCH_TV_CATEGORY = "Watch TV";
    public static final String BUTTON_WATCH_TV_ACTION = "Click";
    public static final String BUTTON_WATCH_TV_LABEL = "Watch TV";
    public static final Long BUTTON_WATCH_TV_VALUE = null;

    public static final String BUTTON_MEDIA_SHARE_CATEGORY = "Media Share";
    public static final String BUTTON_MEDIA_SHARE_ACTION = "Click";
    public static final String BUTTON_MEDIA_SHARE_LABEL = "Media Share";
    public static final Long BUTTON_MEDIA_SHARE_VALUE = null;

    public static final String BUTTON_FOOTER_INFORMATION_CATEGORY = "System";
    public static final String BUTTON_FOOTER_INFORMATION_ACTION = "Click";
    public static final String BUTTON_FOOTER_INFORMATION_LABEL = "Information";
    public static final Long BUTTON_FOOTER_INFORMATION_VALUE = null;
    public static final String BUTTON_FOOTER_BACK_CATEGORY = "System";
    public static final String BUTTON_FOOTER_BACK_ACTION = "Click";
    public static final String BUTTON_FOOTER_BACK_LABEL = "Back";
    public static final Long BUTTON_FOOTER_BACK_VALUE = null;
    public static final String BUTTON_FOOTER_MESSAGES_CATEGORY = "System";
    public static final String BUTTON_FOOTER_MESSAGES_ACTION = "Click";
    public static final String BUTTON_FOOTER_MESSAGES_LABEL = "Messages";
    public static final Long BUTTON_FOOTER_MESSAGES_VALUE = null;
    public static final String BUTTON_FOOTER_SETTINGS_CATEGORY = "System";
    public static final String BUTTON_FOOTER_SETTINGS_ACTION = "Click";
    public static final String BUTTON_FOOTER_SETTINGS_LABEL = "Settings";
    public static final Long BUTTON_FOOTER_SETTINGS_VALUE = null;
    public static final String BUTTON_FOOTER_MENU_CATEGORY = "System";
    public static final String BUTTON_FOOTER_MENU_ACTION = "Click";
    public static final String BUTTON_FOOTER_MENU_LABEL = "Menu";
    public static final Long BUTTON_FOOTER_MENU_VALUE = null;
    public static final String BUTTON_FOOTER_LANGUAGE_CATEGORY = "System";
    public static final String BUTTON_FOOTER_LANGUAGE_ACTION = "Click";
    public static final String BUTTON_FOOTER_LANGUAGE_LABEL = "Language";
    public static final Long BUTTON_FOOTER_LANGUAGE_VALUE = null;
    public static final String BUTTON_FOOTER_PARENTAL_CONTROL_CATEGORY = "System";
    public static final String BUTTON_FOOTER_PARENTAL_CONTROL_ACTION = "Click";
    public static final String BUTTON_FOOTER_PARENTAL_CONTROL_LABEL = "Parental_Control";
    public static final Long BUTTON_FOOTER_PARENTAL_CONTROL_VALUE = null;


    /**
     * Uses the same four-field layout as the button groups, with its own category and action text.
     */
    public static final String HEARTBEAT_EVENT_CATEGORY = "Heartbeat";
    public static final String HEARTBEAT_EVENT_ACTION = "Heartbeat";
    public static final String HEARTBEAT_EVENT_LABEL = "Hearbeat";
    public static final Long HEARTBEAT_EVENT_VALUE = null;

    public static final int DISPATCH_PERIOD = 25;
}
