/*
 * Machine-translates the launcher's stored JSON content into a chosen language, switches the app
 * locale, and also offers locale helpers, a language menu popup and an app restart.
 * updateLanguageAndRefreshUI sets the shared subLanguageCode and switches the locale. It then runs
 * the strings, categories, channels, news, messages and tiles translators one after another on a
 * background coroutine. Each translator loads its data, walks the MultilangString values in a
 * coroutine launched in the caller's scope, waits on a CompletableDeferred, and writes the changed
 * objects as JSON. The leaf calls translate, translateDefaultString and translateTileArticle store
 * each result under the full language code.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.MessageConfiguration
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.NewsFromFile
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.activity.BradabexActivity
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.interfaces.TranslationApiInterface
import com.bradabex.viggoandroidtvlauncher.legacy.LocaleUtils
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.manager.TvCategoryManager
import com.bradabex.viggoandroidtvlauncher.manager.TvChannelManager
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.CategoriesTranslation
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.ChannelsTranslation
import com.bradabex.viggoandroidtvlauncher.model.translations.GoogleCloudTranslation
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.view.BradabexLanguageMenuPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexPopUpView
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import java.io.FileWriter
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.koin.core.KoinComponent
import org.koin.core.get
import timber.log.Timber

/**
 * Its var fields are process-wide: subLanguageCode and translatedStringsCount are read and written
 * by every translation call, whichever caller started it.
 */
object MultilangUtils : KoinComponent {

    /**
     * Disposed at the start of every updateLanguageAndRefreshUI call; the field keeps pointing at
     * the disposed container afterwards.
     */
    var d: CompositeDisposable? = null

    private var translationsSize = 0
    private var transProg = 0

    /**
     * Used only by the Config overload of translateTiles, to write screens.json under the base
     * directory.
     */
    val objectMapper: ObjectMapper = ObjectMapper()
    private var num = 0
    private var num1 = 0
    /**
     * Running count of strings handled by translateStrings, bumped once per entry whether or not
     * its translation succeeded. Only translateStringsJsonFile resets it, so the later translators
     * in a run all return the same cumulative value; 40 strings give 40 from every step.
     */
    internal var translatedStringsCount = 0

    /**
     * Resolved from Koin on first access; NONE mode means the lazy initializer takes no lock.
     */
    internal val api: TranslationApiInterface by lazy(LazyThreadSafetyMode.NONE) { get() }

    private val defaultErrorHandler = CoroutineExceptionHandler { context, exception ->
        Timber.e(exception, "MultilangUtils exception handler : " + context.toString())
    }

    private val TAG = MultilangUtils::class.java.simpleName
    val CONTENT_VIEW_TAG = "langPopUp"
    /**
     * Short language code sent to the translation API, such as "he" for "he_IL". translateStrings
     * and parseElement read this field instead of a parameter, so updateLanguageAndRefreshUI or
     * the Config overload of translateTiles must set it first.
     */
    private var subLanguageCode: String = ""
    private val IW_IL = "iw_IL"
    private val HE_IL = "he_IL"


    /**
     * Returns the stored locale preference, falling back to "en_US" when it is null, empty or the
     * literal "empty" in any letter case.
     */
    fun getDefaultBradabexLocaleIsoCode(context: Context): String {
        val localeIsoCode = Preferences.getKeyLocale(context)
        if (localeIsoCode.isNullOrEmpty()) return "en_US"
        else {
            return if (localeIsoCode.equals("empty", true))
                "en_US"
            else
                localeIsoCode
        }
    }

    /**
     * Only the exact default-locale string "iw_IL" is rewritten to "he_IL"; a bare "iw" or any
     * other region comes back unchanged.
     */
    fun getSystemLocale(context: Context): String {
        val locale = Locale.getDefault().toString()
        return if (locale == IW_IL) HE_IL else locale
    }

    /**
     * The API receives only the language part, so "de_DE" is sent as "de" and "fr" as it is.
     * Because of the cast and the [0] index, another response type or an empty translations list
     * throws to the caller.
     */
    suspend fun translateForecastCityName(text: String, targetLanguage: String): String =
        api.googleCloudTranslate(
            text,
            if (targetLanguage.contains("_")) targetLanguage.split("_")[0] else targetLanguage
        ).run {
            (this as GoogleCloudTranslation).data.translations[0].translatedText
        }

