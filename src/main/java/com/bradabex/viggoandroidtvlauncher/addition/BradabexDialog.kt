/*
 * A modal alert dialog for a TV launcher whose texts, icon, button layout and behaviour all come
 * from the extras of the Intent given to the constructor. During onCreate, prepareUI reads those
 * extras into fields, including the scenario, tile id and movie. The key listener and hover
 * listener then move a highlight between the two buttons for remote-control and pointer users.
 * When a button is clicked, onClick branches on the scenario. It may charge for a purchase, play a
 * movie, activate a tile, open the messages screen or clear data, and it then always dismisses the
 * dialog.
 */
package com.bradabex.viggoandroidtvlauncher.addition

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.activity.BradabexMessagesActivity
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.network.HttpMethod
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Movie
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.service.MovieCharger
import com.bradabex.viggoandroidtvlauncher.service.PurchaseService
import com.bradabex.viggoandroidtvlauncher.utilities.DataCleanUtils
import com.bradabex.viggoandroidtvlauncher.utilities.DateUtils
import com.bradabex.viggoandroidtvlauncher.utilities.MovieUtilities
import com.bradabex.viggoandroidtvlauncher.utilities.SystemSettings
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexTextView

import java.util.ArrayList
import java.util.Date

/**
 * The intent is kept for the dialog's whole life because prepareUI reads it during onCreate, not
 * in the constructor.
 */
class BradabexDialog(context: Context, private val intent: Intent) : Dialog(context), View.OnClickListener {

    /**
     * Public, but prepareUI overwrites it from the extras whenever the extras are non-empty, so a
     * value set by a caller before show() survives only when no extras are present. A missing key
     * yields null.
     */
    var scenario_id: SCENARIO? = null
    private var movie: Movie? = null
    private var movieTitle: String? = null
    /**
     * Read from the extras (0 when absent) but not used by any branch shown here.
     */
    private var errorCode: Int = 0
    private var btnAlertPositive: Button? = null
    private var btnAlertNegative: LinearLayout? = null
    private var tvAlertTitle: TextView? = null
    private var tvAlertContent: TextView? = null
    /**
     * These two flags select one of three button layouts in prepareUI and limit which DPAD moves
     * the key listener allows. Both default to false, which gives the two-button layout.
     */
    private var isOnlyNegativeButtonNeeded: Boolean = false
    private var isOnlyPositiveButtonNeeded: Boolean = false

    private var llAlertContentBlock: LinearLayout? = null
    private var ivIcon: ImageView? = null
    private var exitImage: ImageView? = null

    /**
     * Defaults to 0 when the extra is missing. Its absolute value is sent as the id in purchase
     * requests.
     */
    private var tile_id: Int = 0

    private var app: TViiiiApplication? = null

    private var dl: DataLayer? = null

    /**
     * Paired by position with hoverViews: the background at index i belongs to the view at index
     * i, so both lists must be added to and removed from together.
     */
    private var hoverBackgrounds: MutableList<Drawable>? = null

    private var hoverViews: MutableList<View>? = null

    /**
     * Captured only in the two-button layout. It is handed to setUnSelectedButton when focus moves
     * right, so the border helper can put the negative button's original look back.
     */
    private var oldBackgroundNegative: Drawable? = null
    private var oldBackground: Drawable? = null
    internal var tvCloseButtonText: BradabexTextView? = null



