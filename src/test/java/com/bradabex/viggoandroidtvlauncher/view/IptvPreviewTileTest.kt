/*
 * Builds an image-with-label tile whose action is IPTV_PREVIEW, with an M3U address as its
 * parameter, and queues the TV worker for it. It then runs the queued work and reads back the
 * channels stored for tile 951. The test passes only if the work succeeds and the first stored
 * channel has the expected stream URL.
 */
package com.bradabex.viggoandroidtvlauncher.view

import com.bradabex.viggoandroidtvlauncher.activity.runWork
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import com.bradabex.standin.BackendStandInRule
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.work.BradabexTvWorker
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An IPTV_PREVIEW tile loads its M3U through BradabexTvWorker (its player tile: LegacyM3UScreensTest). */
@RunWith(RobolectricTestRunner::class)
class IptvPreviewTileTest {
    @get:Rule
    val backend = BackendStandInRule()

    @Test
    fun thePreviewTilesWorkerStoresItsChannels() {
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
        // The work is looked up as "951", the same number as the tile's id. It must report success
        // before the DAO is read.
        assertEquals(ListenableWorker.Result.success(), runWork("951"))
        // An anonymous KoinComponent fetches the TvDao from Koin, and runBlocking waits for the
        // suspending getChannels. first() throws NoSuchElementException if nothing was stored,
        // which fails the test.
        val first = runBlocking { (object : KoinComponent {}).get<TvDao>().getChannels(951) }.first()
        assertEquals("https://media-storage.example/live/news1.m3u8", first.streamURL)
    }
}