    /**
     * Translates every category value in the given scope without skipping ones already translated.
     * After the wait, whatever getCategories returns is serialized and written to
     * CATEGORY_FILE_NAME on the IO dispatcher. The returned number is translatedStringsCount,
     * which this method does not change.
     */
    suspend fun translateTvCategories(context: Context, subLangCode: String, langCode: String, scope: CoroutineScope) : Int{
        return TvCategoryManager
            .getCategories(context)?.categories.run {
                val completableDeferred = CompletableDeferred<Int>()
                scope.launch {
                    this@run?.values?.forEach { category ->
                        translate(context, subLangCode, langCode, category)
                    }
                    completableDeferred.complete(translatedStringsCount)
                }
                val result = completableDeferred.await()

                withContext(Dispatchers.IO) {
                    TvCategoryManager.getCategories(context)?.let {
                        JsonOperator.writeToFile(
                            JsonOperator.gson.toJson(it, CategoriesTranslation::class.java),
                            TvCategoryManager.CATEGORY_FILE_NAME,
                            context
                        )
                        Timber.tag("TranslationService").w(TvCategoryManager.CATEGORY_FILE_NAME + " overwritten")
                    }
                }

                return@run result
            }
    }

    /**
     * Same flow as translateTvCategories, but for channel names, written to CHANNELS_FILE_NAME.
     */
    suspend fun translateTvChannelNames(
        context: Context,
        subLangCode: String,
        langCode: String,
        scope: CoroutineScope
    ): Int {
        return TvChannelManager
            .getChannels(context)?.channels.run {
                val completableDeferred = CompletableDeferred<Int>()
                scope.launch {
                    this@run?.values?.forEach { channel ->
                        translate(context, subLangCode, langCode, channel)
                    }
                    completableDeferred.complete(translatedStringsCount)
                }
                val result = completableDeferred.await()

                withContext(Dispatchers.IO) {
                    TvChannelManager.getChannels(context)?.let {
                        JsonOperator.writeToFile(
                            JsonOperator.gson.toJson(it, ChannelsTranslation::class.java),
                            TvChannelManager.CHANNELS_FILE_NAME,
                            context
                        )
                        Timber.tag("TranslationService").w(TvChannelManager.CHANNELS_FILE_NAME + " overwritten")
                    }
                }

                return@run result
            }
    }



    /**
     * Each news title is translated from its "default" text and each message as HTML, then the
     * whole object is written back to "news.json". Messages go through translateTileArticle, which
     * targets subLanguageCode rather than the subLangCode argument.
     */
    internal suspend fun translateNews(
        context: Context,
        subLangCode: String,
        langCode: String,
        scope: CoroutineScope
    ): Int {
        val gson = Gson()
        val newsJson = JsonOperator.readNewsConfigurationFileString(context)
        val news = gson.fromJson<NewsFromFile>(newsJson, NewsFromFile::class.java)
        Log.i("TranslationService", "news?.size = " + news.news?.size)

        val completableDeferred = CompletableDeferred<Int>()
        scope.launch {
            news.news?.forEach { newsElement ->
                translateDefaultString(newsElement.title, subLangCode, langCode, context)
                translateTileArticle(context, langCode, newsElement.message)
            }
            completableDeferred.complete(translatedStringsCount)
        }
        val result = completableDeferred.await()

        val newsJson2 = gson.toJson(news)
        JsonOperator.writeToFile(newsJson2, "news.json", context)
        Log.w("TranslationService", "news.json.json overwritten")

        return result
    }
    /**
     * Translates the general offline message, then every package license message, then every
     * program message, and afterwards writes the configuration to "message_configuration.json" on
     * the IO dispatcher.
     */
    internal suspend fun translateMessagesConfig(
        context: Context,
        subLangCode: String,
        langCode: String,
        scope: CoroutineScope
    ): Int {

        val messageConfiguration = JsonOperator.readFromMessageConfigurationFile(context)

        val completableDeferred = CompletableDeferred<Int>()
        scope.launch {
            messageConfiguration?.generalOfflineMessage?.run {
                translate(context, subLangCode, langCode, message)
            }

            messageConfiguration?.getPackageLicenseMessages()?.forEach {
                translate(context, subLangCode, langCode, it.message)
            }

            messageConfiguration?.getProgramMessages()?.forEach {
                translate(context, subLangCode, langCode, it.message)
            }
            completableDeferred.complete(translatedStringsCount)
        }
        val result = completableDeferred.await()

        withContext(Dispatchers.IO) {
            JsonOperator.writeToFile(
                JsonOperator.gson.toJson(messageConfiguration, MessageConfiguration::class.java),
                "message_configuration.json",
                context
            )
        }
        Log.w("TranslationService", "message_configuration.json overwritten")

        return result
    }

