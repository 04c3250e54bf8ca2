/*
 * Keeps one in-memory ChannelsTranslation, a map from channel keys to multilingual names, read
 * lazily from a JSON file in the base directory's xmls folder. getChannels loads it on first use,
 * and addValue and setChannels change the map and then rewrite the whole file through
 * saveChannels. getLocalizedValue reads the map to turn a channel name into the current language,
 * falling back to the text it was given.
 */
package com.bradabex.viggoandroidtvlauncher.manager

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.ChannelsTranslation
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.HashMap
import java.util.Locale

object TvChannelManager {
    const val CHANNELS_FILE_NAME = "tv_channels.json"
    val objectMapper = ObjectMapper()
    val gson = Gson()

    fun getChannels(context: Context) : ChannelsTranslation? {
        // Loads only while nothing is cached; each path of loadChannels leaves a non-null value,
        // so later calls skip the file.
        if(channels == null){
            loadChannels(context)
        }
        return channels
    }

    // Only replaces and saves the translations once they have been loaded
    fun setChannels(channelsTranslation: ChannelsTranslation, context: Context){
        if (this.channels != null){
            this.channels = channelsTranslation
            saveChannels(context)
        }
    }

    private var channels: ChannelsTranslation? = null

    fun addValue(context: Context, keyTarget: String, keyLang: String, string: String, rewrite: Boolean = false) {
        Log.i("StringManager", "addValue keyTarget = $keyTarget, keyLang: $keyLang, string: $string")
        val str = getChannels(context)?.channels?.get(keyTarget)
        // A missing key or rewrite replaces the entry with a fresh value that holds only keyLang,
        // dropping any other languages already stored.
        if (str == null || rewrite) {
            val strM = MultilangString()
            strM.addLocalizedTextValue(keyLang, string)
            val channels = getChannels(context)?.channels?.put(keyTarget, strM)
            Log.i("StringManager", "addValue keyTarget = ${getChannels(context)} str ${strM} ${getChannels(context)?.channels?.get(keyTarget)}")
        } else {
            // Otherwise the existing entry keeps its texts and gains keyLang only if that language
            // is absent.
            if(getChannels(context)?.channels?.get(keyTarget)?.isHasValue(keyLang)!!.not()){
                getChannels(context)?.channels?.get(keyTarget)?.addLocalizedTextValue(keyLang, string)
            }
        }
        saveChannels(context)
    }

    fun loadChannels(context: Context) {
        // A missing file, a null parse result or any thrown exception all leave an empty map
        // rather than null.
        try {
            if(File(Preferences.getKeyBaseDir(context) + "/xmls/${CHANNELS_FILE_NAME}").exists()) {
                channels = FileReader(Preferences.getKeyBaseDir(context) + "/xmls/${CHANNELS_FILE_NAME}").use {
                    gson.fromJson(it, ChannelsTranslation::class.java)
                }
                if (channels == null) {
                    channels = ChannelsTranslation(HashMap())
                }
            }else{
                channels = ChannelsTranslation(HashMap())
            }
        } catch (e: Exception) {
            channels = ChannelsTranslation(HashMap())
            Log.e("StringManager", "strings loading failed", e)
        }
    }

    /**
     * Synchronized on the object so concurrent saves do not interleave their writes; the file is
     * overwritten with the full current map.
     */
    @Synchronized
    fun saveChannels(context: Context) {
        objectMapper.writeValue(FileWriter(Preferences.getKeyBaseDir(context) + "/xmls/${CHANNELS_FILE_NAME}"), channels)
    }

    fun getEnglishString(context: Context, id: Int): String {
        val conf: Configuration = context.resources.configuration
        val conf2 = Configuration(conf)
        // Changes a copy of the configuration, so the caller's context keeps its locale while the
        // resource resolves in English.
        conf2.setLocale(Locale("en"))
        val localzedContext: Context =  context.createConfigurationContext(conf2)
        return localzedContext.resources.getString(id)
    }

    fun getLocalizedValue(defaultValue: String, context: Context) : String {
        val lang = LocaleManager.instance.getLocale(context)
        // The lookup key is defaultValue lowercased, e.g. "News" with lang "de" reads the entry
        // "news".
        val strChannel =  getChannels(context)?.channels?.get(defaultValue.lowercase(Locale.getDefault()))
        val hasThisCachedLang = strChannel?.isHasValue(lang)
        val value = strChannel?.getLocalizedTextValue(lang, context)
        var resValue = defaultValue
        // The cached text is used only when the entry has this language and its text is non-blank;
        // otherwise "News" comes back unchanged.
        if(hasThisCachedLang == true && value.isNullOrBlank().not()){
            resValue = value!!
        }
        return resValue
    }
}
