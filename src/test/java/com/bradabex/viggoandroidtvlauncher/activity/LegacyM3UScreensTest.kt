package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.standin.BackendStandInRule
import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.activator.TileActivator
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The legacy M3U channel screen with its player tile that an IPTV_PREVIEW tile opens, and the M3U screen with a web background. */
@RunWith(RobolectricTestRunner::class)
class LegacyM3UScreensTest {
    @get:Rule
    val backend = BackendStandInRule()

    @get:Rule
    val screens = GridScreenRule()

    @Test
    fun anIptvTileOpensTheChannelListOfItsM3uAndPlaysTheFirst() {
        val app = RuntimeEnvironment.getApplication()
        val tile = Tile().apply {
            id = 961
            title = MultilangString("TV")
            action = Action().apply {
                actionType = Action.ActionType.IPTV_PREVIEW
                actionParam = MultilangString("https://backend.launcher.example/files/tv/channels.m3u")
            }
        }
        TileActivator(app).activateTile(app, tile)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(BradabexM3UActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)

        val controller = Robolectric.buildActivity(BradabexM3UActivity::class.java, intent).setup()
        val activity = controller.get()
        waitFor { activity.findViewById<RecyclerView>(R.id.m3u_list)?.findViewHolderForAdapterPosition(2) != null }
        val list = activity.findViewById<RecyclerView>(R.id.m3u_list)!!
        val rows = (0..2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("1", "2", "3"), rows.map { it.findViewById<TextView>(R.id.txtnum)!!.text.toString() })
        assertEquals(setOf("News One", "News Two", "Sport One"), rows.map { it.findViewById<TextView>(R.id.iptvLabel)!!.text.toString() }.toSet())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flLoading)!!.visibility)
        // the player tile beside the list starts the first row's stream (a row's tag is its URL)
        val playerView = activity.exoPlayerTile!!.findViewById<PlayerView>(R.id.iptv_player_view)!!
        waitFor { playerView.player?.currentMediaItem?.playbackProperties?.uri.toString() == rows[0].tag }
        // the list it read from the link is kept for the next start
        waitFor { File(Environment.getExternalStorageDirectory(), "int_bradabex/iptv/channels.m3u").length() > 0 }
        // leaving it clears the screen's static BradabexActivity.switchToM3UActivity again
        controller.pause().stop().destroy()
    }

    @Test
    fun theWebM3uScreenShowsItsBackgroundPage() {
        val url = "https://backend.launcher.example/files/tv/background.html"
        val activity = startWebM3uScreen(
            Intent(RuntimeEnvironment.getApplication(), BradabexM3UActivityWeb::class.java).putExtra("background_url", url))
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.tvWebView)).lastLoadedUrl)
    }

    @Test
    fun aDigitOnTheWebM3uScreenBeforeItsListIsShownAsTheChannelNumber() {
        val activity = startWebM3uScreen(Intent(RuntimeEnvironment.getApplication(), BradabexM3UActivityWeb::class.java))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5))
        assertEquals("5", activity.findViewById<TextView>(R.id.channelNumberInput)!!.text.toString())
    }

    /**
     * Starts the web M3U screen as in a fresh process, with no current channel (ChannelManager is
     * process-wide: other screens' row-focus debounce, 1.5 s of real time, and delayed tasks run
     * first and post to the old one).
     */
    private fun startWebM3uScreen(intent: Intent): BradabexM3UActivityWeb {
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        ChannelManager.currentChannel = MutableLiveData()
        return Robolectric.buildActivity(BradabexM3UActivityWeb::class.java, intent).setup().get()
    }
}
