/*
 * Exercises BradabexM3UActivity2 for three provider kinds, with BackendStandInRule serving
 * playlists and guides. Top-level helpers build a tile whose action param holds the playlist URL,
 * start the screen with an adPara whose first field picks the provider, press keys, keep the main
 * looper turning while waiting, and run the work the screen enqueued through WorkManager's own
 * database and worker factory. Each test then waits on the adapters and compares channel names,
 * guide entries and categories with the URI handed to ExoPlayer or the VLC player. The OTT tests
 * call FakeAndroidKeyStore.install and setKeyRid before starting anything.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.standin.BackendStandInRule
import com.bradabex.standin.FakeAndroidKeyStore
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.R
import androidx.work.WorkManager
import com.bradabex.viggoandroidtvlauncher.work.LoadEpgWorker
import com.bradabex.viggoandroidtvlauncher.view.ViewPlayer
import com.bradabex.viggoandroidtvlauncher.adapter.ChannelCategoryAdapter
import com.bradabex.viggoandroidtvlauncher.adapter.ChannelsAdapter
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.AdditionalParams
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.google.android.exoplayer2.ui.PlayerView
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.koin.core.KoinComponent
import org.koin.core.get
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import org.junit.Assert.assertEquals
import android.view.View
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * The tile id becomes the unique work name, with or without the "Periodic" suffix.
 */
private fun tvTile(id: Int, m3uUrl: String) = Tile().apply {
    this.id = id
    title = MultilangString("TV")
    action = Action().apply { actionParam = MultilangString(m3uUrl) }
}

/**
 * Each round drains the main looper, then sleeps 50 ms so background threads move too; the limit
 * is wall-clock time, 20 s unless given.
 */
internal fun waitFor(timeoutMs: Long = 20000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        shadowOf(Looper.getMainLooper()).idle()
        SystemClock.sleep(50)
    }
}

/**
 * Runs the unique work the screen enqueued the way WorkManager does (its stored spec and input,
 * the configured worker factory): Robolectric's scheduler never starts it by itself.
 */
internal fun runWork(uniqueName: String): ListenableWorker.Result {
    val context = RuntimeEnvironment.getApplication()
    val workManager = WorkManagerImpl.getInstance(context)
    // single() throws unless exactly one work item exists under that name.
    val info = workManager.getWorkInfosForUniqueWork(uniqueName).get().single()
    // The stored spec carries the input data the screen enqueued, which the worker reads through
    // its parameters.
    val spec = workManager.workDatabase.workSpecDao().getWorkSpec(info.id.toString())!!
    // An already-completed future is returned for every progress and foreground update, so the
    // worker never waits on them.
    val done = SettableFuture.create<Void>().apply { set(null) }
    // Run attempt 0, a fresh single-thread background executor, and WorkManager's task executor
    // and worker factory.
    val params = WorkerParameters(info.id, spec.input, info.tags, WorkerParameters.RuntimeExtras(), 0,
        Executors.newSingleThreadExecutor(), workManager.workTaskExecutor, workManager.configuration.workerFactory,
        ProgressUpdater { _, _, _ -> done }, ForegroundUpdater { _, _, _ -> done })
    // The configured factory is asked first; if it returns no worker, the class is created from
    // its name by reflection.
    val worker = workManager.configuration.workerFactory.createWorkerWithDefaultFallback(context, spec.workerClassName, params)!!
    val result = worker.startWork()
    // the main looper keeps turning meanwhile: the OTT provider's client answers on it
    waitFor(60000) { result.isDone }
    // result is already done here, so get returns without blocking.
    return result.get()
}

/**
 * The tile's own additionalParams take priority; only without them is a new one built around the
 * given provider.
 */
private fun startTv(tile: Tile, provider: Int) = Robolectric.buildActivity(BradabexM3UActivity2::class.java,
    Intent(RuntimeEnvironment.getApplication(), BradabexM3UActivity2::class.java)
        .putExtra("tile", tile)
        .putExtra("adPara", tile.action.additionalParams ?: AdditionalParams(provider, "", 0, ""))).setup()