    /**
     * Handles hover for pointer input. The two known buttons get a fixed highlighted or plain
     * look, while any other view is given a border and later has its saved background restored.
     * The listener returns false, so the hover event is never consumed and normal hover handling
     * still runs.
     */
    internal var hoverListener = View.OnHoverListener { view, motionEvent ->
        when (motionEvent.action) {
            MotionEvent.ACTION_HOVER_ENTER -> {
                // Dereferences the list, so this listener must only fire after onCreate has
                // created hoverBackgrounds.
                Log.i("TileSelector", "onHover enter" + hoverBackgrounds!!.size.toString())
                when (view.id) {
                    R.id.btnAlertNegative -> {
                        view.setBackgroundResource(R.drawable.pop_up_button_background)
                        exitImage?.setImageResource(R.drawable.icon_quit_on)
                        tvCloseButtonText?.setTextColor(Color.WHITE)
                    }
                    R.id.btnAlertPositive -> {
                        view.setBackgroundResource(R.drawable.pop_up_button_background)
                        btnAlertPositive?.setTextColor(Color.WHITE)

                    }
                    else -> {
                        // Remember the original background so it can be restored on hover exit
                        hoverBackgrounds?.add(view.background)
                        hoverViews?.add(view)
                        ViewUtils.setBackgroundDrawable(view, BradabexBorder(TViiiiApplication.borderCornerRadius, TViiiiApplication.borderStrokeWidth, TViiiiApplication.borderStrokeColor).drawable)
                    }
                }
            }
            MotionEvent.ACTION_HOVER_EXIT -> {
                Log.i("TileSelector", "onHover exit" + hoverBackgrounds!!.size.toString())
                when (view.id) {
                    R.id.btnAlertNegative -> {
                        view.background = null
                        exitImage?.setImageResource(R.drawable.icon_quit_off)
                        tvCloseButtonText?.setTextColor(ContextCompat.getColor(context, R.color.popup_parental_control_button_background_color))

                    }
                    R.id.btnAlertPositive -> {
                        view.background = null
                        btnAlertPositive?.setTextColor(ContextCompat.getColor(context, R.color.popup_parental_control_button_background_color))
                    }
                    else -> {
                        // Looks up the saved background by the view's position in hoverViews, so
                        // the enter branch must have run for this view first.
                        ViewUtils.setBackgroundDrawable(view, hoverBackgrounds!![hoverViews!!.indexOf(view)])
                        if (hoverBackgrounds != null) {
                            hoverBackgrounds!!.remove(hoverBackgrounds!![hoverViews!!.indexOf(view)])
                        }
                        hoverViews?.remove(view)
                    }
                }
            }
        }
        false
    }

    /**
     * The views are looked up before prepareUI runs because prepareUI writes into them.
     * sendAnalytics must come after prepareUI, since scenario_id is only filled from the extras
     * there.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_alert_box)
        hoverBackgrounds = ArrayList()
        hoverViews = ArrayList()
        app = context.applicationContext as TViiiiApplication
        tvCloseButtonText = findViewById<View>(R.id.tvCloseButtonText) as BradabexTextView
        tvAlertTitle = findViewById<View>(R.id.tvAlertTitle) as TextView
        tvAlertContent = findViewById<View>(R.id.tvAlertContent) as TextView
        btnAlertPositive = findViewById<View>(R.id.btnAlertPositive) as Button
        btnAlertPositive?.setOnClickListener(this)
        btnAlertNegative = findViewById<View>(R.id.btnAlertNegative) as LinearLayout
        btnAlertNegative?.setOnClickListener(this)

        dl = app?.dataLayer

        llAlertContentBlock = findViewById<View>(R.id.llAlertContentBlock) as LinearLayout

        ivIcon = findViewById<View>(R.id.ivIcon) as ImageView

        exitImage = findViewById<View>(R.id.image_view_exit) as ImageView
        prepareUI()
        sendAnalytics()

        when (scenario_id) {
            BradabexDialog.SCENARIO.NEW_MESSAGES, null -> {
            }
            else -> {
            }
        }
        // super.onCreate runs after the layout and fields are set up. Dialog's own creation hook
        // therefore sees a fully prepared view.
        super.onCreate(savedInstanceState)
        // Gives remote-control navigation between the buttons. The listener returns false, so the
        // dialog still applies default key handling such as Back.
        setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            when (keyCode) {
                // Clicks whichever button is currently marked selected. If neither has been
                // selected by a DPAD move yet, the key does nothing here.
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    if (btnAlertPositive!!.isSelected) {
                        btnAlertPositive?.performClick()
                    } else if (btnAlertNegative!!.isSelected) {
                        btnAlertNegative?.performClick()
                    }
                }
                // RIGHT moves the highlight to the positive button unless it is hidden
                // (negative-only layout). The negative button is reset to its plain look and its
                // stored original background.
                KeyEvent.KEYCODE_DPAD_RIGHT ->  {if (!isOnlyNegativeButtonNeeded) {
                    btnAlertPositive?.setBackgroundResource(R.drawable.pop_up_button_background)
                    btnAlertPositive?.setTextColor(Color.WHITE)
                    btnAlertPositive?.isSelected = true
                    setSelectedButton(btnAlertPositive)
                    btnAlertNegative?.background = null
                    exitImage?.setImageResource(R.drawable.icon_quit_off)
                    tvCloseButtonText?.setTextColor(ContextCompat.getColor(context, R.color.popup_parental_control_button_background_color))
                    btnAlertNegative?.isSelected = false
                    setUnSelectedButton(btnAlertNegative, oldBackgroundNegative)

                }}
                // LEFT only moves the highlight when both buttons are visible. In either
                // single-button layout the one visible button keeps the focus.
                KeyEvent.KEYCODE_DPAD_LEFT -> {if (!isOnlyNegativeButtonNeeded && !isOnlyPositiveButtonNeeded) {

                    btnAlertPositive?.background = null
                    exitImage?.setImageResource(R.drawable.icon_quit_on)
                    tvCloseButtonText?.setTextColor(Color.WHITE)
                    btnAlertPositive?.setTextColor(ContextCompat.getColor(context, R.color.popup_parental_control_button_background_color))
                    btnAlertNegative?.setBackgroundResource(R.drawable.pop_up_button_background)
                    btnAlertPositive?.isSelected = false
                    btnAlertNegative?.isSelected = true

                    setSelectedButton(btnAlertNegative)


                }}
            }
            false
        }
    }
    /**
     * Applies the focus border through the shared border handler. The arguments are passed through
     * unchanged.
     */
    private fun setSelectedButton(but: View?) {
        BradabexTileBorderHandler.getInstanse().setBorder(but, 1, 3, 0xFF00FFFF.toInt())


    }
    /**
     * Removes the border and hands over the drawable to restore. That drawable is null unless
     * prepareUI stored one for the two-button layout.
     */
    private fun setUnSelectedButton(but: View?, d: Drawable?) {
        BradabexTileBorderHandler.getInstanse().removeBorder(but, d)


    }


