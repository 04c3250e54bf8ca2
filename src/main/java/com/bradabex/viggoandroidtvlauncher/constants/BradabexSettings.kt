/*
 * Holds the launcher's shared constants: storage paths concatenated from one SD-card root,
 * preference keys, relative server endpoint paths, request header names, import timeouts,
 * monitoring interval and registration extra keys.
 */
package com.bradabex.viggoandroidtvlauncher.constants

object BradabexSettings {

    // ROOT DIRECTORY
    val MNT_DIR_PATH = "/mnt/sdcard/"

    // CHANNEL DIRECTORY
    val BASE_DIR_PATH = MNT_DIR_PATH + "int_bradabex/"

    //EXTERNAL SDCARD
    val EXTERNAL_BASE_DIR = MNT_DIR_PATH + "external_sdcard/bradabex/"

    //SHAREPREFERENCE KEY
    val GOTPUSHNOTI = "GOT_PUSH_NOTI_DO_NOT_REG_AGAIN"
    val FIRST_TIME = "FIRST_TIME"

    //SERVER API
    val REGISTER_API = "register"
    /**
     * Like REGISTER_API, these endpoint values are relative paths with no leading slash.
     */
    val REGID_API = "regid"
    val HOTEL_NAME_API = "hotel/info"

    //Custom Header
    val HEADER_KEY_USERNAME = "username"
    val HEADER_KEY_PASSWORD = "password"
    val HEADER_KEY_HOTEL_CHAIN = "hotelchain"
    val HEADER_KEY_REG_KEY = "apikey"
    val HEADER_KEY_HOTEL_NAME = "hotelname"
    val HEADER_KEY_ROOM_NUMBER = "roomnumber"
    val HEADER_KEY_TV_NAME = "TVName"
    val HEADER_KEY_MAC = "mac"
    val HEADER_KEY_LAN_MAC = "lanmac"
    val HEADER_KEY_GCM_REGID = "gcmregid"
    val HEADER_KEY_USER_KEY = "user_key"
    /**
     * Has the same value as HEADER_KEY_GCM_REGID, so both constants name the same header.
     */
    val HEADER_KEY_GCM_ID = "gcmregid"
    val HEADER_KEY_TV_STATUS = "tv-status"

    //Import usb
    val IMPORT_WIFI_ENABLING_TIMEOUT = 10 * 1000
    /**
     * 25 * 1000 evaluates to 25000, two and a half times IMPORT_WIFI_ENABLING_TIMEOUT.
     */
    val IMPORT_CONNECTION_TIMEOUT = 25 * 1000

    //Regular time to monitoring clock
    val MONITOR_INTERVAL = 5 * 60 * 1000 //5 minutes, in milliseconds

    //Registration info
    val REGISTRATION_EXTRA = "reg_extra"
    val REGISTRATION_EXTRA_FOCUS = "move_focus"
    val REGISTRATION_AUTO_REGISTER = "auto_register"
    val REGISTRATION_GCM = "reg_gcm"

    //GCM Register
    val GCM_PROJECT_CODE = "YOUR_GCM_PROJECT_CODE"
}
