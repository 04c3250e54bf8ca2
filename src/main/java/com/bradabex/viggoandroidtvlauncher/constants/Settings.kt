/*
 * Gathers the launcher's shared constants in one singleton. They include broadcast action strings
 * and their extra keys, relative HTTP endpoint paths and header names, response and error codes,
 * time intervals, image size limits and asset paths. Every member but one is an immutable val read
 * directly as Settings.X, and the single var is one process-wide flag. Several URL members are
 * format patterns whose %s slots must be filled in order with String.format. The relative paths
 * carry no host, so they only make sense once joined onto a base URL such as CLOUD_URL.
 */
package com.bradabex.viggoandroidtvlauncher.constants

import java.util.Locale

object Settings {
    /**
     * The only var in the object, so it is a single flag shared by the whole process; it starts
     * false whenever the process starts and keeps any value set until code assigns it again.
     */
    var isUserInteractFromScreenSaverAcitivtyStart = false
    //Types of Tiles:
    val TILE_WITH_WEB_BROWSER_CLASS_NAME = "com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser"
    val TILE_WITH_HANDLER_CLASS_NAME = "com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithHandler"
    val TILE_WITH_BUY_BUTTON_CLASS_NAME = "com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithBuyButton"

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    val CACHE_SIZE = 10 * 1024 * 1024 // 10 MB

    // HTTP API Calls
    val LAUNCHER_API = "menuHandler.ashx"
    val LAUNCHER_SETTINGS_API = "generalSettingsHandler.ashx"
    val MESSAGE_API = "msgHandler.ashx"
    val NEWS_API = "news"
    val GUEST_INFO_API = "guest/info"
    val HOTEL_API = "hotelNameHandler.ashx"
    val LOW_BAT_API = "api/2.0/stb/remote/status/"
    val LOW_BATTTERY_API = "api/2.0/stb/lowbattery/"
    val BOX_STATUS_API = "boxStatusHandler.ashx"
    val MODULE_REPORT_API = "ModuleReportsHandler.ashx"
    val ROOM_INFO_API = "roomInfoHandler.ashx"

    val CONFIGURATION_FILES = "launcher_configs/"
    val MESSAGES_CONFIGURATION_API = "message-template"
    val CONFIG_FILE_NAME = "screens"
    /**
     * Joined after CONFIG_FILE_NAME this gives screens.json; the extension keeps its leading dot,
     * so plain concatenation needs no separator.
     */
    val CONFIG_FILE_EXT = ".json"
    val CONFIG_MESSAGE_CONFIGURATION_FILE_NAME = "message_configuration"
    val CONFIG_MESSAGE_CONFIGURATION_FILE_EXT = ".json"

    // INTENTS
    val INTENT_UI_REFRESH = "com.tviiii.launcher.UI_REFRESH"
    val INTENT_VOD_CHARGE_BTN = "com.simplelauncher.evz.controller.VOD.btn_ui_update"
    val INTENT_UI_START_MESSAGES_ANIM = "com.tviiii.launcher.UI_START_MESSAGES_ANIM"
    val INTENT_UI_CLEAR_MESSAGE_TEXT = "com.tviiii.launcher.UI_CLEAR_MESSAGE_TEXT"
    val INTENT_UI_WEATHER_UPDATE = "com.tviiii.launcher.UI_WEATHER_UPDATE"
    val INTENT_SHOW_DIALOG = "com.tviiii.launcher.SHOW_DIALOG"
    val INTENT_DISPLAY_TILE = "com.tviiii.launcher.DISPLAY_TILE"
    val INTENT_DISPLAY_PROGRESSBAR = "com.tviiii.launcher.DISPLAY_PROGRESSBAR"
    val INTENT_CALL_ACTIVATE_DYNAMIC = "com.tviiii.launcher.ACTIVATE_DYNAMIC"
    /**
     * These are keys for Intent extras, not actions, and the sender and the receiver must put and
     * get the value under the identical string.
     */
    val INTENT_DISPLAY_TILE_EXTRA_KEY = "tileId"
    val INTENT_DISPLAY_PDF_TILE_EXTRA_KEY = "pdfPath"
    val INTENT_DISABLE_ROUND_PROGRESS = "com.tviiii.launcher.DISABLE_PROGRESS"

