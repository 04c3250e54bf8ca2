/*
 * Keeps the launcher's persisted settings and device and session values in one private
 * SharedPreferences file named by KEY, exposed as getter and setter pairs that each work on a
 * single key. Getters read the file through whatever Context is passed and return a default chosen
 * per key when the key is absent. Setters open an editor, put the value and call apply, so the
 * in-memory copy changes at once and the disk write finishes in the background.
 * setTemperatureUnits writes two keys by calling setKeyDefoultTemperatureScale after its own edit.
 * Three getters derive results: getSubtitleLanguage falls back on the stored locale,
 * getTemperatureUnits takes its default from the stored scale, and getKeyVolumeToMax catches read
 * errors.
 */
package com.bradabex.viggoandroidtvlauncher.preferences

import android.content.Context
import android.util.Log
import java.util.Locale

/**
 * A process-wide singleton that holds no state besides constants; every call fetches the
 * preferences again through the passed Context, so no setup call is needed and any Context of this
 * app reaches the same file.
 */
object Preferences {

    /**
     * These string values are the keys written to disk, so changing one strands the old entry and
     * its getter falls back to the default. Each key must also keep one value type, because a
     * SharedPreferences getter throws ClassCastException when the stored type differs from the one
     * it asks for.
     */
    private const val PREFERENCE_ACCESSIBILITY = "accessibility"
    /**
     * KEY names the preferences file, not an entry inside it; every accessor here opens this same
     * file with MODE_PRIVATE, so all keys share one namespace and must be distinct strings.
     */
    private const val KEY = "bradabex-session"
    /**
     * Read and written as an Int; getCounterTimesTime returns -1 when nothing has been stored.
     */
    private const val COUNTER_TIMES_UP_AND_TIMEUP = "counter_times_nd_time"
    private const val PREFERENCE_UPDATE_CONFIG = "update_config"
    /**
     * Holds an Int process id; getLogCatPID returns -1 when unset.
     */
    private const val LOGCAT_PRPCESS_ID = "log_cat_Process_id"
    /**
     * Its getter defaults to null rather than an empty string.
     */
    private const val PREFERENCE_DEFAULT_ACCESS_CODE = "default_access_code"
    private const val PREFERENCE_WAS_SYSTEM_CLEANER_NO_INTERNET = "system_cleaner_no_internet"
    /**
     * Stored as a Long; the getter returns -1L when unset.
     */
    private const val PREFERENCE_MIDDAY_FLAG_CHECKED_DATE = "midday_glag_checked_date"
    private const val PREFERENCE_NEED_TO_NOTIFICATE_ABOUT_NEW_MESSAGES =
            "need_to_read_new_messages"
    private const val PREFERENCE_PARENTAL_CONTROL_RESTRICTED_SERVICES =
            "parental_control_restricted_services"
    private const val PREFERENCE_REMOTE_CURSOR_REMINDER = "remote_cursor_reminder"
    private const val PREFERENCE_CLOSED_CLIP = "closed_clip"
    private const val PREFERENCE_HOTEL_NAME = "hotel_name"
    /**
     * A Boolean where true means Fahrenheit, kept in step with the string under
     * BRADABEX_PROPERTY_KEY_DEFAULT_TEMPERATURE_SCALE by setTemperatureUnits.
     */
    private const val PREFERENCE_TEMPERATURE_UNITS = "temperature_units"
    private const val PREFERENCE_PAID_CONTENT_TAG_ID = "paid_content_tag_id"
    private const val PREFERENCE_GUESTS_INFO = "guests_info"
    private const val PREFERENCE_MESSAGES_OPEN = "messages_open"
    /**
     * The only key whose name is also handed out, through getBRADABEX_PROPERTY_KEY_CID.
     */
    private const val BRADABEX_PROPERTY_KEY_CID = "key_cid"
    private const val BRADABEX_PROPERTY_KEY_REGID = "key_regid"
    private const val BRADABEX_PROPERTY_KEY_RID = "key_rid"
    private const val BRADABEX_PROPERTY_KEY_SID = "key_sid"
    private const val BRADABEX_PROPERTY_KEY_HOTEL_INFO = "hotel_info"
    private const val BRADABEX_PROPERTY_KEY_USER_NAME = "user_name"
    /**
     * The value is written exactly as passed to setUserPassword, with no transformation applied
     * here.
     */
    private const val BRADABEX_PROPERTY_KEY_USER_PASSWORD = "user_password"
    private const val BRADABEX_PROPERTY_KEY_BID = "key_bid"
    private const val BRADABEX_PROPERTY_KEY_LAN_MAC = "key_lan_mac"
    private const val BRADABEX_PROPERTY_KEY_GCM_REGISTRATION_ID = "key_gcm_registration_id"
    private const val BRADABEX_PROPERTY_KEY_WIFI_MAC = "key_wifi_mac"
    private const val BRADABEX_PROPERTY_KEY_BASE_DIR = "key_base_dir"
    private const val BRADABEX_PROPERTY_KEY_EXT_BASE_DIR = "key_ext_base_dir"
    /**
     * Defaults to "en_US" with an underscore, unlike BRADABEX_PROPERTY_KEY_LOCALE, which defaults
     * to "en".
     */
    private const val BRADABEX_PROPERTY_KEY_DEFAULT_SYSTEM_LOCALE = "key_default_system_locale"
    /**
     * Holds "Fahrenheit" or "Celsius" when written by setTemperatureUnits; getTemperatureUnits
     * compares it to "Fahrenheit" ignoring case.
     */
    private const val BRADABEX_PROPERTY_KEY_DEFAULT_TEMPERATURE_SCALE = "key_default_temperature_scale"
    private const val BRADABEX_PROPERTY_KEY_STB_NAME = "key_stb_name"
    /**
     * Stored as a String and read back with an empty-string default.
     */
    private const val BRADABEX_PROPERTY_KEY_UPDATE_CONFIG_RUNNING = "key_update_config_running"
    private const val BRADABEX_PROPERTY_KEY_LATITUDE = "key_latitude"
    private const val BRADABEX_PROPERTY_KEY_LONGITUDE = "key_longitude"
    private const val BRADABEX_PROPERTY_KEY_RESERVATION_INFO = "key_reservation_info"
    private const val BRADABEX_PROPERTY_KEY_UID = "key_uid"
    /**
     * Also read by getSubtitleLanguage, which splits the value at '_' and keeps the first part as
     * a language code.
     */
    private const val BRADABEX_PROPERTY_KEY_LOCALE = "key_locale"
    private const val BRADABEX_SCREENS_JSON_LAST_MODIFI = "key_last_screens_change"
    /**
     * A Boolean; getKeyVolumeToMax returns false rather than throwing if the stored value cannot
     * be read as one.
     */
    private const val BRADABEX_PROPERTY_KEY_VOLUME_TO_MAX = "key_volume"
    /**
     * This key and the global one below are independent entries, both defaulting to true.
     */
    private const val BRADABEX_PROPERTY_KEY_FIRST_TIME_QUICK_TALK = "key_first_quick_talk"
    private const val BRADABEX_PROPERTY_KEY_FIRST_TIME_QUICK_TALK_GLOBAL = "key_first_quick_talk_global"
    /**
     * Two separate reminder keys: this one defaults to false in getIsNeedNetflixReminder, while
     * BRADABEX_PROPERTY_KEY_USE_NETFLIX_REMINDER defaults to true in getUseRemainder.
     */
    private const val BRADABEX_PROPERTY_KEY_NETFLIX_REMINDER = "key_netflix_reminder"
    private const val BRADABEX_PROPERTY_KEY_LG_IP = "key_lg_ip"
    private const val BRADABEX_PROPERTY_KEY_LG_MAC = "key_lg_mac"
    /**
     * An Int whose getter returns 9 when unset.
     */
    private const val BRADABEX_PROPERTY_KEY_LG_PORT = "key_lg_port"
    /**
     * Holds whatever string setSubtitleLanguage was given; when it is empty, getSubtitleLanguage
     * computes an English language name instead.
     */
    private const val BRADABEX_PROPERTY_KEY_SUBTITLES_LANGUAGE = "sub_language"
    private const val BRADABEX_PROPERTY_KEY_USE_NETFLIX_REMINDER = "use_netflix_reminder"
    /**
     * An Int id whose getter returns 0 when unset.
     */
    private const val BRADABEX_SETTINGS_SCREEN_ID= "settings_id"



