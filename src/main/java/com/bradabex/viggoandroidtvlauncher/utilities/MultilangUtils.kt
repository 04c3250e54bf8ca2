package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context
import android.util.Log
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import java.io.FileWriter
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

object MultilangUtils {
    @JvmStatic
    fun translateTvCategories(categories: HashMap<String, MultilangString>?, langCode: String, context: Context, subLangCode: String, resultDeferred: CompletableDeferred<Int>) {
        // Returns at once; callers learn that translation has finished only through
        // resultDeferred, which is always completed with 0.
        GlobalScope.launch {
            // A null map still completes the deferred, so a caller awaiting it does not wait
            // forever.
            if (categories == null) {
                resultDeferred.complete(0)
                return@launch
            }

            val theTasks: MutableList<Deferred<Unit>> = ArrayList(categories.size)
            for (e: Map.Entry<String, MultilangString> in categories.entries) {
                // One async task per category, so categories translate concurrently.
                theTasks.add(async {
                    val cat = e.value

                    val isValueExists: Boolean = cat.isHasValue(langCode)
                    val theValue = cat.getLocalizedTextValue(langCode, context)

                    // Translates only when langCode has no value or a blank one, so existing
                    // translations are kept.
                    if (!(isValueExists && !theValue.isNullOrBlank())) {
                        Timber.tag("HotTvWorker").v("translating : $cat")
                        translate(context, subLangCode, langCode, cat)
                    }
                })
            }

            // Every task is awaited before completing, so completion means all translations are
            // done.
            for (task in theTasks) {
                task.await()
            }
            resultDeferred.complete(0)
        }
    }

    @JvmStatic
    suspend fun translateTiles(config: Config, langCode: String, context: Context, subLangCode: String, resultDeferred: CompletableDeferred<Int>) {
        GlobalScope.launch {
            val tiles: Collection<Tile>? = config.tiles?.values
            // With no tiles the deferred completes and the unchanged config is still written.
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

                    // Article text is translated only for DISPLAY_TILE tiles; other tiles get only
                    // their title translated.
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

        // Waits for the launched job, so screens.json is written only after every tile title and
        // article translation has finished.
        resultDeferred.await()

        // Persist the translated screens configuration
        withContext(Dispatchers.IO) {
            objectMapper.writeValue(FileWriter(Preferences.getKeyBaseDir(context) + "/xmls/screens.json"), config)
        }
    }

}