/**
 * Key down, then key up, then a drained looper, so the screen has handled the key before the next
 * assertion.
 */
private fun BradabexM3UActivity2.press(keyCode: Int) {
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    shadowOf(Looper.getMainLooper()).idle()
}

/** The TV screen with the own M3U provider (provider 0), the OTT provider (provider 1) and OTT radio (provider 2), filled from the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class BradabexM3UActivity2Test {
    @get:Rule
    val backend = BackendStandInRule()

    @Test
    fun watchesTheOwnM3uChannelsWithTheirGuide() {
        val activity = startTv(tvTile(901, "https://backend.launcher.example/files/tv/channels.m3u"), 0).get()
        val channels = activity.findViewById<RecyclerView>(R.id.channels_list)!!.adapter as ChannelsAdapter
        assertEquals(ListenableWorker.Result.success(), runWork("901Periodic"))
        // The third channel's guide is awaited as well, since guide entries can arrive after the
        // channel list.
        waitFor { channels.itemCount == 3 && channels.currentList?.get(2)?.second?.isNotEmpty() == true }

        assertEquals(listOf("News One", "News Two", "Sport One"), channels.currentList!!.map { it!!.first.name })
        // the day's programmes of each channel in the EPG grid
        assertEquals(listOf("Earlier sport1", "Now sport1", "Later sport1"), channels.currentList!![2]!!.second.map { it.name })
        // The EPG grid has one row per channel, three here.
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.epg_grid)!!.adapter!!.itemCount)
        val categories = activity.findViewById<RecyclerView>(R.id.categoryRecycler)!!.adapter as ChannelCategoryAdapter
        // "All" comes first, followed by the playlist's categories.
        assertEquals(listOf("All", "News", "Sport"), categories.currentList.map { it.first })

        // typing 2 picks the second channel; its stream goes to ExoPlayer
        activity.press(KeyEvent.KEYCODE_2)
        // A single digit stays in the entry box because 2 is within the three channels.
        assertEquals("2", activity.findViewById<TextView>(R.id.channelNumberInput)!!.text.toString())
        // (the selected channel may have started first: wait for the typed one)
        waitFor { playing(activity) == "https://media-storage.example/live/news2.m3u8" }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun watchesTheOttChannelsNamedInTheTileM3u() {
        FakeAndroidKeyStore.install()
        Preferences.setKeyRid(RuntimeEnvironment.getApplication(), "Room 1")
        val tile = tvTile(904, "https://backend.launcher.example/files/tv/ott.m3u")
        // Provider 1 on the tile itself, so startTv uses these params rather than building its
        // own.
        tile.action.additionalParams = AdditionalParams(1, "", 1234, "")
        val activity = startTv(tile, 1).get()
        val channels = activity.findViewById<RecyclerView>(R.id.channels_list)!!.adapter as ChannelsAdapter
        assertEquals(ListenableWorker.Result.success(), runWork("904Periodic"))
        waitFor { channels.itemCount == 2 }
        assertEquals(listOf("OTT News", "OTT Movies"), channels.currentList!!.map { it!!.first.name })
        val categoryList = activity.findViewById<RecyclerView>(R.id.categoryRecycler)!!
        waitFor { categoryList.adapter!!.itemCount == 3 }
        assertEquals(listOf("All", "News", "Movies"), (categoryList.adapter as ChannelCategoryAdapter).currentList.map { it.first })

        // the guide comes in after the list (one request per channel); choosing "Movies" shows it
        val dao = (object : KoinComponent {}).get<TvDao>()
        // Four guide entries stored for tile 904 across both channels; the requests keep running
        // after the list is shown.
        waitFor { runBlocking { dao.getEpg(904) }.size == 4 }
        // Position 2 is "Movies"; its view holder exists only once the RecyclerView has laid that
        // row out.
        waitFor { categoryList.findViewHolderForAdapterPosition(2) != null }
        categoryList.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // After filtering, a single channel remains and its guide is loaded.
        waitFor { channels.currentList?.singleOrNull()?.second?.isNotEmpty() == true }
        assertEquals("OTT Movies", channels.currentList!![0]!!.first.name)
        assertEquals(listOf("A film", "Another film"), channels.currentList!![0]!!.second.map { it.name })
        // the category's first channel starts: its stream URL from the provider goes to ExoPlayer
        waitFor { playing(activity)?.endsWith("/live/ott12.mpd") == true }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun listensToTheOttRadioStationsLoadedWithTheConfiguration() {
        FakeAndroidKeyStore.install()
        Preferences.setKeyRid(RuntimeEnvironment.getApplication(), "Room 1")
        // An FM tile needs no playlist URL: the stations come through provider 2.
        val tile = tvTile(905, "")
        tile.action.actionType = Action.ActionType.GO_TO_FM_SCREEN
        tile.action.additionalParams = AdditionalParams(2, "", 1234, "")
        // as the configuration load starts it for an FM tile
        LoadEpgWorker.startNow(WorkManager.getInstance(RuntimeEnvironment.getApplication()), tile)
        assertEquals(ListenableWorker.Result.success(), runWork("905"))
        // the provider stores the stations after the worker returns
        waitFor { runBlocking { (object : KoinComponent {}).get<TvDao>().getRadioData(905, 10, 0) }.size == 2 }

        val activity = startTv(tile, 2).get()
        val channels = activity.findViewById<RecyclerView>(R.id.channels_list)!!.adapter as ChannelsAdapter
        waitFor { channels.itemCount == 2 }
        // a station's stream goes to VLC
        waitFor { activity.findViewById<ViewPlayer>(R.id.player_view)!!.mVlcMediaPlayer?.isPlaying == true }
        // each station once: there is no page before the first one
        assertEquals(listOf("Radio One", "Radio Two"), channels.currentList!!.map { it!!.first.name })
    }

    /**
     * Tile 902 gets its own work name, apart from the other tests' tiles; the work's result is not
     * checked, only the three channels it brings.
     */
    private fun startFilled(): BradabexM3UActivity2 {
        val activity = startTv(tvTile(902, "https://backend.launcher.example/files/tv/channels.m3u"), 0).get()
        runWork("902Periodic")
        val channels = activity.findViewById<RecyclerView>(R.id.channels_list)!!.adapter as ChannelsAdapter
        waitFor { channels.itemCount == 3 }
        return activity
    }

    /**
     * Null when there is no player yet or nothing has been loaded into it.
     */
    private fun playing(activity: BradabexM3UActivity2) =
        activity.findViewById<PlayerView>(R.id.iptv_player_view)!!.player?.currentMediaItem?.playbackProperties?.uri?.toString()

    @Test
    fun aChannelNumberBeyondTheListRestartsTheEntryAndPlaysNothing() {
        val activity = startFilled()
        // the screen may start its selected channel once the list is in: that one is what must stay
        val settled = System.currentTimeMillis() + 2000
        while (playing(activity) == null && System.currentTimeMillis() < settled) {
            shadowOf(Looper.getMainLooper()).idle()
            SystemClock.sleep(50)
        }
        val before = playing(activity)
        activity.press(KeyEvent.KEYCODE_1)
        activity.press(KeyEvent.KEYCODE_5)
        // "15" is past the 3 channels: the entry restarts from the last digit
        assertEquals("5", activity.findViewById<TextView>(R.id.channelNumberInput)!!.text.toString())
        // Moves the looper clock 1600 ms ahead, long enough for the entry box to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.channelNumberInput)!!.visibility)
        assertEquals("", activity.moveToChannel)
        // No channel switch happened, so playback is whatever it was before the digits.
        assertEquals(before, playing(activity))
    }

    @Test
    fun aPlaylistTheBackendDoesNotHaveLeavesTheListEmptyForALaterTry() {
        val activity = startTv(tvTile(903, "https://backend.launcher.example/files/tv/missing.m3u"), 0).get()
        // The missing playlist makes the work ask for a retry, and the list stays empty.
        assertEquals(ListenableWorker.Result.retry(), runWork("903Periodic"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.channels_list)!!.adapter!!.itemCount)
    }
}