    /**
     * Returns the key name string itself, not the stored value; getKeyCid reads the value under
     * that key.
     */
    fun getBRADABEX_PROPERTY_KEY_CID(): String {
        return BRADABEX_PROPERTY_KEY_CID
    }

    /**
     * Returns 0 when nothing has been saved, so a stored id of 0 cannot be told apart from "never
     * set".
     */
    fun  getSetingsId(context: Context) : Int {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getInt(
                BRADABEX_SETTINGS_SCREEN_ID,
                0
        )
    }

    /**
     * Because apply updates the in-memory map at once, a getSetingsId call made right after this
     * one already sees the new id, even before the disk write completes.
     */
    fun setSettingsId(context: Context, id : Int) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putInt(BRADABEX_SETTINGS_SCREEN_ID, id)
        prefsEditor.apply()
    }

    /**
     * Defaults to true, so this reminder counts as on until false is stored explicitly.
     */
    fun getUseRemainder(context: Context) : Boolean {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                BRADABEX_PROPERTY_KEY_USE_NETFLIX_REMINDER,
                true
        )
    }

    fun setUseRemainder(context: Context, use : Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(BRADABEX_PROPERTY_KEY_USE_NETFLIX_REMINDER, use)
        prefsEditor.apply()
    }

    /**
     * Returns the stored subtitle language when one is present; otherwise it derives an English
     * language name from the stored locale. The derived name is not written back, so every call
     * repeats the fallback until setSubtitleLanguage stores a value.
     */
    fun getSubtitleLanguage(context: Context): String {
        var language = context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_SUBTITLES_LANGUAGE,
                ""
        )
        // isNullOrEmpty covers both the absent key, which yields the "" default, and an empty
        // string stored explicitly.
        if (language.isNullOrEmpty()) {
            // Fall back to the language of the stored locale, named in English
            val locale = getKeyLocale(context)
            // Keeps the part before the first underscore: "de_DE" gives "de" and "en" stays "en".
            // The "en" after the elvis operator applies only when getKeyLocale returns null; a
            // stored empty locale gives an empty name here.
            val name = (locale?.split('_'))?.get(0) ?: "en"
            // The name is rendered in US English, so "de" becomes "German" and "fr" becomes
            // "French"; an empty code gives an empty string.
            language = Locale(name).getDisplayLanguage(Locale("en", "us"))
        }

        // The result is either a caller-supplied string returned verbatim or the English display
        // name computed above, so callers should not assume a language code.
        return language
    }

    /**
     * Storing an empty string here turns the locale-based fallback back on at the next read.
     */
    fun setSubtitleLanguage(context: Context, language: String) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_SUBTITLES_LANGUAGE, language)
        prefsEditor.apply()
    }

    /**
     * Defaults to an empty string, so an unset value comes back as "" and not null, despite the
     * nullable return type.
     */
    fun getLgMac(context: Context): String? {
        return context.getSharedPreferences(
            KEY,
            Context.MODE_PRIVATE
        ).getString(
            BRADABEX_PROPERTY_KEY_LG_MAC,
            ""
        )
    }

    fun setLgMac(context: Context, lgMac: String) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_LG_MAC, lgMac)
        prefsEditor.apply()
    }

    /**
     * Returns 9 when no port has been stored; getInt always yields an Int, so this never returns
     * null despite the Int? type.
     */
    fun getLgPort(context: Context): Int? {
        return context.getSharedPreferences(
            KEY,
            Context.MODE_PRIVATE
        ).getInt(
            BRADABEX_PROPERTY_KEY_LG_PORT,
            9
        )
    }

    fun setLgPort(context: Context, lgPort: Int) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putInt(BRADABEX_PROPERTY_KEY_LG_PORT, lgPort)
        prefsEditor.apply()
    }

    /**
     * Defaults to an empty string when unset.
     */
    fun getLgIp(context: Context): String? {
        return context.getSharedPreferences(
            KEY,
            Context.MODE_PRIVATE
        ).getString(
            BRADABEX_PROPERTY_KEY_LG_IP,
            ""
        )
    }

    fun setLgIp(context: Context, lgIp: String) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_LG_IP, lgIp)
        prefsEditor.apply()
    }

    /**
     * Defaults to false until setIsNeedNetflixReminder stores true.
     */
    fun getIsNeedNetflixReminder(context: Context): Boolean {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                BRADABEX_PROPERTY_KEY_NETFLIX_REMINDER,
                false
        )
    }

    fun setIsNeedNetflixReminder(context: Context, isNeedNetflixReminder: Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(BRADABEX_PROPERTY_KEY_NETFLIX_REMINDER, isNeedNetflixReminder)
        prefsEditor.apply()
    }



    /**
     * Returns true until false is recorded under the global key; it reads an entry separate from
     * getIsFirstTimeQuickTalk.
     */
    fun getIsFirstTimeQuickTalkGlobal(context: Context): Boolean {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                BRADABEX_PROPERTY_KEY_FIRST_TIME_QUICK_TALK_GLOBAL,
                true
        )
    }

    fun setIsFirstTimeQuickTalkGlobal(context: Context, keyIsFirstTimeQuickTalk: Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(BRADABEX_PROPERTY_KEY_FIRST_TIME_QUICK_TALK_GLOBAL, keyIsFirstTimeQuickTalk)
        prefsEditor.apply()
    }

    /**
     * Defaults to true and is independent of the global variant, so clearing one leaves the other
     * unchanged.
     */
    fun getIsFirstTimeQuickTalk(context: Context): Boolean {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                BRADABEX_PROPERTY_KEY_FIRST_TIME_QUICK_TALK,
                true
        )
    }

    fun setIsFirstTimeQuickTalk(context: Context, keyIsFirstTimeQuickTalk: Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(BRADABEX_PROPERTY_KEY_FIRST_TIME_QUICK_TALK, keyIsFirstTimeQuickTalk)
        prefsEditor.apply()
    }

    /**
     * Starts from false, and the try block falls back to false when the read throws.
     */
    fun getKeyVolumeToMax(context: Context): Boolean {
        var keyVolume = false
        val preferences = context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE)

        try {
            // getBoolean throws ClassCastException if this key holds a non-Boolean; the catch
            // turns that into false instead of crashing the caller.
            keyVolume = preferences.getBoolean(BRADABEX_PROPERTY_KEY_VOLUME_TO_MAX, false)
        } catch (e: Exception) {
            keyVolume = false
        }

        return keyVolume
    }

    /**
     * A null argument is stored as false, so the key always ends up holding a Boolean that
     * getKeyVolumeToMax can read.
     */
    fun setKeyVolumeToMax(context: Context, keyLastVolumeToMax: Boolean?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        if (keyLastVolumeToMax != null) {
            prefsEditor.putBoolean(BRADABEX_PROPERTY_KEY_VOLUME_TO_MAX, keyLastVolumeToMax)
        } else {
            prefsEditor.putBoolean(BRADABEX_PROPERTY_KEY_VOLUME_TO_MAX, false)
        }
        prefsEditor.apply()
    }

    /**
     * Returns "en" when the key is unset, including after a null was stored through the setter.
     */
    fun getKeyLastScreesnJsonModifi(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_SCREENS_JSON_LAST_MODIFI,
                "en"
        )
    }

    /**
     * Passing null to putString removes the entry, so the next getKeyLastScreesnJsonModifi returns
     * its "en" default.
     */
    fun setKeyLastScreesnJsonModifi(context: Context, keyLastScreesnJsonModifi: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(
                BRADABEX_SCREENS_JSON_LAST_MODIFI,
                keyLastScreesnJsonModifi
        )
        prefsEditor.apply()
    }

    /**
     * Defaults to "en"; getSubtitleLanguage builds its fallback from this value, so its format
     * matters there.
     */
    fun getKeyLocale(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_LOCALE,
                "en"
        )
    }

    /**
     * A null locale removes the entry, which makes both this getter and the subtitle fallback
     * return to "en".
     */
    fun setKeyLocale(context: Context, locale: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_LOCALE, locale)
        prefsEditor.apply()
    }

    /**
     * Defaults to "", so callers testing for a missing id must check for empty, not just null.
     */
    fun getKeyUID(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_UID,
                ""
        )
    }

    /**
     * Null removes the key; an empty string is stored as-is, and both read back as "".
     */
    fun setKeyUID(context: Context, s: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_UID, s)
        prefsEditor.apply()
    }

    /**
     * Returns the stored string unchanged, or "" when unset; any parsing is left to the caller.
     */
    fun getKeyReservationInfo(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_RESERVATION_INFO,
                ""
        )
    }

    fun setKeyReservationInfo(context: Context, reservationInfo: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_RESERVATION_INFO, reservationInfo)
        prefsEditor.apply()
    }

    /**
     * Coordinates are kept as strings; this returns "" when unset, which callers must handle
     * before converting to a number.
     */
    fun getKeyLongitude(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_LONGITUDE,
                ""
        )
    }

    /**
     * Latitude is written by its own setter, so the two coordinates are separate apply calls and
     * are not stored as one unit.
     */
    fun setKeyLongitude(context: Context, longitude: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_LONGITUDE, longitude)
        prefsEditor.apply()
    }

    /**
     * Returns "" when no latitude has been stored.
     */
    fun getKeyLatitude(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_LATITUDE,
                ""
        )
    }

    fun setKeyLatitude(context: Context, latitude: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_LATITUDE, latitude)
        prefsEditor.apply()
    }

    /**
     * Stored and returned as a String, "" when unset.
     */
    fun getKeyUpdateConfigRunning(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_UPDATE_CONFIG_RUNNING,
                ""
        )
    }

    /**
     * Writes the given string under the update-config-running key.
     */
    fun setKeyUpdateConfigRunning(context: Context, stbName: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_UPDATE_CONFIG_RUNNING, stbName)
        prefsEditor.apply()
    }

    /**
     * Returns "" when unset.
     */
    fun getKeyStbName(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_STB_NAME,
                ""
        )
    }

    fun setKeyStbName(context: Context, stbName: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_STB_NAME, stbName)
        prefsEditor.apply()
    }

    /**
     * Defaults to "", which getTemperatureUnits treats as not Fahrenheit.
     */
    fun getKeyDefoultTemperatureScale(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_DEFAULT_TEMPERATURE_SCALE,
                ""
        )
    }

    /**
     * setTemperatureUnits also calls this. Writing it directly changes what getTemperatureUnits
     * returns only while no explicit Boolean is stored under PREFERENCE_TEMPERATURE_UNITS.
     */
    fun setKeyDefoultTemperatureScale(context: Context, defoultTemperatureScale: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_DEFAULT_TEMPERATURE_SCALE, defoultTemperatureScale)
        prefsEditor.apply()
    }

    /**
     * Defaults to "en_US" when unset, or after null has been stored.
     */
    fun getKeyDefoultSystemLocale(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_DEFAULT_SYSTEM_LOCALE,
                "en_US"
        )
    }

    fun setKeyDefoultSystemLocale(context: Context, defoultSystemLocale: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_DEFAULT_SYSTEM_LOCALE, defoultSystemLocale)
        prefsEditor.apply()
    }

    /**
     * Returns the stored directory string, "" when unset; nothing here checks that the path
     * exists.
     */
    fun getKeyExtBaseDir(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_EXT_BASE_DIR,
                ""
        )
    }

    fun setKeyExtBaseDir(context: Context, keyExtBaseDir: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_EXT_BASE_DIR, keyExtBaseDir)
        prefsEditor.apply()
    }

    /**
     * Returns "" when unset; the value is stored exactly as the caller supplied it.
     */
    fun getKeyBaseDir(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_BASE_DIR,
                ""
        )
    }

    fun setKeyBaseDir(context: Context, keyBaseDir: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_BASE_DIR, keyBaseDir)
        prefsEditor.apply()
    }

    /**
     * Returns "" when unset.
     */
    fun getKeyWifiMac(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_WIFI_MAC,
                ""
        )
    }

    fun setKeyWifiMac(context: Context, keyWifiMac: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_WIFI_MAC, keyWifiMac)
        prefsEditor.apply()
    }

    /**
     * Returns "" until a registration id has been saved.
     */
    fun getKeyGcmRegisterId(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_GCM_REGISTRATION_ID,
                ""
        )
    }

    fun setKeyGcmRegisterId(context: Context, keyGcmRegisterId: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_GCM_REGISTRATION_ID, keyGcmRegisterId)
        prefsEditor.apply()
    }

    /**
     * Returns "" when unset.
     */
    fun getKeyLanMac(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_LAN_MAC,
                ""
        )
    }

    fun setKeyLanMac(context: Context, keyLanMac: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_LAN_MAC, keyLanMac)
        prefsEditor.apply()
    }

    /**
     * Returns "" when unset.
     */
    fun getKeyBid(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_BID,
                ""
        )
    }

    fun setKeyBid(context: Context, keyBid: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_BID, keyBid)
        prefsEditor.apply()
    }

    /**
     * Returns the stored string unchanged, or "" when unset.
     */
    fun getUserPassword(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_USER_PASSWORD,
                ""
        )
    }

    fun setUserPassword(context: Context, userPassword: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_USER_PASSWORD, userPassword)
        prefsEditor.apply()
    }

    /**
     * Returns "" when unset.
     */
    fun getUserName(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_USER_NAME,
                ""
        )
    }

    fun setUserName(context: Context, userName: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_USER_NAME, userName)
        prefsEditor.apply()
    }

    /**
     * Returns "" when unset; this key is separate from PREFERENCE_HOTEL_NAME, whose getter
     * defaults to null.
     */
    fun getHotelInfo(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_HOTEL_INFO,
                ""
        )
    }

    fun setHotelInfo(context: Context, hotelInfo: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_HOTEL_INFO, hotelInfo)
        prefsEditor.apply()
    }

    /**
     * Returns "" when unset.
     */
    fun getKeySid(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_SID,
                ""
        )
    }

    fun setKeySid(context: Context, kaySid: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_SID, kaySid)
        prefsEditor.apply()
    }

    /**
     * Returns "" when unset.
     */
    fun getKeyRid(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_RID,
                ""
        )
    }

    fun setKeyRid(context: Context, kayRid: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_RID, kayRid)
        prefsEditor.apply()
    }

    /**
     * Reads the entry whose key name getBRADABEX_PROPERTY_KEY_CID hands out; "" when unset.
     */
    fun getKeyCid(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_CID,
                ""
        )
    }

    fun setKeyCid(context: Context, kayCid: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_CID, kayCid)
        prefsEditor.apply()
    }

    /**
     * Returns "" when unset.
     */
    fun getKeyRegid(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                BRADABEX_PROPERTY_KEY_REGID,
                ""
        )
    }

    fun setKeyRegid(context: Context, kayRegid: String?) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(BRADABEX_PROPERTY_KEY_REGID, kayRegid)
        prefsEditor.apply()
    }

    /**
     * Returns -1 when unset, so a stored count of -1 looks the same as no count.
     */
    fun getCounterTimesTime(context: Context): Int {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getInt(
                COUNTER_TIMES_UP_AND_TIMEUP,
                -1
        )
    }

    fun setCounterTimesTime(context: Context, c: Int) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putInt(COUNTER_TIMES_UP_AND_TIMEUP, c)
        prefsEditor.apply()
    }

    /**
     * Returns -1 when no process id has been recorded.
     */
    fun getLogCatPID(context: Context): Int {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getInt(
                LOGCAT_PRPCESS_ID,
                -1
        )
    }

    fun setLogCatPID(context: Context, pid: Int) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putInt(LOGCAT_PRPCESS_ID, pid)
        prefsEditor.apply()
    }

    /**
     * Defaults to false.
     */
    fun getUpdateConfig(context: Context): Boolean {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                PREFERENCE_UPDATE_CONFIG,
                false
        )
    }

    fun setUpdateConfig(context: Context, isUpdateConfigOn: Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(PREFERENCE_UPDATE_CONFIG, isUpdateConfigOn)
        prefsEditor.apply()
    }

    /**
     * Stores the flag under the system-cleaner key; getWasSystemCleaner reads it back with a false
     * default.
     */
    fun setWasSystemCleaner(context: Context, wasSystemCleaner: Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(PREFERENCE_WAS_SYSTEM_CLEANER_NO_INTERNET, wasSystemCleaner)
        prefsEditor.apply()
    }

    fun getWasSystemCleaner(context: Context): Boolean {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                PREFERENCE_WAS_SYSTEM_CLEANER_NO_INTERNET,
                false
        )
    }

    /**
     * Defaults to null, not "", so callers can tell a code that was never set apart from an empty
     * one.
     */
    fun getDefaultAccessCode(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                PREFERENCE_DEFAULT_ACCESS_CODE,
                null
        )
    }

    /**
     * The parameter is non-null, so this setter cannot remove the entry; getDefaultAccessCode
     * returns null only while the key has never been written.
     */
    fun setDefaultAccessCode(context: Context, defaultAccessCode: String) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(PREFERENCE_DEFAULT_ACCESS_CODE, defaultAccessCode)
        prefsEditor.apply()
    }

    /**
     * Returns -1L when unset; the value is whatever Long the caller last passed to
     * setMiddayFlagCheckedDate, and no unit is applied here.
     */
    fun getMiddayFlagCheckedDate(context: Context): Long {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getLong(
                PREFERENCE_MIDDAY_FLAG_CHECKED_DATE,
                -1L
        )
    }

    fun setMiddayFlagCheckedDate(context: Context, ticks: Long) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putLong(PREFERENCE_MIDDAY_FLAG_CHECKED_DATE, ticks)
        prefsEditor.apply()
    }

    /**
     * Defaults to false.
     */
    fun getNeedToNotificateAboutNewMessages(context: Context): Boolean {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                PREFERENCE_NEED_TO_NOTIFICATE_ABOUT_NEW_MESSAGES,
                false
        )
    }

    fun setNeedToNotificateAboutNewMessages(context: Context, flag: Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(PREFERENCE_NEED_TO_NOTIFICATE_ABOUT_NEW_MESSAGES, flag)
        prefsEditor.apply()
    }

    /**
     * Defaults to false.
     */
    fun getRemoteCursorReminder(context: Context): Boolean {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                PREFERENCE_REMOTE_CURSOR_REMINDER,
                false
        )
    }

    fun setRemoteCursorReminder(context: Context, data: Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(PREFERENCE_REMOTE_CURSOR_REMINDER, data)
        prefsEditor.apply()
    }

    /**
     * Returns null when unset; the whole restriction list is kept as a single string whose format
     * the caller defines.
     */
    fun getParentalControlRestrictedServices(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                PREFERENCE_PARENTAL_CONTROL_RESTRICTED_SERVICES,
                null
        )
    }

    fun setParentalControlRestrictedServices(context: Context, data: String) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(PREFERENCE_PARENTAL_CONTROL_RESTRICTED_SERVICES, data)
        prefsEditor.apply()
    }

    /**
     * Defaults to true.
     */
    fun getClosedClipPlaying(context: Context): Boolean {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                PREFERENCE_CLOSED_CLIP,
                true
        )
    }

    fun setClosedClipPlaying(context: Context, data: Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(PREFERENCE_CLOSED_CLIP, data)
        prefsEditor.apply()
    }

    /**
     * Returns null when unset, unlike getHotelInfo, which returns "".
     */
    fun getHotelName(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                PREFERENCE_HOTEL_NAME,
                null
        )
    }

    fun setHotelName(context: Context, hotelName: String) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(PREFERENCE_HOTEL_NAME, hotelName)
        prefsEditor.apply()
    }

    /**
     * Returns true for Fahrenheit. An explicitly stored Boolean wins; otherwise the default comes
     * from the stored scale string.
     */
    fun getTemperatureUnits(context: Context): Boolean {
        // Without an explicit choice, follow the stored default temperature scale
        val defaultScale = getKeyDefoultTemperatureScale(context)
        // For example, a scale of "fahrenheit" gives true, while "Celsius", "" or null give false.
        val isFahrenheitDefault = !defaultScale.isNullOrEmpty() && defaultScale.equals("Fahrenheit", ignoreCase = true)
        // With no Boolean stored and a scale of "Fahrenheit", this returns true; once
        // setTemperatureUnits(false) has run, it returns false regardless of the scale.
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                PREFERENCE_TEMPERATURE_UNITS,
                isFahrenheitDefault
        )
    }

    /**
     * Writes the Boolean, then mirrors it as a scale string, so the two keys agree after this call
     * returns.
     */
    fun setTemperatureUnits(context: Context, isFahrehneit: Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(PREFERENCE_TEMPERATURE_UNITS, isFahrehneit)
        prefsEditor.apply()

        // This runs as a separate editor and apply, so the two writes reach disk independently;
        // for example, true stores "Fahrenheit" alongside the Boolean.
        setKeyDefoultTemperatureScale(context, if(isFahrehneit) "Fahrenheit" else "Celsius")
    }

    /**
     * Returns -1 when no tag id has been stored.
     */
    fun getPaidContentTagID(context: Context): Int {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getInt(
                PREFERENCE_PAID_CONTENT_TAG_ID,
                -1
        )
    }

    fun setPaidContentTagID(context: Context, paidContentTagId: Int) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putInt(PREFERENCE_PAID_CONTENT_TAG_ID, paidContentTagId)
        prefsEditor.apply()
    }

    /**
     * Only the string's length goes to the log, so the guest data itself never appears in logcat
     * from here.
     */
    fun setGuestsInfo(context: Context, guestsInfo: String) {
        Log.d("setGuestsInfo", "setGuestsInfo length= " + guestsInfo.length)
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putString(PREFERENCE_GUESTS_INFO, guestsInfo)
        prefsEditor.apply()
    }

    /**
     * Returns null when unset.
     */
    fun getGuestsInfo(context: Context): String? {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getString(
                PREFERENCE_GUESTS_INFO,
                null
        )
    }

    /**
     * Stores whether messages are open; getMessagesOpen defaults to false when this has never been
     * called.
     */
    fun setMessagesOpen(context: Context, isMessagesOpen: Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(PREFERENCE_MESSAGES_OPEN, isMessagesOpen)
        prefsEditor.apply()
    }

    fun getMessagesOpen(context: Context): Boolean {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                PREFERENCE_MESSAGES_OPEN,
                false
        )
    }

    /**
     * Defaults to true, so accessibility counts as enabled until false is stored.
     */
    fun getAccessibilityEnabled(context: Context): Boolean {
        return context.getSharedPreferences(
                KEY,
                Context.MODE_PRIVATE
        ).getBoolean(
                PREFERENCE_ACCESSIBILITY,
                true
        )
    }

    /**
     * Writes the flag under the "accessibility" key, which getAccessibilityEnabled reads back.
     */
    fun setAccessibilityEnabled(context: Context, enabled: Boolean) {
        val sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putBoolean(PREFERENCE_ACCESSIBILITY, enabled)
        prefsEditor.apply()
    }

}