    /**
     * Starts a translation run. It resets translatedStringsCount, translates every string entry,
     * then wraps the map with a lastUpdate timestamp in milliseconds and writes it to
     * STRINGS_FILE_NAME. The subLangCode argument is not passed on, because translateStrings uses
     * subLanguageCode.
     */
    internal suspend fun translateStringsJsonFile(
        context: Context,
        subLangCode: String,
        langCode: String,
        scope: CoroutineScope
    ): Int {
        translatedStringsCount = 0

        StringManager.getStrings(context)?.strings.run {
            val completableDeferred = CompletableDeferred<Int>()
            Log.i("TranslationService", "stringsFromFile.size : " + this?.size)
            scope.launch {
                this@run?.let { translateStrings(context, langCode, it.entries.toList(), it.size) }
                completableDeferred.complete(translatedStringsCount)
            }
            val result = completableDeferred.await()

            withContext(Dispatchers.IO) {
                val stringsWrapper = SingleFileStringsManager()
                stringsWrapper.lastUpdate = System.currentTimeMillis().toString()
                // This is the same map whose MultilangString values translate just updated through
                // addLocalizedTextValue, so the saved file carries the new language.
                stringsWrapper.strings = this@run

                JsonOperator.writeToFile(
                    JsonOperator.gson.toJson(stringsWrapper, SingleFileStringsManager::class.java),
                    StringManager.STRINGS_FILE_NAME,
                    context
                )
            }
            Log.w("TranslationService", "ELSE: strings.json overwritten")

            return result
        }
    }

    /**
     * Translates the entries one by one on the Default dispatcher and bumps translatedStringsCount
     * after each, so the log reads, e.g., "translated 3 of 40". total is used only for that log
     * line.
     */
    internal suspend fun translateStrings(
        context: Context, languageCode: String,
        strings: List<Map.Entry<String, MultilangString>>,
        total: Int
    ) {
        return withContext(Dispatchers.Default) {
            Log.v("HotTvWorker", "subLanguageCode : " + subLanguageCode)

            strings.forEach {
                translate(context, subLanguageCode, languageCode, it.value)
                translatedStringsCount++
                Log.v("TranslationService", "translated $translatedStringsCount of $total")
            }
        }

    }

    /**
     * Translates every tile title from its "default" text and every tile text as HTML, without
     * checking for existing values, then writes the config to "screens.json".
     */
    internal suspend fun translateTiles(
        context: Context,
        subLangCode: String,
        langCode: String,
        scope: CoroutineScope
    ): Int {
        val config = JsonOperator.readConfigFromFile(context)

        val completableDeferred = CompletableDeferred<Int>()
        scope.launch {
            config?.tiles?.values?.forEach { tile ->
                    translateDefaultString(tile.title, subLangCode, langCode, context)
                    translateTileArticle(context, langCode, tile.text)
            }
            completableDeferred.complete(translatedStringsCount)
        }
        val result = completableDeferred.await()

        withContext(Dispatchers.IO) {
            JsonOperator.writeToFile(
                JsonOperator.gson.toJson(config, Config::class.java),
                "screens.json",
                context
            )
        }
        Log.w("TranslationService", "SUCCESS: screens.json overwritten")

        return result
    }

