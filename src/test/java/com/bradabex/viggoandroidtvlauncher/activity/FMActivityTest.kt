/*
 * Runs the FM radio screen end to end with BackendStandInRule in place. A HotOpenTV login for
 * household 1234 is completed first, and its JSON response is written to hot_auth.json in the
 * app's external files directory. FMActivity is then built, and its view model's FM list must hold
 * two named stations. The second row is clicked, and the VLC-backed player must report that it is
 * playing. The login callbacks write into the two local vars, and waitFor polls until one of them
 * is set.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import androidx.recyclerview.widget.RecyclerView
import com.bradabex.standin.BackendStandInRule
import com.bradabex.standin.FakeAndroidKeyStore
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.view.ViewPlayer
import com.example.hotopentv.HotOpenTV
import com.example.hotopentv.interfaces.OpenTVCallback
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** FM radio lists the OTT provider's stations and hands the chosen one to VLC. */
@RunWith(RobolectricTestRunner::class)
class FMActivityTest {
    @get:Rule
    val backend = BackendStandInRule()

    @Test
    fun listsTheStationsAndPlaysTheChosenOneWithVlc() {
        FakeAndroidKeyStore.install()
        val context = RuntimeEnvironment.getApplication()
        // the OTT tile's login for household 1234 left its session and hot_auth.json behind
        var login: JSONObject? = null
        var failure: String? = null
        HotOpenTV(context).login("1234", "Room 1", object : OpenTVCallback {
            override fun onSuccess(code: String, response: JSONObject) { login = response }
            override fun onFailed(code: String, message: String) { failure = message }
        })
        // Either callback ends the wait. If onFailed ran, the next assert fails and shows the
        // message.
        waitFor { login != null || failure != null }
        assertEquals(null, failure)
        // The file holds the whole login response as JSON text and is written before the activity
        // is built.
        File(context.getExternalFilesDir(null), "hot_auth.json").writeText(login.toString())

        val activity = Robolectric.buildActivity(FMActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.channels_list)!!
        // The station list arrives asynchronously, so the wait is for a size of 2 before the names
        // are compared in order.
        waitFor { activity.viewModel?.m3uListFM?.value?.size == 2 }
        assertEquals(listOf("Radio One", "Radio Two"), activity.viewModel!!.m3uListFM.value!!.map { it.channelName })
        // A holder for position 1 exists only after the RecyclerView has laid out that row, and
        // the click below needs it.
        waitFor { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }

        // Row 1 is the second station, Radio Two.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val player = activity.findViewById<ViewPlayer>(R.id.player_view)!!
        waitFor { player.mVlcMediaPlayer?.isPlaying == true }
    }
}