    val INTENT_REMOTE_LOW_BAT = "com.tviiii.launcher.INTENT_REMOTE_LOW_BAT"
    val INTENT_REMOTE_POWER_SAVE = "com.tviiii.launcher.INTENT_REMOTE_POWER_SAVE"

    val INTENT_UI_REMOVE_BROWSER_BUY_BUTTON = "com.tviiii.launcher.UI_REMOVE_BROWSER_BUY_BUTTON"
    val INTENT_NETWORK_DICONNECTED = "com.tviiii.launcher.INTENT_NETWORK_DICONNECTED"

    val INTENT_NEW_MESSAGE_POPUP = "com.tviiii.launcher.CREATE_NEW_MESSAGE_POPUP"
    val INTENT_SYNC = "app.lean_client.tviiii.SYNC"
    val INTENT_UPDATE_DATA = "com.tviiii.launcher.UPDATE_DATA"
    val INTENT_UPDATE_CONFIG = "app.smart_manager.tviiii.UPDATE_CONFIG"
    val INTENT_HOME_UPDATE_CONFIG = "com.tviiii.launcher.UPDATE_CONFIG"
    val URL_CHARGE_API = "chargeHandler.ashx"

    // HTTP RESPONSE CODES:
    val RESPONSE_HANDLER_IS_DISABLED = 503
    /**
     * These are standard HTTP status codes; RESPONSE_ERROR is specifically 404 Not Found, so
     * comparing a status against it does not match other failures such as 500.
     */
    val RESPONSE_OK = 200
    val RESPONSE_ERROR = 404
    val RESPONSE_BADREQUEST = 400
    val RESPONSE_CHARGE_PERMISSION_DENIED = 403

    val INTENT_NEW_GUEST_NAME = "com.tviiii.launcher.NEW_GUEST"
    val INTENT_CLEAR_GUEST_NAME = "com.tviiii.launcher.CLEAR_GUEST_NAME"
    val INTENT_UPDATE_ROOM_INFO = "com.tviiii.launcher.UPDATE_ROOM_INFO"

    val FONT_HELVETICA_65 = "fonts/Helvetica_LT_65_Medium.ttf"

    val URL_GOOGLE_WEATHER_API = "weatherhandler.ashx"
    val URL_NEWS_UPDATE_URL = "newshandler.ashx"
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms.
     */
    val WEATHER_UPDATE_INTERVAL = 4 * 60 * 60 * 1000 // 4 hours,  values in MS
    val FILE_PATH_XMLS_FOLDER = "xmls/"
    val FILE_PATH_XMLS_WEATHER = "googleweather.xml"
    val FILE_PATH_JSON_NEWS = "news.json"
    val URL_MESSAGES_UPDATE_URL = "guest-message"
    val FILE_PATH_XMLS_MESSAGES = "messages.xml"

    val INTENT_MIDDAY_SYSTEM_CLEAN = "com.tviiii.launcher.MIDDAY_SYSTEM_CLEAN"
    val INTENT_VOD_HISTORY_CLEAN = "com.tviiii.luancher.vod.HISTORY_CLEAN"
    val INTENT_CLEAR_PARENTAL_CONTROL_ACCESS_CODE = "com.tviiii.luancher.CLEAR_PARENTAL_CONTROL_ACCESS_CODE"
    val INTENT_CLEAR_PARENTAL_CONTROL_RESTRICTED_SERVICES = "com.tviiii.luancher.CLEAR_PARENTAL_CONTROL_RESTRICTED_SERVICES"
    val INTENT_CLEAR_MESSAGES = "com.tviiii.launcher.CLEAN_MESSAGES"
    val INTENT_RESET_UI_LANGUAGE = "com.tviiii.launcher.RESET_UI_LANGUAGE"
    val INTENT_RESET_TEMPERATURE_UNITS = "com.tviiii.launcher.RESET_TEMPERATURE_UNITS"

    val INTENT_ACTIVATE_ITEM = "com.tviiii.launcher.ACTIVATE_ITEM"
    val INTENT_ACTIVATE_ITEM_EXTRA_KEY = "item_id"

    val INTENT_ACTIVATE_KEYMAP_TILE = "com.tviiii.launcher.ACTIVATE_KEYMAP_TILE"
    val INTENT_ACTIVATE_KEYMAP_TILE_EXTRA_KEY = "keymap"

    val INTENT_UPDATE_PROGRESS_BAR = "com.simplelauncher.evz.UPDATE_PROGRESS_BAR"