    /**
     * Translates the en_US text of one MultilangString into subLangCode and stores it under
     * langCode, e.g. sent as "he" and stored as "he_IL". Existing values for langCode are not
     * checked here. Any failure, including an empty translations list, is logged and leaves the
     * string unchanged.
     */
    internal suspend fun translate(
        context: Context,
        subLangCode: String,
        langCode: String,
        multilangString: MultilangString
    ) {
        try {
            val strToTranslate = multilangString.getLocalizedTextValue(Locale.US.toString(), context).toString()
            val translation = api.googleCloudTranslate(strToTranslate, subLangCode) as GoogleCloudTranslation
            Log.d(
                "TranslationService",
                "translation success($langCode): " + multilangString.getLocalizedTextValue("en", context) +
                        " -> " + translation.data.translations[0].translatedText
            )
            // The service returns HTML-escaped text. fromHtml turns entities such as &amp; back
            // into plain characters.
            multilangString.addLocalizedTextValue(
                langCode,
                Html.fromHtml(translation.data.translations[0].translatedText).toString()
            )
        } catch (e: Exception) {
            Log.e("TranslationService", multilangString.getLocalizedTextValue("en", context) + " -> translation failed", e)
        }
    }

    /**
     * Works like translate, except the source text is the "default" entry and a null string is
     * ignored.
     */
    internal suspend fun translateDefaultString(
        multilangString: MultilangString?,
        subLangCode: String,
        languageCode: String,
        context: Context
    ) {
        if (multilangString == null) return
        try {
            Log.v("HotTvWorker", "subLanguageCode : " + subLanguageCode)
            val strTotranslate = multilangString.getLocalizedTextValue("default", context).toString()
            val translation = api.googleCloudTranslate(strTotranslate, subLangCode) as GoogleCloudTranslation
            val translatedString = Html.fromHtml(translation.data.translations[0].translatedText).toString()

            multilangString.addLocalizedTextValue(
                languageCode,
                Html.fromHtml(translation.data.translations[0].translatedText).toString()
            )

        } catch (e: Exception) {
            Log.e("TranslationService", "$multilangString -> translation failed($subLanguageCode)", e)
        }
    }

    /**
     * Translates an HTML article by parsing its en_US markup with Jsoup, replacing text element by
     * element through parseElement, and storing the serialized document under languageCode.
     * Because Jsoup.parse wraps its input in html, head and body, the stored value is a full
     * document rather than the original fragment. A failure in any element aborts the whole
     * article, so no partial result is stored.
     */
    internal suspend fun translateTileArticle(
        context: Context,
        languageCode: String,
        multilangString: MultilangString?
    ) {
        if (multilangString == null) return
        try {
            var strTotranslate = multilangString.getLocalizedTextValue("en_US", context)

            val doc = Jsoup.parse(strTotranslate)
            var newString = ""

            val children = doc.children()

            if (children.isNotEmpty()) {

                for (child in children) {
                    parseElement(child)
                }
                newString = doc.html()

                Log.w("TranslationService", "!!!newString -> " + newString)
            } else {
                val imageElement = doc.getElementsByTag("img")
                Log.w("kdfmfkmvkd", "isdj -> " + imageElement)
                Log.w("kdfmfkmvkd", "imageElement.isNullOrEmpty -> " + imageElement.isEmpty())
                Log.w("kdfmfkmvkd", "imageElement.tagName -> " + doc.tagName())
                // a document made of images only is stored without translation
                if (imageElement.isEmpty()) {
                    parseElement(doc)
                }

                newString = doc.toString()
            }


            Log.d("TranslationService", "translation success($languageCode): " + multilangString + " -> " + newString)
            multilangString.addLocalizedTextValue(languageCode, newString)

        } catch (e: Exception) {
            Log.e("TranslationService", multilangString.getLocalizedTextValue("en", context) + " -> translation failed", e)
        }
    }

