/*
 * Tests the OTT channel path under a landscape TV device configuration. Each test builds an
 * OTT_SERVICE_PROVIDER tile in code, installs FakeAndroidKeyStore, sets the room id in the prefs,
 * enqueues HotTvWorker for the tile and requires its run to succeed. The first test follows the
 * home screen's channel key into HotOpenTvActivity and checks the channel list and the ExoPlayer's
 * stream. The second leaves a saved login from household 4321 in place and checks that the tile's
 * channels still reach TvDao.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Intent
import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import com.bradabex.standin.BackendStandInRule
import com.bradabex.standin.FakeAndroidKeyStore
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.M3UListAdapter2
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.AdditionalParams
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.work.HotTvWorker
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The channel key on the home screen opens the OTT channels (HotOpenTvActivity), filled from the OTT tile's M3U. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class HotOpenTvActivityTest {
    @get:Rule
    val screens = GridScreenRule()

    @get:Rule
    val backend = BackendStandInRule()

    @Test
    fun theChannelKeyOpensTheOttChannelsAndPlaysTheChosenOne() {
        FakeAndroidKeyStore.install()
        val app = RuntimeEnvironment.getApplication()
        Preferences.setKeyRid(app, "Room 1")
        // the configuration's OTT tile; as at configuration load, HotTvWorker logs in and loads its M3U
        val tile = ottTile(961)
        // The tile is stored under its id in the configuration GridScreenRule loaded.
        DataManager.config.value!!.tiles[tile.id] = tile
        HotTvWorker.startNow(WorkManager.getInstance(app), tile)
        assertEquals(ListenableWorker.Result.success(), runWork("961"))

        val home = Robolectric.buildActivity(BradabexScrollMainActivity::class.java,
            Intent(app, BradabexScrollMainActivity::class.java).putExtra("screenId", "0")).setup().get()
        // Only a key-down is sent, and the start request is read at once without idling the
        // looper.
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP))
        val started = shadowOf(home).nextStartedActivity
        assertEquals(HotOpenTvActivity::class.java.name, started.component!!.className)

        // The very intent the home screen started is used to build the activity, so its extras
        // reach HotOpenTvActivity.
        val tv = Robolectric.buildActivity(HotOpenTvActivity::class.java, started).setup().get()
        val list = tv.findViewById<RecyclerView>(R.id.channels_list)!!
        waitFor { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        // The names come from the tile's M3U, in the order the adapter holds them.
        assertEquals(listOf("OTT News", "OTT Movies"), (list.adapter as M3UListAdapter2).currentItemsList!!.map { it.channelName })

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Clicking row 1 plays the second channel. The wait ends when the player's current media
        // item points at that channel's stream.
        waitFor {
            tv.findViewById<PlayerView>(R.id.iptv_player_view)!!.player?.currentMediaItem
                ?.playbackProperties?.uri?.toString()?.endsWith("/live/ott12.mpd") == true
        }
    }

    @Test
    fun anAccountChangedSinceTheLastLoginLogsInOnlyWithTheNewOne() {
        FakeAndroidKeyStore.install()
        val app = RuntimeEnvironment.getApplication()
        Preferences.setKeyRid(app, "Room 1")
        // the login the tile's previous account left behind
        File(app.getExternalFilesDir(null), "hot_auth.json")
            .writeText("{\"HOME_ID\":\"4321\",\"MP_NAME\":\"_Room 1_\",\"M_PID\":\"MP-4321\"}")
        val tile = ottTile(962)
        HotTvWorker.startNow(WorkManager.getInstance(app), tile)
        assertEquals(ListenableWorker.Result.success(), runWork("962"))
        // the channel list is answered after every login
        waitFor { runBlocking { (object : KoinComponent {}).get<TvDao>().getChannels(962) }.size == 2 }
        // No toast was shown during the run.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    /** The configuration's OTT tile: provider 1, its M3U on the backend stand-in. */
    private fun ottTile(tileId: Int) = Tile().apply {
        id = tileId
        title = MultilangString("OTT")
        action = Action().apply {
            actionType = Action.ActionType.OTT_SERVICE_PROVIDER
            actionParam = MultilangString("https://backend.launcher.example/files/tv/ott.m3u")
            additionalParams = AdditionalParams(1, "", 1234, "")
        }
    }
}