    val INTENT_SMART_MANAGER_PROGRESS_UPDATE = "app.smart_manager.tviiii.PROGRESS_UPDATE"
    val INTENT_SMART_MANAGER_PROGRESS_UPDATE_EXTRA_KEY = "currentProgressPercent"

    // cleaner app
    val INTENT_SYSTEM_CLEANER_CLEAR = "app.system_cleaner.tviiii.CLEAR"
    /**
     * Holds the same action string as INTENT_SYSTEM_CLEANER_CLEAR, so a broadcast sent under
     * either name reaches receivers registered for the other.
     */
    val INTENT_MIDDAY_SYSTEM_CLEAN_TO_CLEANER_APP = "app.system_cleaner.tviiii.CLEAR"
    val INTENT_CLEAR_WEB_BROWSER_USER_DATA = "com.tviiii.launcher.CLEAR_WEB_BROWSER_USER_DATA"

    val INTENT_PURCHASES_HISTORY_CLEAN = "com.tviiii.launcher.PURCHASES_HISTORY_CLEAN"
    val INTENT_GUEST_CHECKOUT = "com.tviiii.launcher.GUEST_CHECKOUT"


    val DEFAULT_HOME_SCREEN_ID = 0;

    /**
     * The trailing space lets a guest name be appended directly, so welcome plus a space is
     * followed by the name.
     */
    val HACK_GUEST_NAME_I18N = "welcome "

    /**
     * Referer is the standard HTTP header name with that spelling; changing the spelling would
     * send a different header.
     */
    val HEADER_AFFILIATION_KEY = "Referer"
    val HEADER_AFFILIATION_VALUE = "http://launcher.example/"


    // EXCEPTIONS Codes
    val EXCEPTION_CODE_INTERNAL_STORAGE_UNMOUNTED = -1
    val EXCEPTION_CODE_BASEDIR_NOT_EXISTS = 1
    val EXCEPTION_CODE_SCREENS_JSON_NOT_EXIST = 2
    val EXCEPTION_CODE_NO_BASEDIR_DEFINED = 3
    val EXCEPTION_CODE_NO_MAIN_SCREEN_DEFINED = 4
    /**
     * Code 0 stands for a corrupted screens JSON, not for success, and -1 is the unmounted-storage
     * case; all six codes are distinct, so each case can be told apart.
     */
    val EXCEPTION_CODE_CORRUPTED_SCREENS_JSON = 0

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; with the 60,000 ms tick on the next line, one hour
     * spans 60 ticks.
     */
    val SCREEN_SAVER_TIMEOUT: Int = 60 * 60 * 1000// ms
    val SCREEN_SAVER_SERVICE_TICK: Int = 60 * 1000// ms
    val SCREEN_SAVER_EXTRA_KEY_PAUSE: String = "pause"

    val SCREEN_SAVER_LOGO_MAX_WIDTH = 500
    val SCREEN_SAVER_LOGO_MAX_HEIGHT = 300

    val HEADER_LOGO_MAX_WIDTH = 166
    val HEADER_LOGO_MAX_HEIGTH = 58
    val FLAG_LOGO_MAX_WIDTH = 46
    val FLAG_LOGO_MAX_HEIGHT = 32

    val PARENTAL_CONTROL_POPUP_WIDTH = 660
    val PARENTAL_CONTROL_POPUP_HEIGHT = 330



    // Default Values
    val DEFAULT_LOCALE = Locale.ENGLISH
    /**
     * This is a SimpleDateFormat-style pattern in which MM is the month, mm the minute and HH a
     * 24-hour clock, so 2:05 pm prints as 14:05:00.
     */
    val DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
    /**
     * This DecimalFormat pattern always shows exactly two fraction digits: 3.14159 gives 3.14 and
     * 5 gives 5.00.
     */
    val DEFAULT_DECIMAL_FORMAT = "0.00"

    /**
     * Takes one string argument; formatting it with en, the language code of DEFAULT_LOCALE,
     * yields flags/en.png.
     */
    val STRING_FORMAT_FLAG_FILE_PATH = "flags/%s.png"


    val REPORTER_ID_CORRUPTED_JSON = 2

    /**
     * The trailing slash lets a relative file name be appended without a separator.
     */
    val MNT_DIR_PATH = "/mnt/sdcard/"

