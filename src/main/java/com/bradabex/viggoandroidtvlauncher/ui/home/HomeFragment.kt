package com.bradabex.viggoandroidtvlauncher.ui.home

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.BroadcastReceiver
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
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.fragment.MessagesTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model.NetflixReminderModel
import com.bradabex.viggoandroidtvlauncher.`object`.Location
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.receiver.NetflixReminderReceiver
import com.bradabex.viggoandroidtvlauncher.utilities.GuestUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel

class HomeFragment : BaseFragment<MainViewModel>() {

    var tileFromMenuItem: BradabexTileView? = null

    companion object {
        private const val HEADER_ROOM_NUMBER_PREFIX = "RM"

        /**
         * This flag is in the companion object, so every HomeFragment instance shares one value.
         */
        var isRelesed = true
        var TAG = "BradabexScrollMainActivity"

        fun setIsRelesed(isRelesed: Boolean) {
            this.isRelesed = isRelesed
        }

        fun removeTileFromMenuItem() {
        }
    }

    private var isBackground = false
    var flipping = false
    private var newMessageDialog: AlertDialog? = null
    var bradabexDialog: BradabexDialog? = null
    var netflixReminderAlertDialog: AlertDialog? = null

    var exoPlayer: SimpleExoPlayer? = null
    private var mImgListFiles: MutableList<Tile> = ArrayList()

    var videoTrackSelectionFactory: TrackSelection.Factory? = null
    var trackSelector: DefaultTrackSelector? = null
    var bandwidthMeter: BandwidthMeter? = null
    private var accessibilityDialog: AlertDialog? = null
    private var app: TViiiiApplication? = null
    private var alertDialogLB: AlertDialog? = null
    var handler: Handler? = null
    var multipler = 0
    private var isUp = true
    private var popupParental: BradabexParentalControlPopupView? = null

    var history: MutableList<Int> = ArrayList()
    private var savedPosition = 0

    private var displayWeather: Boolean = false
    private var displayTime: Boolean = false
    private var displayNews: Boolean = false
    private var displayWelcome: Boolean = false

    private var screenLocations: List<Location> = ArrayList()


    private val linearSnapHelper = LinearSnapHelper()

    private val weatherUIUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadWeatherInfo()
        }
    }

    // An open new-messages dialog is replaced; in every other case a new dialog is opened.
    private val showDialogReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (bradabexDialog != null && bradabexDialog?.isShowing!! &&
                        bradabexDialog?.scenario_id!! == BradabexDialog.SCENARIO.NEW_MESSAGES) {
                bradabexDialog?.dismiss()
                bradabexDialog = BradabexDialog(
                        context,
                        intent
                )

                // A transparent window background removes the default dialog frame around the
                // dialog's own layout.
                bradabexDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                bradabexDialog?.show()

            } else {
                bradabexDialog = BradabexDialog(
                        context,
                        intent
                )

                bradabexDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                bradabexDialog?.show()

            }
        }
    }

    private val broadcastReceiverNetflix = object : NetflixReminderReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("ReceiverNetflix","onreceive")
            try {
                // Any earlier reminder is closed before a new one is built, so repeated broadcasts
                // never stack dialogs; this runs even when context is null.
                netflixReminderAlertDialog?.dismiss()

                if (context!=null){
                    netflixReminderAlertDialog = AlertDialog.Builder(
                        context,
                        R.style.AlertDialogCustom1
                    )
                        .setMessage(
                            (DataManager.netflixReminder.value as? NetflixReminderModel?)?.netflixMessage?.signoutReminder?.language?.getLocalizedText(
                                context
                            )
                        )
                        .setTitle((DataManager.netflixReminder.value as? NetflixReminderModel?)?.netflixMessage?.signoutReminder?.title)
                        .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                        .create()

                    netflixReminderAlertDialog?.show()
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            // The parent receiver's handling runs after the dialog, whether or not the dialog was
            // shown.
            super.onReceive(context, intent)
        }
    }

    private val newMessageReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.w("hsbdc","newMessageReceiver")
            // No dialog is shown while MessagesTileFragment is the most recently added child
            // fragment.
            if (childFragmentManager.fragments.lastOrNull() !is MessagesTileFragment) {
                var notReadMessages = 0
                GuestUtils.getGuestsInformation(context)?.forEach {
                    val messages: List<MessageObject>? = TViiiiApplication.INSTANCE().dataLayer?.getAllPrivateMessages(it.guestReservationId)

                    if(!messages.isNullOrEmpty()) {
                        messages.forEach {
                            // Status is stored as an enum ordinal, so reordering
                            // MessageObject.Status constants changes which messages count as
                            // unread.
                            if(it.status == MessageObject.Status.NOT_READ.ordinal) {
                                notReadMessages++
                            }
                        }
                        viewModel.setMessages(messages)
                    }
                }
                // Only one new-messages dialog is kept; a showing one is closed before its
                // replacement.
                if (newMessageDialog?.isShowing == true) {
                    newMessageDialog?.dismiss()
                }

                // The count sums unread messages over every guest; it is zero when there are no
                // guests or nothing is unread, and the dialog is still shown.
                newMessageDialog = createNewMessageDialog(notReadMessages)
                newMessageDialog?.show()
            }
        }
    }
    private var bigWhenScrolled: Runnable? = null

    private var listener: ((value: Int) -> Unit)? = null
    private var backgroungChanger: Runnable? = null

}
