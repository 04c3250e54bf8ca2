/*
 * Caches category name translations in memory and persists them as tv_categories.json in the xmls
 * folder under the Preferences base directory. getCategories loads the file with Gson on first
 * use, while setCategories and addValue change the cache and then rewrite the whole file with
 * Jackson through saveCategories. getLocalizedValue looks a category up by its lowercased default
 * name and returns the current language's text or the name itself.
 */
package com.bradabex.viggoandroidtvlauncher.manager

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.CategoriesTranslation
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.HashMap
import java.util.Locale

object TvCategoryManager {

    const val CATEGORY_FILE_NAME = "tv_categories.json"

    /**
     * Null until the first load; loadCategories assigns a non-null value on every path.
     */
    private var categories: CategoriesTranslation? = null
    private val objectMapper = ObjectMapper()
    private val gson = Gson()

    fun getObjectMapper(): ObjectMapper{
        return objectMapper
    }

    fun getGson(): Gson{
        return gson
    }

    fun getCategories(context: Context): CategoriesTranslation? {
        if(categories == null){
            loadCategories(context)
        }
        return categories
    }

    fun setCategories(categoriesTranslation: CategoriesTranslation, context: Context){
        // The cache is replaced only once it has been loaded; before the first getCategories or
        // loadCategories call, this does nothing and saves nothing.
        if(categories != null){
            categories = categoriesTranslation
            saveCategories(context)
        }
    }

    fun addValue(context: Context, keyTarget: String, keyLang: String, string: String, rewrite: Boolean = false) {
        Log.i("StringManager", "addValue keyTarget = $keyTarget, keyLang: $keyLang, string: $string")
        // An absent key or a true rewrite installs a new single-language entry and drops the other
        // languages of the old one; otherwise keyLang is filled in only when it is missing.
        if(getCategories(context)?.categories?.get(keyTarget) == null || rewrite){
            val str = MultilangString()
            str.addLocalizedTextValue(keyLang, string)
            getCategories(context)?.categories?.put(keyTarget, str)
            Log.i("StringManager", "addValue keyTarget = ${getCategories(context)} str $str ${getCategories(context)?.categories?.get(keyTarget)}")
        } else {
            if(getCategories(context)?.categories?.get(keyTarget)?.isHasValue(keyLang)!!.not()){
                getCategories(context)?.categories?.get(keyTarget)?.addLocalizedTextValue(keyLang, string)
            }
        }
        // The whole cache is written after every call, even when no entry changed.
        saveCategories(context)
    }

    fun loadCategories(context: Context) {
        try {
            if (File("${Preferences.getKeyBaseDir(context)}/xmls/$CATEGORY_FILE_NAME").exists()) {
                categories = FileReader("${Preferences.getKeyBaseDir(context)}/xmls/$CATEGORY_FILE_NAME").use { gson.fromJson(it, CategoriesTranslation::class.java) }
                // Gson returns null for an empty file, so an empty map is used.
                if(categories == null) categories = CategoriesTranslation(HashMap())
            }else{
                categories = CategoriesTranslation(HashMap())
            }
        } catch (e: Exception) {
            // Any read or parse error still leaves an empty, non-null model.
            categories = CategoriesTranslation(HashMap())
            Log.e("StringManager", "strings loading failed",e)
        }
    }

    /**
     * Synchronized so concurrent saves run one after another; unlike loading, it neither creates
     * the xmls folder nor catches exceptions, so write failures reach the caller.
     */
    @Synchronized
    fun saveCategories(context: Context) {
        objectMapper.writeValue(FileWriter("${Preferences.getKeyBaseDir(context)}/xmls/$CATEGORY_FILE_NAME"), categories)
    }

    fun getEnglishString(context: Context, id: Int): String {
        val configuration = context.resources.configuration
        val localCon = Configuration(configuration)
        // Resolves the resource id with a configuration copy set to English, leaving the context's
        // own locale untouched.
        localCon.setLocale(Locale("en"))
        val tmpContext = context.createConfigurationContext(localCon)
        return tmpContext.resources.getString(id)
    }

    // get localized value from json file
    fun getLocalizedValue(defaultValue: String, context: Context): String {
        val langKey = LocaleManager.instance.getLocale(context)
        // The cache key is the lowercased default name, so "News" finds "news"; a blank or missing
        // translation returns "News".
        val str = getCategories(context)?.categories?.get(defaultValue.lowercase(Locale.getDefault()))
        val hasValue = str?.isHasValue(langKey)
        val value = str?.getLocalizedTextValue(langKey, context)
        return if (hasValue == true && !value.isNullOrBlank()) {
            value
        } else defaultValue
    }
}
