/*
 * Saves a chosen locale string through Preferences and returns a Context whose configuration uses
 * that locale. onAttach reads the saved value and, if there is one, passes it to setLocale, which
 * saves it again and then picks an update path by API level. From Android N the configuration is
 * applied through createConfigurationContext, which yields a new Context. Below N the existing
 * Resources are updated in place and the same Context is returned. Both paths also change the JVM
 * default Locale.
 */
package com.bradabex.viggoandroidtvlauncher.manager

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.Log
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import java.util.Locale

class LocaleManager {

    private val SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"

    fun onAttach(context: Context?): Context? {
        Log.d(TAG, "onAttach")
        val persistedData = if (context != null) getPersistedData(context) else null
        // Returns null when the context is null or no locale has been saved, so the caller gets no
        // Context back in either case.
        return if (persistedData != null && context != null) setLocale(context, persistedData) else null
    }

    fun getLocale(context: Context): String? {
        return getPersistedData(context)
    }

    fun setLocale(context: Context, locale: String): Context {
        persist(context, locale)
        Log.d(TAG, "setLocale language = $locale")

        // updating the language for devices above android nougat
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateResources(context, locale)
        } else updateResourcesLegacy(context, locale)
        // updating the language for devices below android nougat
    }

    private fun getPersistedData(context: Context): String? {
        Log.d(TAG, "getPersistedData Preferences.getKeyLocale(context) = ${Preferences.getKeyLocale(context)}")
        return Preferences.getKeyLocale(context)
    }

    private fun persist(context: Context, language: String) {
        Log.d(TAG, "persist language = $language")
        Preferences.setKeyLocale(context, language)
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun updateResources(context: Context, language: String): Context {
        Log.d(TAG, "updateResources")
        // The string is split on underscores, so "pt_BR" gives Locale("pt", "BR") and "en" gives
        // Locale("en"); any parts after the second are ignored.
        val args = language.split("_")
        val locale: Locale = if (args.size > 1) {
            Locale(args[0], args[1])
        } else {
            Locale(args[0])
        }

        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun updateResourcesLegacy(context: Context, language: String): Context {
        val args = language.split("_")
        val locale: Locale = if (args.size > 1) {
            Locale(args[0], args[1])
        } else {
            Locale(args[0])
        }
        Locale.setDefault(locale)
        Log.d(TAG, "updateResourcesLegacy")
        val resources = context.resources
        val configuration = resources.configuration
        configuration.locale = locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale)
        }
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

    companion object {
        private const val TAG = "LocaleManager"

        val lM = LocaleManager()

        /**
         * instance returns lM, the single LocaleManager created with the companion object, so
         * every caller shares it.
         */
        val instance: LocaleManager
            get() = lM ?: LocaleManager()
    }

}