    //////////////////////////////////////////////////////////////////////
    /////////////////Importer Cloudconstants / Properties
    /////////////////////////////////////////////////////////////////////

    val GOTPUSHNOTI = "GOT_PUSH_NOTI_DO_NOT_REG_AGAIN"
    val FIRST_TIME = "FIRST_TIME"

    //*****************************Hotel APi Services************************************************
    val REGISTER_API       = "register"
    val REGID_API          = "regid"
    val HOTEL_NAME_API     = "hotel/info"
    val HEADER_KEY_USERNAME   = "username"
    val HEADER_KEY_PASSWORD   = "password"
    val HEADER_KEY_HOTEL_CHAIN= "hotelchain"
    val HEADER_KEY_REG_KEY   = "apikey"
    val HEADER_KEY_HOTEL_NAME = "hotelname"
    val HEADER_KEY_ROOM_NUMBER= "roomnumber"
    val HEADER_KEY_TV_NAME    = "TVName"
    val HEADER_KEY_MAC        = "mac"
    val HEADER_KEY_LAN_MAC    = "lanmac"
    val HEADER_KEY_GCM_REGID  = "gcmregid"
    val HEADER_KEY_USER_KEY   = "user_key"
    /**
     * Uses the same header name as HEADER_KEY_GCM_REGID, so either constant sets the same header.
     */
    val HEADER_KEY_GCM_ID     = "gcmregid"
    val HEADER_KEY_TV_STATUS  = "tv-status"

    val IMPORT_WIFI_ENABLING_TIMEOUT  = 10000
    val IMPORT_CONNECTION_TIMEOUT     = 25000
    val MONITOR_INTERVAL  = 300000

    val REGISTRATION_EXTRA            = "reg_extra"
    val REGISTRATION_EXTRA_FOCUS      = "move_focus"
    val REGISTRATION_AUTO_REGISTER    = "auto_register"
    val REGISTRATION_GCM              = "reg_gcm"

    val GCM_PROJECT_CODE = "<gcm-project-code>"

    //*****************************Remote Services ************************************
    val CLOUD_URL = "https://backend.launcher.example/"
    val URL_REMOTE_SERVER_APIS = "SmartService/"
    val LCGET = "lcget"
    val URL_REST_REMOTE_SERVERS_APIS = "api/2.0/stb/info/"
    /**
     * Expands to %sapi/2.0/stb/info/%s/%s and takes three arguments in order; nothing is inserted
     * between the first argument and api, so the base URL must end in a slash, as CLOUD_URL does.
     */
    val URL_REST_REMOTE_SERVER_API_STRING_FORMAT = "%s"+URL_REST_REMOTE_SERVERS_APIS +"%s/%s"
    val URL_NEW_REST_API_GET_POSTFIX = "?mac=%s"
    val URL_ADD_APIKEY = "&apikey=%s"
    val URL_NEW_REST_API_STB_STRING_FORMAT = "%sapi/2.0/stb/%s/"
    val URL_DVB_42_UPLOAD = "dvb/mx/db"
    val TV_STATUS_API = "tv/status"
    val CHARGE_API = "charge"
    val DISTRIBUTE_DVB_MX_API = "dvb/mx/distribute"
    val WEATHER_API_API = "weather"
    val URL_NEW_XML_REST_API_GET_STRING_FORMAT = URL_NEW_REST_API_STB_STRING_FORMAT + URL_NEW_REST_API_GET_POSTFIX + URL_ADD_APIKEY

    //*******************************Importer Encryption Service Properties************************************************
    val BRADABEX_SUPERVISOR_ACCESS_CODE          = "<supervisor-access-code>"
    val BRADABEX_SETTINGS_ACCESS_CODE            = "<settings-access-code>"
    val BRADABEX_ORIGINAL_SETUP_WIZARD_ACCESS_CODE = "<setup-wizard-access-code>"
    val BRADABEX_TECHNICIAN_ACCESS_CODE          = "<technician-access-code>"
    val ENCRYPTION_PASS                       = "<encryption-pass>"

    //*******************************Importer new config parameters************************************************
    val HOTEL_NAME      = "description"
    val BID             = "identifier"
    val APIKEY          = "apikey"
    val MAC             = "mac"

    //Tv Keys Type
    val TV_TYPE_SAMSUNG = "tv_control_sam"
    val TV_TYPE_LG      = "tv_control_lg"
}// END  OF SETTINGS CLASS