    /**
     * Walks the element tree depth-first; img elements are skipped. Only elements without child
     * elements get their text translated, so text sitting directly in a parent beside child
     * elements stays as it is, and element.text(...) replaces a leaf's content with plain text.
     * The target is subLanguageCode, and exceptions go up to the caller.
     */
    internal suspend fun parseElement(element: Element) {
        if (element.tagName() == "img") return
        val children = element.children()
        if (children.isEmpty()) {
            if (!element.text().equals("&nbsp;", true)) {
                val strToTranslate = element.text()
                val translation = api.googleCloudTranslate(strToTranslate, subLanguageCode) as GoogleCloudTranslation
                element.text(
                    Html.fromHtml(translation.data.translations[0].translatedText).toString())
            }
        } else {
            children.forEach {
                parseElement(it)
            }
        }
    }
    /**
     * Sets the JVM default locale and the configuration of this context's resources; the resources
     * of other contexts are not touched.
     */
    fun setLocale(context: Context, languageCode: String){
        val locale = Locale(languageCode)
        Locale.setDefault(locale)

        val resources = context.getResources()

        val config = resources.getConfiguration()
        config.setLocale(locale)

        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Entry point for a language change. When LocaleManager already reports languageCode, it only
     * dismisses the dialog. Otherwise it stops if offline with no stored translation; if not, it
     * sets the locale on the context and the application context, runs all six translators in
     * order on GlobalScope, and restarts. Each translator finishes before the next one starts,
     * because each awaits its own deferred.
     */
    fun updateLanguageAndRefreshUI(context: Context, languageCode: String, dialog: AlertDialog? = null, scope: CoroutineScope? = null) {

        // "he_IL" gives "he" and "fr" stays "fr". This is set before anything else so that every
        // later translation call targets it.
        subLanguageCode = languageCode.run {
            if (languageCode.contains("_")) {
                return@run languageCode.substring(0, languageCode.indexOf("_"))
            } else {
                return@run languageCode
            }
        }

        Log.i("jsdhvjhvasjhs", "updateLanguageAndRefreshUI ${languageCode}")



        context.sendBroadcast(Intent(Settings.INTENT_UI_CLEAR_MESSAGE_TEXT))
        d?.dispose()
        Log.w("TranslationService", "klsanlk getKeyDefoultSystemLocale -> " + Preferences.getKeyDefoultSystemLocale(context))

        if (LocaleManager.instance.getLocale(context) != languageCode) {

            Log.d("TranslationService", " Locale is not the same ${LocaleManager.instance.getLocale(context)} != $languageCode")

            val stringList = StringManager.getStrings(context)?.strings?.toList()
            val singleTranslationsStrings = stringList?.firstOrNull()
            // The first string's language keys stand for every string's. With no strings at all
            // no stored translation counts as available.
            val languageMap = singleTranslationsStrings?.second?.values as? Map<String, String>
            val langList = languageMap?.keys
            val isTranslationAvailable = langList?.contains(languageCode) == true

            Log.w("TranslationService", "langList -> " + langList)
            Log.w("TranslationService", "isTranslationAvailable -> " + isTranslationAvailable)

            // Going ahead needs a network connection or translations already present. With stored
            // translations but no network, the run still starts, and each failing translation call
            // is only logged.
            if (!WebClient.isNetworkConnectionAvailable(context) && !isTranslationAvailable) {
                Timber.tag("TranslationService").w("NO INTERNET")

                val localizedValue = StringManager.getLocalizedValue(
                    context.resources.getString(R.string.msg_no_internet_connecton),
                    context
                )
                dialog?.dismiss()
                Toast.makeText(
                    context,
                    localizedValue,
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

            // The locale is set before translation starts, so a run that fails partway still
            // leaves the new locale in place for the restart.
            LocaleManager.instance.setLocale(context, languageCode)
            LocaleManager.instance.setLocale(context.applicationContext, languageCode)

            GlobalScope.launch(Dispatchers.IO) {
                Timber.tag("TranslationService").w("0523___start translation lang = $languageCode")
                try {
                    // The coroutine's own scope is passed in, so each translator's inner launch is
                    // a child of this job.
                    translateStringsJsonFile(context, subLanguageCode, languageCode, this)
                    translateTvCategories(context, subLanguageCode, languageCode, this)
                    translateTvChannelNames(context, subLanguageCode, languageCode, this)
                    translateNews(context, subLanguageCode, languageCode, this)
                    translateMessagesConfig(context, subLanguageCode, languageCode, this)
                    translateTiles(context, subLanguageCode, languageCode, this)

                    Timber.tag("TranslationService").w("kajbsdkj restart")
                    // The dialog and DataManager's LiveData may only be touched on the main thread.
                    withContext(Dispatchers.Main) {
                        restartAfterLanguageChange(dialog, context)
                    }
                } catch (ex: Exception) {
                    Timber.tag("TranslationService").w("kajbsdkj restart1")
                    withContext(Dispatchers.Main) {
                        restart(context)
                    }
                }
            }
        } else {
            dialog?.dismiss()
            Log.d(TAG, " Locale is the same")
        }

    }

    /**
     * Sets switchToLanguageDialog before checking anything, so the flag is set even when null is
     * returned. Shows the language menu in a popup sized from the parental control popup constants
     * scaled by TViiiiApplication.scale, and returns the menu view; returns null when neither
     * locales nor languages are configured.
     */
    fun showLangMenu(context: Context, v: View, isCenteredOnTheScreen: Boolean): BradabexLanguageMenuPopupView? {
        BradabexActivity.switchToLanguageDialog = true

        if (getDefinedLocales(context) != null) {
            val popUpLayout =
                (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.view_menu_language,
                    null
                ) as BradabexLanguageMenuPopupView
            popUpLayout.loadView()
            val parentalControlMenuPopupView = BradabexPopUpView(
                context, popUpLayout, (Settings.PARENTAL_CONTROL_POPUP_WIDTH * TViiiiApplication.scale).toInt(),
                (Settings.PARENTAL_CONTROL_POPUP_HEIGHT * TViiiiApplication.scale).toInt(), v, isCenteredOnTheScreen, CONTENT_VIEW_TAG, -100
            )
            parentalControlMenuPopupView.show()
            return popUpLayout
        } else
            return null
    }

    /**
     * Returns the second "_" part lowercased, or the first part when there is only one: "en_US"
     * gives "us", "fr" gives "fr", and "de_" gives "de" because trailing empty parts are dropped.
     * An empty source leaves an empty list, and the [0] access then throws.
     */
    fun getLocaleCountry(source: String): String? {

        val delimiter = Regex("_")
        val list = source.split(delimiter)
        val lastNonEmptyIndex = list.indexOfLast { it.isNotEmpty() }
        val nonEmptyList = if (list.isEmpty() || lastNonEmptyIndex < 0) emptyList() else list.subList(0, lastNonEmptyIndex + 1)

        // country part in lower case, or the language part when there is no country
        val country = if (nonEmptyList.size > 1) nonEmptyList[1].lowercase(Settings.DEFAULT_LOCALE) else nonEmptyList[0].lowercase(Settings.DEFAULT_LOCALE)
        return country
    }

    /**
     * The result is the locale's display name written in that same locale's language.
     */
    fun getLocaleName(source: String): String? {
        val locale = LocaleUtils.stringToLocale(source)
        val localeName: String = locale.getDisplayName(locale)
        return localeName
    }

    /**
     * After 300 ms, on a Handler bound to the calling thread's Looper, starts the app's launch
     * activity as a fresh task and then ends the process with exit code 0. startActivity has to
     * come first because nothing runs after exit.
     */
    fun restart(context: Context) {
        Handler().postDelayed(Runnable {
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            val mainIntent = Intent.makeRestartActivityTask(intent?.component)
            context.startActivity(mainIntent)
            java.lang.Runtime.getRuntime().exit(0)
        }, 300)
    }

    /**
     * Returns the configured locale codes if present, otherwise the keys of the configured
     * languages map, otherwise null.
     */
    fun getDefinedLocales(context: Context): List<String>? {
        val locales = ArrayList<String>()
        for (locale in Locale.getAvailableLocales()) {
            locales.add(locale.language)
        }

        removeDuplicates(locales)

        var locales2 = DataManager.config.value?.locales
        if (locales2 == null) {
            Log.d(TAG, "Locales list is null, trying to use Languages.")
            val languages = DataManager.config.value?.languages
            if (languages == null) {
                Log.d(TAG, "Languages list in null. No i18n applied.")
                return null
            }
            locales2 = ArrayList<String>()
            locales2.addAll(languages.keys)
        } else {
            Log.d(TAG, "Using Locales.")
        }

        return locales2
    }

    /**
     * Removes later duplicates in place, keeping first occurrences, in O(n²) time. After a removal
     * j is decremented so the element shifted into slot j is compared as well: [a, b, a, a] loses
     * index 2, then the a now at index 2, leaving [a, b].
     */
    fun removeDuplicates(al: ArrayList<*>) {
        var i = 0

        while (i < al.size) {
            var j = i + 1

            while (j < al.size) {
                if (al[i] == al[j]) {
                    al.removeAt(j)
                    j--
                }
                j++
            }
            i++
        }
    }

    /**
     * Case-insensitive match against getDefinedLocales; returns false when nothing is configured.
     */
    fun isLanguageSupported(context: Context, lang: String): Boolean {
        getDefinedLocales(context)?.forEach {
            if (it.equals(lang, true))
                return true
        }
        return false
    }

    /**
     * Judges direction by the first character of the default locale's name in its own language; a
     * name starting with a Hebrew letter gives true. Only Character.DIRECTIONALITY_RIGHT_TO_LEFT
     * counts.
     */
    fun isCurrentLocaleRTL(context: Context): Boolean {
        val defLocale = Locale.getDefault()
        val directionality =
            Character.getDirectionality(defLocale.getDisplayName(defLocale)[0]).toInt()
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT.toInt()
    }

    /**
     * Translates only the categories that lack a non-blank value for langCode, with one async task
     * per entry running at the same time. It runs on GlobalScope and returns immediately,
     * signalling completion through resultDeferred with 0 rather than a count; nothing is written
     * to disk here.
     */
    @JvmStatic
    fun translateTvCategories(categories: HashMap<String, MultilangString>?, langCode: String, context: Context, subLangCode: String, resultDeferred: CompletableDeferred<Int>) {
        GlobalScope.launch {
            if (categories == null) {
                resultDeferred.complete(0)
                return@launch
            }

            val theTasks: MutableList<Deferred<Unit>> = ArrayList(categories.size)
            for (e: Map.Entry<String, MultilangString> in categories.entries) {
                theTasks.add(async {
                    val cat = e.value

                    val isValueExists: Boolean = cat.isHasValue(langCode)
                    val theValue = cat.getLocalizedTextValue(langCode, context)

                    // An entry is skipped only when the value both exists and is non-blank, so an
                    // entry present as "  " is translated again.
                    if (!(isValueExists && !theValue.isNullOrBlank())) {
                        Timber.tag("HotTvWorker").v("translating : $cat")
                        translate(context, subLangCode, langCode, cat)
                    }
                })
            }

            for (task in theTasks) {
                task.await()
            }
            resultDeferred.complete(0)
        }
    }

    /**
     * Sets subLanguageCode first, because translateTileArticle reaches parseElement, which reads
     * that field. It then translates missing tile titles and, for DISPLAY_TILE tiles only, missing
     * article text, with one async task per tile. It suspends until all are done and writes config
     * with Jackson to the base directory's xmls/screens.json.
     */
    @JvmStatic
    suspend fun translateTiles(config: Config, langCode: String, context: Context, subLangCode: String, resultDeferred: CompletableDeferred<Int>) {
        subLanguageCode = subLangCode
        GlobalScope.launch {
            val tiles: Collection<Tile>? = config.tiles?.values
            if (tiles == null) {
                resultDeferred.complete(0)
                return@launch
            }

            val theTasks: MutableList<Deferred<Unit>> = ArrayList(tiles.size)

            for (tile: Tile in tiles) {
                theTasks.add(async {
                    val isValueExists = tile.title.isHasValue(langCode)
                    val theTileTitle = tile.title.getLocalizedTextValue(langCode, context)

                    Log.v("TranslationService", "i.action.actionType = " + tile.action.actionType)
                    Log.v("TranslationService", "i.analytics.label = " + tile.analytics.label)
                    Log.v("TranslationService", "isValueExists($langCode) = $isValueExists")
                    Log.v("TranslationService", "Locale.getDefault().language = " + Locale.getDefault().language)
                    Log.v("TranslationService", "Locale.US = " + Locale.US)
                    Log.v("TranslationService", "Locale.US.language = " + Locale.US.language)

                    if (!(isValueExists && !theTileTitle.isNullOrBlank())) {
                        translate(context, subLangCode, langCode, tile.title)
                    }

                    if (tile.action.actionType == Action.ActionType.DISPLAY_TILE) {
                        val isExists = tile.text.isHasValue(langCode)
                        val theTileArticle = tile.text.getLocalizedTextValue(langCode, context)

                        if (isExists && !theTileArticle.isNullOrBlank()) {
                            // pass
                        } else {
                            translateTileArticle(context, langCode, tile.text)
                        }
                    }
                })
            }

            for (task in theTasks) {
                task.await()
            }
            resultDeferred.complete(0)
        }

        // The write below waits until the launched job has completed this deferred after all tile
        // tasks.
        resultDeferred.await()

        // Persist the translated screens configuration
        withContext(Dispatchers.IO) {
            objectMapper.writeValue(FileWriter(Preferences.getKeyBaseDir(context) + "/xmls/screens.json"), config)
        }
    }

}
