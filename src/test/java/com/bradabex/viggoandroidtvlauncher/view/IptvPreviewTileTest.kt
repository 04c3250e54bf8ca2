package com.bradabex.viggoandroidtvlauncher.view

import android.app.Activity
import android.os.Looper
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import com.bradabex.standin.BackendStandInRule
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.work.BradabexTvWorker
import com.google.android.exoplayer2.ui.PlayerView
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J15: an IPTV_PREVIEW tile loads its M3U through BradabexTvWorker and its preview view plays the first channel. */
@RunWith(RobolectricTestRunner::class)
class IptvPreviewTileTest {
    @get:Rule
    val backend = BackendStandInRule()

    /** Runs the unique work the way WorkManager does (stored spec and input, configured factory). */
    private fun runWork(uniqueName: String): ListenableWorker.Result {
        val context = RuntimeEnvironment.getApplication()
        val workManager = WorkManagerImpl.getInstance(context)
        val info = workManager.getWorkInfosForUniqueWork(uniqueName).get().single()
        val spec = workManager.workDatabase.workSpecDao().getWorkSpec(info.id.toString())!!
        val done = SettableFuture.create<Void>().apply { set(null) }
        val params = WorkerParameters(info.id, spec.input, info.tags, WorkerParameters.RuntimeExtras(), 0,
            Executors.newSingleThreadExecutor(), workManager.workTaskExecutor, workManager.configuration.workerFactory,
            ProgressUpdater { _, _, _ -> done }, ForegroundUpdater { _, _, _ -> done })
        val worker = workManager.configuration.workerFactory.createWorkerWithDefaultFallback(context, spec.workerClassName, params)!!
        return worker.startWork().get(60, TimeUnit.SECONDS)
    }

    @Test
    fun thePreviewTilePlaysItsFirstChannel() {
        val tile = Tile().apply {
            id = 951
            title = MultilangString("TV preview")
            displayType = BradabexTileView.DisplayType.IMAGE_WITH_LABEL
            action = Action().apply {
                actionType = Action.ActionType.IPTV_PREVIEW
                actionParam = MultilangString("https://backend.launcher.example/files/tv/channels.m3u")
            }
        }
        BradabexTvWorker.startNow(WorkManager.getInstance(RuntimeEnvironment.getApplication()), tile)
        assertEquals(ListenableWorker.Result.success(), runWork("951"))
        val first = runBlocking { (object : KoinComponent {}).get<TvDao>().getChannels(951) }.first()
        assertEquals("https://media-storage.example/live/news1.m3u8", first.streamURL)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val preview = BradabexViewWithIPTVExoplayer(activity, tile, Point(400, 300), Point(0, 0))
        activity.setContentView(preview)
        preview.createVideoView()
        preview.play(first.streamURL)
        shadowOf(Looper.getMainLooper()).idle()
        val player = preview.findViewById<PlayerView>(R.id.iptv_player_view)!!.player!!
        assertEquals(first.streamURL, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        preview.releaseView()
    }
}