    /**
     * Fills the dialog from the intent extras. With null or empty extras nothing here runs: the
     * layout's default texts stay, scenario_id and the other fields keep their current values, and
     * cancelability keeps the Dialog default.
     */
    private fun prepareUI() {
        val extras = intent.extras
        if (null != extras && !extras.isEmpty) {
            val alertTitle = extras.getString(INTENT_EXTRA_KEY_ALERT_TITLE)
            tvAlertTitle?.text = alertTitle
            val alertContent = extras.getString(INTENT_EXTRA_KEY_ALERT_CONTENT)
            tvAlertContent?.text = alertContent
            // Cancelable is forced to true first, so it becomes false only when the caller
            // explicitly passes false under the cancellable key.
            setCancelable(true)
            if (extras.containsKey(INTENT_EXTRA_KEY_IS_CANCELLABLE)) {
                setCancelable(extras.getBoolean(INTENT_EXTRA_KEY_IS_CANCELLABLE))
            }

            // The icon view stays in its layout state unless an icon resource id is supplied.
            if (extras.containsKey(INTENT_EXTRA_KEY_ALERT_ICON)) {
                ivIcon?.setBackgroundResource(extras.getInt(INTENT_EXTRA_KEY_ALERT_ICON))
                ivIcon?.visibility = View.VISIBLE
            }

            // Hover listeners need API 17 or later. The negative button gets one in every layout,
            // the positive button only where it is visible.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                btnAlertNegative?.setOnHoverListener(hoverListener)
            }

            // Missing keys read as false. If a caller sets both flags, the negative-only branch
            // wins because it is tested first.
            isOnlyNegativeButtonNeeded = extras.getBoolean(INTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED)
            isOnlyPositiveButtonNeeded = extras.getBoolean(INTENT_EXTRA_KEY_IS_ONLY_POSITIVE_BUTTONS_NEEDED)
            // Negative-only layout: the positive button is removed from layout entirely (GONE),
            // and the exit button gets a right margin of 25 pixels, since setMargins takes pixels.
            if (isOnlyNegativeButtonNeeded) {
                btnAlertPositive?.visibility = View.GONE
                oldBackground = btnAlertPositive?.background

                val params = btnAlertNegative?.layoutParams as LinearLayout.LayoutParams?
                params?.setMargins(0, 0, 25, 0)
                btnAlertNegative?.layoutParams = params
                val alertNegativeButtonTitle = extras.getString(INTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE)
                this.tvCloseButtonText?.setText(R.string.exit)

            }
             else if (isOnlyPositiveButtonNeeded) {
                val alertPositiveButtonTitle = extras.getString(INTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE)
                btnAlertPositive?.text = alertPositiveButtonTitle
                oldBackground = btnAlertPositive?.background
                btnAlertNegative?.visibility = View.GONE

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    btnAlertPositive?.setOnHoverListener(hoverListener)
                }
            } else {
                val alertPositiveButtonTitle = extras.getString(INTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE)
                btnAlertPositive?.text = alertPositiveButtonTitle
                oldBackground = btnAlertPositive?.background
                val alertNegativeButtonTitle = extras.getString(INTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE)
                this.tvCloseButtonText?.setText(R.string.exit)
                oldBackgroundNegative = btnAlertNegative?.background

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    btnAlertPositive?.setOnHoverListener(hoverListener)
                }
            }
            // The scenario and movie come back as Serializable, and the nullable cast gives null
            // when a key is absent.
            scenario_id = extras.getSerializable(INTENT_EXTRA_KEY_SCENARIO_ID) as SCENARIO?
            tile_id = extras.getInt(INTENT_EXTRA_KEY_TILE_ID)
            movie = extras.getSerializable(INTENT_EXTRA_KEY_VOD_MOVIE) as Movie?
            movieTitle = extras.getString(INTENT_EXTRA_KEY_MOVIE_TITLE)
            errorCode = extras.getInt(INTENT_EXTRA_KEY_ERROR_CODE)
        }
    }

    /**
     * Every scenario branch is currently empty, so calling this has no effect beyond the when
     * evaluation.
     */
    private fun sendAnalytics() {
        when (scenario_id) {
            BradabexDialog.SCENARIO.PURCHASE_COMPLETED -> {
            }
            BradabexDialog.SCENARIO.PURCHASE_CONFIRMATION -> {
            }
            BradabexDialog.SCENARIO.PURCHASE_FAILED -> {
            }
            BradabexDialog.SCENARIO.CHECK_IN_REQUIRED -> {
            }
            BradabexDialog.SCENARIO.ALERT -> {
            }
            BradabexDialog.SCENARIO.NEW_MESSAGES -> {
            }
            else -> {
            }
        }

    }

    /**
     * Every path through this method, including clicks on unknown views, ends in dismiss(). A
     * scenario with no action therefore just closes the dialog.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnAlertPositive -> when (scenario_id) {
                // With a movie, the stored charge for that movie and tile is looked up. A missing
                // charge leaves the expiry null, and the movie is played only when DateUtils does
                // not report that expiry as expired.
                BradabexDialog.SCENARIO.PURCHASE_COMPLETED -> if (movie != null) {
                    val dataLayer = dl
                    val vodCharge = dataLayer?.getVODCharge(MovieUtilities.getMovieId(movie?.getImdbId(), tile_id))
                    var expDate: Date?
                    if (vodCharge != null) {
                        expDate = vodCharge.duration
                    } else {
                        expDate = null
                    }
                    if (!DateUtils.isExpired(expDate)) {
                        MovieUtilities.processMovie(context, movie!!)
                    }
                } else {
                    // Without a movie, the tile at tile_id in the current config is activated on
                    // the owner activity. The tile is null when the config or its tiles are
                    // missing.
                    val curConfig = DataManager.config.value
                    var tile: Tile? = null
                    if (curConfig != null && curConfig.tiles != null) {
                        tile = curConfig.tiles!![tile_id]
                    }
                    if (tile != null && tile.getAction() != null && tile.getAction()!!.actionType == Action.ActionType.DISPLAY_SCREEN) {

                    } else {

                    }
                    app?.tileActivator?.activateTile(ownerActivity, tile)
                }

                // The confirmation starts an asynchronous charge request on the thread pool. For
                // example, tile_id -42 gives the suffix "&id=42", because Math.abs drops the sign.
                BradabexDialog.SCENARIO.PURCHASE_CONFIRMATION -> if (movie != null) {
                    MovieCharger(context, movieTitle, movie, tile_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            SystemSettings.buildRestApiUrl(context, HttpMethod.GET, "charge") +
                                    "&id=" + Math.abs(tile_id))
                } else {
                    val curConfig = DataManager.config.value
                    var tile: Tile? = null
                    if (curConfig != null && curConfig.tiles != null) {
                        tile = curConfig.tiles!![tile_id]
                    }
                    // Tiles whose action displays a screen are charged as a category and all
                    // others as an item. For example, tile_id 7 with a DISPLAY_SCREEN action gives
                    // the suffix "&id=7&item_type=category".
                    var url = "&item_type=item"
                    if (tile != null && tile.getAction() != null && tile.getAction()!!.actionType == Action.ActionType.DISPLAY_SCREEN) {
                        url = "&item_type=category"
                    }
                    PurchaseService(context, app!!.dataLayer, tile_id, movieTitle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SystemSettings.buildRestApiUrl(context, HttpMethod.GET, "charge") +
                            "&id=" + Math.abs(tile_id) + url)
                }

                // Marks the new-message popup as handled, turns off future new-message
                // notification and opens the messages screen. The negative button below only sets
                // the handled flag and leaves the preference unchanged.
                BradabexDialog.SCENARIO.NEW_MESSAGES -> {
                    TViiiiApplication.didNewMEssagePopUpAndHandled = true
                    Preferences.setNeedToNotificateAboutNewMessages(context, false)
                    val i = Intent(context, BradabexMessagesActivity::class.java)
                    context.startActivity(i)
                }

                // Sends two broadcasts to clear system data and messages, then resets the web
                // browser's user data in this process.
                BradabexDialog.SCENARIO.WIPE_PERSONAL_DATA -> {
                    context.sendBroadcast(Intent(Settings.INTENT_SYSTEM_CLEANER_CLEAR).addFlags(0x00000020))
                    context.sendBroadcast(Intent(Settings.INTENT_CLEAR_MESSAGES))
                    DataCleanUtils.resetWebBrowserUserData(context)
                }

                // Opens a fixed web page through ACTION_VIEW, so whichever app handles that intent
                // shows it.
                BradabexDialog.SCENARIO.NO_INTERNET_ACCESS -> {
                    val i = Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.tvportal.example/"))
                    context.startActivity(i)
                }

                // Pending and failed purchases have no positive action; the click only dismisses.
                BradabexDialog.SCENARIO.PURCHASE_PENDING, BradabexDialog.SCENARIO.PURCHASE_FAILED -> {
                }

                else -> {
                }
            }
            R.id.btnAlertNegative -> when (scenario_id) {
                BradabexDialog.SCENARIO.NEW_MESSAGES -> {
                    TViiiiApplication.didNewMEssagePopUpAndHandled = true
                }

                else -> {
                }
            }
            else -> {
            }
        }

        dismiss()


    }


    /**
     * Callers pass one of these values under the scenario_id key. In the shown onClick, ALERT,
     * CHECK_IN_REQUIRED and LOW_BATTERY have no positive-button action, so the positive button
     * only closes the dialog for them.
     */
    enum class SCENARIO {
        PURCHASE_CONFIRMATION,
        PURCHASE_PENDING,
        PURCHASE_COMPLETED,
        PURCHASE_FAILED,
        WIPE_PERSONAL_DATA,
        NO_INTERNET_ACCESS,
        ALERT,
        CHECK_IN_REQUIRED,
        NEW_MESSAGES,
        LOW_BATTERY
    }

    /**
     * Extra keys that callers must use when building the intent passed to this dialog. prepareUI
     * reads each value under exactly these names.
     */
    companion object {
        val INTENT_EXTRA_KEY_ALERT_ICON = "alert_icon"
        val INTENT_EXTRA_KEY_ALERT_TITLE = "alert_title"
        val INTENT_EXTRA_KEY_ALERT_CONTENT = "alert_content"
        val INTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED = "isOnlyNegativeButtonNeeded"
        val INTENT_EXTRA_KEY_IS_ONLY_POSITIVE_BUTTONS_NEEDED = "isOnlyPositiveButtonNeeded"
        val INTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE = "alert_negative_btn_title"
        val INTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE = "alert_positive_btn_title"
        val INTENT_EXTRA_KEY_SCENARIO_ID = "scenario_id"
        val INTENT_EXTRA_KEY_TILE_ID = "tile_id"
        val INTENT_EXTRA_KEY_VOD_MOVIE = "VODMovie"
        val INTENT_EXTRA_KEY_MOVIE_TITLE = "movie_title"
        val INTENT_EXTRA_KEY_ERROR_CODE = "error_code"

        /**
         * Read only when present. Without it the dialog stays cancelable, because prepareUI sets
         * cancelable to true first.
         */
        val INTENT_EXTRA_KEY_IS_CANCELLABLE = "isCancellable"
    }


}
