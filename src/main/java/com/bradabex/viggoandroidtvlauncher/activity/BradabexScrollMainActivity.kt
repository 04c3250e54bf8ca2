package com.bradabex.viggoandroidtvlauncher.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.recyclerview.widget.LinearSnapHelper
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Location
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.receiver.NetflixReminderReceiver
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

class BradabexScrollMainActivity : BaseActivity<MyViewModel>() {

    companion object {

        // Prefix for room number in header
        private const val HEADER_ROOM_NUMBER_PREFIX = "RM"

        var TAG = "BradabexScrollMainActivity"

        var isRelesed = true

        fun setIsRelesed(b: Boolean) {
            isRelesed = b
        }

        fun removeTileFromMenuItem() {
        }
    }


    private var savedPosition = 0

    private var isUp = true

    private var popupParental: BradabexParentalControlPopupView? = null

    private var isBackground = false

    private var app: TViiiiApplication? = null

    var bandwidthMeter: BandwidthMeter? = null
    var videoTrackSelectionFactory: TrackSelection.Factory? = null
    var trackSelector: DefaultTrackSelector? = null

    var exoPlayer: SimpleExoPlayer? = null

    private var listener: ((Int) -> Unit)? = null

    var flipping = false

    var handler: Handler? = null
    var multipler = 0

    private var mImgListFiles: MutableList<Tile> = ArrayList()

    var history: MutableList<Int> = ArrayList()

    private var bradabexDialog: BradabexDialog? = null
    private var alertDialogLB: AlertDialog? = null

    private var netflixReminderAlertDialog: AlertDialog? = null
    private val broadcastReceiverNetflix: BroadcastReceiver = object : NetflixReminderReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("ReceiverNetflix", "onreceive")
            try {
                if (netflixReminderAlertDialog != null) netflixReminderAlertDialog!!.dismiss()
                val dialog = AlertDialog.Builder(this@BradabexScrollMainActivity, R.style.AlertDialogCustom1)
                    .setMessage(DataManager.getNetflixReminder().value?.netflixMessage?.signoutReminder?.language?.getLocalizedText(context))
                    .setTitle(DataManager.getNetflixReminder().value?.netflixMessage?.signoutReminder?.title)

                    .setPositiveButton(resources.getString(R.string.ok)) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .create()

                dialog.show()
                netflixReminderAlertDialog = dialog

            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.onReceive(context, intent)
        }
    }

    private var screenLocations: List<Location> = ArrayList()

    private val linearSnapHelper: LinearSnapHelper = LinearSnapHelper()

    private var bigWhenScrolled: Runnable? = null
    private var backgroungChanger: Runnable? = null

    var tileFromMenuItem: BradabexTileView? = null

    private var displayWelcome = false
    private var displayTime = false
    private var displayWeather = false
    private var displayNews = false


    private val weatherUIUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadWeatherInfo()
        }
    }


    private val showDialogReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //A dialog with the new messages scenario is already showing: replace it with the updated one
            if (bradabexDialog != null && bradabexDialog?.isShowing!! && (bradabexDialog?.scenario_id!! === BradabexDialog.SCENARIO.NEW_MESSAGES)) {
                bradabexDialog?.dismiss()
                bradabexDialog = BradabexDialog(context, intent)

                bradabexDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                bradabexDialog?.show()
            }
            //Display Dialog
            else {
                bradabexDialog = BradabexDialog(context, intent)
                bradabexDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                bradabexDialog?.show()
            }
        }
    }

}
