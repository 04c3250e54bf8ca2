/*
 * Carries out the action attached to a tile by mapping its action type to a screen launch, an
 * external app, a URL, video playback, a TV command, a broadcast or a settings screen.
 * activateTile resolves the action's localized parameter and dispatches on the type. Every
 * activity launch goes through start, which adapts the intent to the context kind and logs launch
 * failures instead of throwing.
 */
package com.bradabex.viggoandroidtvlauncher.activator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.bradabex.viggoandroidtvlauncher.`object`.Action.ActionType
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.activity.BradabexLoginActivity
import com.bradabex.viggoandroidtvlauncher.activity.BradabexM3UActivity
import com.bradabex.viggoandroidtvlauncher.activity.BradabexMessagesActivity
import com.bradabex.viggoandroidtvlauncher.activity.BradabexScrollMainActivity
import com.bradabex.viggoandroidtvlauncher.activity.BradabexTilesActivity
import com.bradabex.viggoandroidtvlauncher.activity.PDFViewActivity
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import com.bradabex.viggoandroidtvlauncher.utilities.MovieUtilities
import com.bradabex.viggoandroidtvlauncher.utilities.TVUtils

/**
 * Runs the action of a tile that the screens hand over: opens a screen, an app, a page, a movie,
 * the channel list, a PDF, the messages or settings, or sends a TV command.
 */
class TileActivator(private val context: Context) {

    fun activateTile(caller: Context?, tile: Tile?) {
        // A null tile or a tile without an action does nothing.
        val action = tile?.action ?: return
        // The caller's context is preferred, and the constructor's context is used only when the
        // caller is null.
        val ctx = caller ?: context
        val param = action.actionParam?.getLocalizedText(ctx)
        Log.d(TAG, "activateTile ${tile.id} ${action.actionType} $param")
        when (action.actionType) {
            ActionType.DISPLAY_SCREEN -> {
                // Template type 2 picks the scrolling main screen; any other value, including a
                // missing config, picks the tiles screen.
                val screen = if (DataManager.config.value?.tvTemplateType == 2) BradabexScrollMainActivity::class.java
                else BradabexTilesActivity::class.java
                start(ctx, Intent(ctx, screen).putExtra("screenId", param))
            }
            // Branches wrapped in param?.let skip the action entirely when the localized parameter
            // is null.
            ActionType.START_EXTERNAL_APP -> param?.let { Bradabex.launchApp(ctx, it) }
            ActionType.OPEN_URL, ActionType.OPEN_URL_PRESENTATION ->
                param?.let { start(ctx, Intent(Intent.ACTION_VIEW, Uri.parse(BradabexParamUtils.prepareBradabexText(ctx, it)))) }
            ActionType.PLAY_MOVIE, ActionType.PLAY_MOVIE_DIRECTLY, ActionType.HLS, ActionType.IPTV ->
                param?.let { MovieUtilities.playVideo(ctx, it) }
            ActionType.PLAY_MOVIE_REPEATEDLY -> param?.let { MovieUtilities.playVideo(ctx, it, true) }
            // Unlike most branches, this one starts the screen even when param is null, passing a
            // null extra.
            ActionType.IPTV_PREVIEW -> start(ctx, Intent(ctx, BradabexM3UActivity::class.java).putExtra("m3ufile", param))
            ActionType.TV_CMD -> param?.let { TVUtils.sendTVCommand(ctx, it) }
            ActionType.PDF -> start(ctx, Intent(ctx, PDFViewActivity::class.java)
                    .putExtra(PDFViewActivity.PDF_FILE_PATH, tile.pdfPath ?: param))
            // The parameter must parse as an Int: "7" broadcasts 7, while "abc" or null sends
            // nothing.
            ActionType.DISPLAY_TILE -> param?.toIntOrNull()?.let {
                ctx.sendBroadcast(Intent(Settings.INTENT_DISPLAY_TILE).putExtra(Settings.INTENT_DISPLAY_TILE_EXTRA_KEY, it))
            }
            ActionType.OPEN_MESSAGES, ActionType.DISPLAY_MESSAGES -> start(ctx, Intent(ctx, BradabexMessagesActivity::class.java))
            ActionType.OPEN_USER_SETTINGS -> start(ctx, Intent(ctx, BradabexLoginActivity::class.java))
            ActionType.REGISTRATION -> Bradabex.startRegisterActivity(ctx)
            ActionType.OPEN_DEVICE_SETTINGS -> start(ctx, Intent(android.provider.Settings.ACTION_SETTINGS))
            ActionType.GO_TO_PLAY_MARKET -> start(ctx, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$param")))
            else -> Log.d(TAG, "activateTile: nothing to do for ${action.actionType}")
        }
    }

    private fun start(ctx: Context, intent: Intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ctx.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "activateTile: cannot start $intent: $e")
        }
    }

    companion object {
        private const val TAG = "TileActivator"
    }
}
