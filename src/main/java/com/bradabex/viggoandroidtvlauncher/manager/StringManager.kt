/*
 * Caches translated strings in memory and persists them as strings.json in the xmls folder under
 * the base directory from Preferences. getStrings loads the file with Gson the first time it is
 * needed, and addValue changes the cached map and then rewrites the whole file with Jackson
 * through saveStrings. getLocalizedValue reads the cache to choose a translation for the current
 * language, falling back to the text it was given.
 */
package com.bradabex.viggoandroidtvlauncher.manager

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.HashMap
import java.util.Locale
import timber.log.Timber

object StringManager {

    const val STRINGS_FILE_NAME = "strings.json"

    /**
     * Null until the first load; loadStrings assigns a map on every path, so later getStrings
     * calls return a non-null model.
     */
    private var strings: ModelLocalTales? = null
    private val objectMapper = ObjectMapper()
    val gson = Gson()

    fun getObjectMapper(): ObjectMapper{
        return objectMapper
    }

    fun getStrings(context: Context): ModelLocalTales? {
        if(strings == null){
            loadStrings(context)
        }
        return strings
    }

    data class ModelLocalTales(val strings: HashMap<String, MultilangString>)

    fun addValue(context: Context, keyTarget: String, keyLang: String, string: String, rewrite: Boolean = false) {
        Log.i("StringManager", "addValue keyTarget = $keyTarget, keyLang: $keyLang, string: $string")
        /**
         * When rewrite is true or there is no entry yet, a fresh single-language entry replaces
         * the old one and drops its other languages; otherwise the text is added only when the
         * entry lacks keyLang, so existing text is kept.
         */
        if(getStrings(context)?.strings?.get(keyTarget) == null || rewrite){
            val str = MultilangString()
            str.addLocalizedTextValue(keyLang, string)
            getStrings(context)?.strings?.put(keyTarget, str)
            Log.i("StringManager", "addValue keyTarget = ${getStrings(context)} str $str ${getStrings(context)?.strings?.get(keyTarget)}")
        } else {
            if(getStrings(context)?.strings?.get(keyTarget)?.isHasValue(keyLang)!!.not()){
                getStrings(context)?.strings?.get(keyTarget)?.addLocalizedTextValue(keyLang, string)
            }
        }
        /**
         * The file is saved after every call, even when nothing changed.
         */
        saveStrings(context)
    }

    fun loadStrings(context: Context) {
        try {
            if (File("${Preferences.getKeyBaseDir(context)}/xmls/$STRINGS_FILE_NAME").exists()) {
                strings = FileReader("${Preferences.getKeyBaseDir(context)}/xmls/$STRINGS_FILE_NAME").use { gson.fromJson(it, ModelLocalTales::class.java) }
                // Gson returns null for an empty file, so an empty map is used instead.
                if(strings == null) strings = ModelLocalTales(HashMap())
            }else{
                strings = ModelLocalTales(HashMap())
            }
        } catch (e: Exception) {
            // A read or parse failure also yields an empty map rather than leaving the cache null.
            strings = ModelLocalTales(HashMap())
            Log.e("StringManager", "strings loading failed",e)
        }
    }

    fun saveStrings(context: Context) {
        try {
            val fileName = "${Preferences.getKeyBaseDir(context)}/xmls/$STRINGS_FILE_NAME"
            val file = File(fileName)
            if(!file.exists()){
                // Creates the xmls folder and the file when they are missing; any failure here or
                // in the write is only logged.
                file.parentFile?.mkdirs()
                file.createNewFile()
            }

            objectMapper.writeValue(FileWriter(fileName), strings)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun getEnglishString(context: Context, id: Int): String {
        val configuration = context.resources.configuration
        // A copy of the configuration is forced to English so the id resolves to English text
        // without changing the app's own locale.
        val localCon = Configuration(configuration)
        localCon.setLocale(Locale("en"))
        val tmpContext = context.createConfigurationContext(localCon)
        return tmpContext.resources.getString(id)
    }

    // get localized value from json file
    fun getLocalizedValue(defaultValue: String, context: Context): String {
        val langKey = LocaleManager.instance.getLocale(context)
        // Example: for "Movies" the key is "movies"; a non-blank value for the current language is
        // returned, otherwise "Movies" itself.
        val str = getStrings(context)?.strings?.get(defaultValue.lowercase(Locale.getDefault()))
        val hasValue = str?.isHasValue(langKey)
        val value = str?.getLocalizedTextValue(langKey, context)
        return if (hasValue == true && !value.isNullOrBlank()) {
            value
        } else defaultValue
    }
}
