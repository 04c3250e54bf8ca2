/*
 * Builds a TV launcher tile that shows one guest's private message history, lets the guest type a
 * message or pick a template, and sends it. Construction works out which guest's reservation id to
 * use and then calls loadData. loadData clears and reloads the history on a background task and
 * rebuilds the template list from DataManager's message configuration. Sending stores the message
 * as NOT_SENT, shows its row, and then a background task mails or posts it and writes the result
 * back to the store and the row. While the tile is attached, a broadcast triggers a full reload,
 * and onKeyDown moves D-pad focus between the template rows, the message scroll area, the text
 * field and the send button.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.analytics.AnalyticsReporter
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.GuestInfo
import com.bradabex.viggoandroidtvlauncher.`object`.MessageConfiguration
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.MessageTemplate
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.`object`.UpdatebleDataType
import com.bradabex.viggoandroidtvlauncher.service.ReportIntentService
import com.bradabex.viggoandroidtvlauncher.ui.DrawableGradient
import com.bradabex.viggoandroidtvlauncher.utilities.DateUtils
import com.bradabex.viggoandroidtvlauncher.utilities.GuestUtils
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils

import com.bradabex.viggoandroidtvlauncher.mail.MailSender
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils

import java.util.ArrayList

import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class BradabexMessagesTileView : BradabexTileView {

    /**
     * DISABLE and ENABLE are the false and true flags passed to ChangeSendButtonFunctionlity.
     */
    private var DISABLE = false
    private val ENABLE = true
    /**
     * Holds incoming messages that displayMessage found NOT_READ and has already marked READ in
     * the data layer. reportAboutReadMessages sends their ids in one report and then empties the
     * list.
     */
    private val notReadMsgs = ArrayList<MessageObject>()
    private var analyticsReporter: AnalyticsReporter? = null
    private var clearMessageText: BroadcastReceiver? = null
    /**
     * Holds the template chosen by the last template-row click. Any text edit clears it in
     * onTextChanged, and so does sendEmailAsync. If it is still set when Send is pressed, it is
     * passed to SendEmailTask, whose CLOUD branch then posts the template id instead of the text.
     */
    private var msgTemplateFromTemp: MessageTemplate? = null
    /**
     * Created in initView, registered in onAttachedToWindow and unregistered in
     * onDetachedFromWindow.
     */
    private var updateMessages: UpdateMessages? = null

    /**
     * The inflated messages layout. Most lookups in initView and loadMessageTemplates go through
     * it and are skipped while it is null.
     */
    private var root: View? = null

    var isWorking = false
    internal var mConfig: MessageConfiguration? = null
    internal var on = false

    /**
     * Read by onKeyDown to find the currently focused view.
     */
    val activity: Activity?

    private var hoverViews: List<View>? = null
    private var hoverBackgrounds: List<Drawable>? = null
    /**
     * Updated on D-pad left whenever focus is neither on the text field nor on the send button.
     */
    private var lastFocusedItemId: Int? = null


    companion object {
        val TAG = "BradabexMessagesTileView"

        private const val borderCornerRadius = 0
        private const val borderStrokeWidth = 5
        private val borderStrokeColor = Color.argb(255, 0, 181, 236)
        private var olbBackGround: Drawable? = null
        private var currentLocation = -1
        private const val DELAY: Long = 10000 // 10 seconds.
        private val timerHandler = Handler()
        /**
         * REPORT_ID and REPORTER_STATUS go as extras on the read-messages report started by
         * reportAboutReadMessages.
         */
        private const val REPORT_ID = 7
        private const val REPORTER_STATUS = "INFO"
        /**
         * Parameter names for the CLOUD post built in SendEmailTask: MAC, then template id or
         * message text, then reservation number.
         */
        private const val HEADER_KEY_MAC = "mac"
        private const val HEADER_KEY_TEMPLATE_ID = "template-id"
        private const val HEADER_KEY_MSG_TXT = "text"
        private const val HEADER_KEY_GUEST_RESERVATION_ID = "reservation-number"
    }

    /**
     * Reloads history and templates through loadData each time the INTENT_UI_START_MESSAGES_ANIM
     * broadcast arrives while the tile is attached.
     */
    private inner class UpdateMessages : BroadcastReceiver() {
        private val TAG = UpdateMessages::class.java.simpleName

        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "onReceive")
            Log.d("MYLOG", "658")
            loadData()
        }
    }

    /**
     * Stays null when GuestUtils returns no guest information, and also while the guest-selection
     * dialog is open. Readers and the insert call pass an empty string in its place.
     */
    private var guestReservationId: String? = null


    /**
     * Saves the activity for focus handling, then resolves the guest, which either loads the data
     * at once or opens a dialog that loads it on OK. The clearMessageText receiver empties the
     * text field whenever it receives an intent.
     */
    constructor(context: Context, tile: Tile, size: Point, location: Point,activity: Activity) : super(context, tile, size, location) {
        this.activity = activity
        Log.d("MYLOG", "Init")
        initGuestReservationIdAndLoadData()
        clearMessageText = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(TAG, "ClearMessageText onReceive")
                val tv = findViewById<EditText>(R.id.etMessageText)

                tv?.setText("")

            }
        }
    }

    /**
     * Registration here and unregistration in onDetachedFromWindow must stay paired, because
     * Context.unregisterReceiver throws for a receiver that is not registered.
     */
    override fun onAttachedToWindow() {
        context.registerReceiver(updateMessages, IntentFilter(Settings.INTENT_UI_START_MESSAGES_ANIM))
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        context.unregisterReceiver(updateMessages)
        super.onDetachedFromWindow()
    }

    override fun loadView() {
        // definition is needed
    }

    /**
     * Inflates the layout and, when a Config exists, lays out and styles three columns: the title,
     * the message wrapper and the templates. The wrapper is 1550·scale minus two tile widths wide,
     * and the templates column is two tile widths. For example, with scale 1 and tileWidth 200 the
     * wrapper is 1150×800 and the templates column 400×800. Afterwards the tile itself is resized
     * to 1550×800·scale and placed near the bottom of the display.
     */
    override fun initView() {
        app = context.applicationContext as TViiiiApplication;

        root = View.inflate(getContext(), R.layout.layout_messages, null)

        addView(root)
        updateMessages = UpdateMessages()

        var tlTitle: LinearLayout? = null

        // With no Config, all sizing, listener and styling steps below are skipped, but the final
        // sizing and positioning after this block still run.
        var config: Config? = DataManager.config.value as Config?
        if (config != null) {
            val tilePadding = config.tilePadding
            if (root != null) {
                tlTitle = root!!.findViewById(R.id.llMessageScreenTitle)
            }
                val height = config.tileWidth
                val width = config.tileHeight

                // This is replaced by the width and height set after the block, so the tile's
                // final size does not depend on the tile sizes from config.
                layoutParams = RelativeLayout.LayoutParams(height, width)
                setBackgroundColor(Color.parseColor("#0096c2"))
            // Example: scale 1.5 and tileWidth 300 give a width of 2325 − 600 = 1725 and a height
            // of 1200. The margin then adds tilePadding on the right.
            var params = RelativeLayout.LayoutParams(
                    (TViiiiApplication.scale * 1550).toInt() - config.tileWidth * 2,
                    (TViiiiApplication.scale * 800).toInt())
                if (root != null) {
                    val tlTitle = root!!.findViewById(R.id.llMessageScreenTitle) as LinearLayout?
                    tlTitle?.id?.let { params.addRule(RelativeLayout.RIGHT_OF, it) }
                }
                params.setMargins(0, 0, tilePadding, 0)
                if (root != null) {
                    root!!.findViewById<RelativeLayout>(R.id.llMessagesWrapper)?.layoutParams = params
                }


                if (root != null) {
                    root!!.findViewById<EditText>(R.id.etMessageText)?.isFocusable = true
                }
                if (root != null) {
                    root!!.findViewById<EditText>(R.id.etMessageText)?.isFocusableInTouchMode = true
                }
                if (root != null) {
                    // Keeps the send button enabled only while the text is non-blank.
                    // beforeTextChanged sees the old text, but onTextChanged runs afterwards with
                    // the new text, so its decision stands. For example, deleting the last
                    // character "a": beforeTextChanged sees "a" and enables the button, then
                    // onTextChanged sees "" and disables it.
                    root!!.findViewById<EditText>(R.id.etMessageText)?.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable) {

                        }

                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                                       after: Int) {
                            val ds1 = s.toString()
                            if (ds1.trim { it <= ' ' } != "" && (after != 0 || start != 0))
                                ChangeSendButtonFunctionlity(ENABLE)
                            else
                                ChangeSendButtonFunctionlity(DISABLE)
                        }

                        override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                                   count: Int) {
                            val ds = s.toString()

                            if (ds.trim { it <= ' ' } == "")
                                ChangeSendButtonFunctionlity(DISABLE)
                            else
                                ChangeSendButtonFunctionlity(ENABLE)
                            // check if the user has edited the text contents, reset the selected
                            // message template
                            if ((before > 0 || count > 0) && msgTemplateFromTemp != null) {
                                msgTemplateFromTemp = null
                            }
                        }
                    })
                }

            if (root != null) {


                    // A touch forces focus, a visible cursor and the soft keyboard. Returning
                    // false lets the touch go on to produce the click that
                    // MessageTextClickListener handles.
                    root!!.findViewById<EditText>(R.id.etMessageText)?.setOnTouchListener(object : View.OnTouchListener {
                        @SuppressLint("ClickableViewAccessibility")
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            Log.d(TAG, "etRegKey.setOnTouchListener ")

                            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            // toggleSoftInput toggles the keyboard, so a touch while it is already
                            // shown can hide it.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

                            findViewById<EditText>(R.id.etMessageText).isSelected = true
                            findViewById<EditText>(R.id.etMessageText).isFocusable = true
                            findViewById<EditText>(R.id.etMessageText).requestFocus()
                            findViewById<EditText>(R.id.etMessageText).isFocusableInTouchMode = true
                            findViewById<EditText>(R.id.etMessageText).isCursorVisible = true
                            return false // Don't consume the click
                        }
                    })

            }


                if (root != null) {


                    root!!.findViewById<EditText>(R.id.etMessageText)?.setOnClickListener(MessageTextClickListener(this))


                }
                if (root != null) {
                    root!!.findViewById<Button>(R.id.btnSendMessage)?.setOnClickListener(object : View.OnClickListener {

                        // The message is first stored and shown, and sending starts before the
                        // field is cleared. The template is read here, before setText("") would
                        // clear it through onTextChanged. Whitespace-only text passes isNotEmpty,
                        // but the watcher keeps the button disabled for blank text.
                        override fun onClick(v: View) {

                            val messageText = findViewById<EditText>(R.id.etMessageText).text.toString()

                            if (messageText.isNotEmpty()) {
                                val messageObject = createMessageObject(messageText, MessageObject.Type.OUTGOING.ordinal)

                                sendEmailAsync(messageObject, msgTemplateFromTemp)

                                findViewById<EditText>(R.id.etMessageText).setText("")


                                ChangeSendButtonFunctionlity(DISABLE)

                            }
                        }
                    })
                }
                // The button starts disabled until non-blank text is typed.
                ChangeSendButtonFunctionlity(DISABLE)
                if (root != null) {
                    root!!.findViewById<Button>(R.id.btnSendMessage)?.isFocusable = true
                }
                if (root != null) {
                    root!!.findViewById<Button>(R.id.btnSendMessage)?.isFocusableInTouchMode = true

                }

                // Places the templates column, two tile widths wide, to the right of the message
                // wrapper.
                params = RelativeLayout.LayoutParams(config.tileWidth * 2,
                        (TViiiiApplication.scale * 800).toInt())
                if (root != null) {
                    val llMessageText = root!!.findViewById<RelativeLayout>(R.id.llMessagesWrapper)
                    llMessageText?.id?.let { params.addRule(RelativeLayout.RIGHT_OF, it) }
                }
                if (root != null) {
                    val llTemplates = root!!.findViewById<LinearLayout>(R.id.llMessagesTemplatesWrapper)
                    llTemplates?.setPadding(0, 0, 0, 0)
                }
                if (root != null) {
                    val llTemplates = root!!.findViewById<LinearLayout>(R.id.llMessagesTemplatesWrapper)
                    llTemplates?.layoutParams = params
                }
                // Gives the templates column a grey horizontal gradient. The run block further
                // down replaces it with the OpenDefaultTileStyle gradient.
                run {
                    val llTemplatesWrapper = findViewById<LinearLayout>(R.id.llMessagesTemplatesWrapper)
                    ViewUtils.setBackgroundDrawable(llTemplatesWrapper,
                            DrawableGradient(GradientDrawable.Orientation.LEFT_RIGHT,
                                    intArrayOf(Color.parseColor("#A8A8A8"), Color.parseColor("#808080")), 255, 0))
                }
                // Both styles must exist, because the !! uses below throw otherwise. The default
                // style colours the title and the open-tile style colours the message and template
                // areas.
                val styleDefaultTile = app.getStyleByName("NavTileDefaultStyle")
                val styleTitleTile = app.getStyleByName("OpenDefaultTileStyle")

                run {
                    var llTlTitle: LinearLayout? = null
                    if (root != null) {
                        llTlTitle = root!!.findViewById<LinearLayout>(R.id.llMessageScreenTitle)
                    }
                    ViewUtils.setBackgroundDrawable(llTlTitle,
                            DrawableGradient(GradientDrawable.Orientation.TOP_BOTTOM,
                                    intArrayOf(Color.parseColor(
                                            ViewUtils.checkColor(styleDefaultTile!!.startBackgroundColor)),
                                            Color.parseColor(
                                                    ViewUtils.checkColor(styleDefaultTile!!.endBackgroudColor))),
                                    styleDefaultTile!!.opacity, 0))
                }
                run {
                    var llMessagesWrapper: RelativeLayout? = null
                    if (root != null) {
                        llMessagesWrapper = root!!.findViewById<RelativeLayout>(R.id.llMessagesWrapper)
                    }
                    ViewUtils.setBackgroundDrawable(llMessagesWrapper,
                            DrawableGradient(GradientDrawable.Orientation.TOP_BOTTOM,
                                    intArrayOf(Color.parseColor(
                                            ViewUtils.checkColor(styleTitleTile!!.startBackgroundColor)),
                                            Color.parseColor(
                                                    ViewUtils.checkColor(styleTitleTile!!.endBackgroudColor))),
                                    styleTitleTile!!.opacity, 0))
                }
                run {
                    var llMessagesTemplatesWrapper: LinearLayout? = null
                    if (root != null) {
                        llMessagesTemplatesWrapper = root!!.findViewById<LinearLayout>(R.id.llMessagesTemplatesWrapper)
                    }
                    ViewUtils.setBackgroundDrawable(llMessagesTemplatesWrapper,
                            DrawableGradient(GradientDrawable.Orientation.TOP_BOTTOM,
                                    intArrayOf(Color.parseColor(
                                            ViewUtils.checkColor(styleTitleTile!!.startBackgroundColor)),
                                            Color.parseColor(
                                                    ViewUtils.checkColor(styleTitleTile!!.endBackgroudColor))),
                                    styleTitleTile!!.opacity, 0))
                }
            }

        // The display height is needed to anchor the tile near the bottom of the screen.
        val display = android.graphics.Point()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getSize(display)

        // Example: scale 1 and a 1080-pixel display give a 1550×800 tile at x 250 and y 1080 −
        // (800 + 64) = 216.
        layoutParams.width = (1550 * TViiiiApplication.scale).toInt()
        layoutParams.height = (800 * TViiiiApplication.scale).toInt()
        gravity = Gravity.NO_GRAVITY

        var llMessageScreenTitle: LinearLayout = findViewById<LinearLayout>(R.id.llMessageScreenTitle)
        // Hides the title column, the header and the footer, so only the message and template
        // areas show.
        llMessageScreenTitle.visibility = View.GONE
        x = (250 * TViiiiApplication.scale).toFloat()
        y = display.y - ((800 * TViiiiApplication.scale).toInt().toFloat() + (64 * TViiiiApplication.scale).toFloat())
        setPadding(0, 0, 0, 0)
        var header: View = findViewById<View>(R.id.Header)
        header.visibility = View.GONE
        var footer: View = findViewById<View>(R.id.Footer)
        footer.visibility = View.GONE
    }

    /**
     * Clears the rows on the calling thread, then reads the history in the background. Rows are
     * added back on the UI thread by LoadMessagesTask.
     */
    private fun loadMessages() {
        Log.d(TAG, "loadMessages onPreExecute()")

        if (findViewById<LinearLayout>(R.id.llMessages) != null) {
            findViewById<LinearLayout>(R.id.llMessages)?.removeAllViews()
        }

        doAsync(task = LoadMessagesTask(this))

    }

    /**
     * Shows the keyboard only if the text field actually took focus.
     */
    private class MessageTextClickListener(private val tileView: BradabexMessagesTileView) : View.OnClickListener {

        override fun onClick(view: View) {
            if (tileView.findViewById<EditText>(R.id.etMessageText)?.requestFocus() == true) {
                tileView.showSoftKeyboard(view)
            }
        }
    }


    /**
     * Reads the guest's history from the data layer off the main thread, then shows every message,
     * scrolls to the newest and reports the ones that were unread.
     */
    private class LoadMessagesTask(private val tileView: BradabexMessagesTileView) :
            (AnkoAsyncContext<BradabexMessagesTileView>) -> Unit {
        override fun invoke(receiver: AnkoAsyncContext<BradabexMessagesTileView>) {
            Log.d(TAG, "loadMessages doInBackground()")
            val messages = tileView.app.dataLayer?.getAllPrivateMessages(tileView.guestReservationId ?: "")
            receiver.uiThread {
                messages?.forEach { tileView.displayMessage(it) }
                tileView.scrollDown()
                tileView.reportAboutReadMessages()
            }
        }
    }

    /**
     * Sends one message as the message configuration says: DIRECT mails it over SMTP to the
     * template's (or the general) recipients, CLOUD posts it (template id or text, the box's MAC
     * and the guest's reservation number) to the messages URL, where only HTTP 200 counts. The
     * outcome is stored on the message and shown on its row.
     */
    private class SendEmailTask(
            private val tileView: BradabexMessagesTileView,
            private val msgTemplate: MessageTemplate?,
            private val msgObject: MessageObject,
            private val pbSendMessage: ProgressBar,
            private val tvMessageStatus: BradabexTextView
    ) : (AnkoAsyncContext<BradabexMessagesTileView>) -> Unit {
        override fun invoke(receiver: AnkoAsyncContext<BradabexMessagesTileView>) {
            Log.d(TAG, "sendEmailAsync doInBackground()")
            val context = tileView.context
            val config = DataManager.messageConfiguration.value as MessageConfiguration?
            val sent = try {
                when (config?.communicationType) {
                    MessageConfiguration.CommunicationType.DIRECT -> config.smtpSettings?.let {
                        val subject = BradabexParamUtils.prepareBradabexText(context, msgTemplate?.hotelSubject ?: config.generalSubject)
                        val text = BradabexParamUtils.prepareBradabexText(context, msgObject.msgText)
                        MailSender.sendMail(context.applicationContext, it.username, it.password, it.mailHost, it.port, it.isSmtpAuthOn,
                                msgTemplate?.sendTo ?: config.generalSendTo, msgTemplate?.sendCc ?: config.generalCc, subject, text)
                    } ?: false
                    MessageConfiguration.CommunicationType.CLOUD -> {
                        val pairs: MutableList<NameValuePair?> = ArrayList()
                        if (msgTemplate != null) {
                            pairs.add(BasicNameValuePair(HEADER_KEY_TEMPLATE_ID, msgTemplate.id.toString()))
                        } else {
                            pairs.add(BasicNameValuePair(HEADER_KEY_MSG_TXT, msgObject.msgText))
                        }
                        pairs.add(BasicNameValuePair(HEADER_KEY_MAC, Preferences.getKeyWifiMac(context)))
                        if (!tileView.guestReservationId.isNullOrEmpty()) {
                            pairs.add(BasicNameValuePair(HEADER_KEY_GUEST_RESERVATION_ID, tileView.guestReservationId))
                        }
                        val postUrl = UpdatebleDataType.MESSAGES.getPostDataUrl(context.applicationContext)
                        WebClient.postForResult(context.applicationContext, postUrl, pairs)[0].toInt() == 200
                    }
                    else -> false
                }
            } catch (e: Exception) {
                Log.e(TAG, "Can't send the message", e)
                false
            }
            val status = if (sent) MessageObject.Status.SENT.ordinal else MessageObject.Status.NOT_SENT.ordinal
            msgObject.status = status
            tileView.app.dataLayer?.updatePrivateMessage(msgObject.id, status)
            receiver.uiThread {
                pbSendMessage.visibility = View.GONE
                tvMessageStatus.text = context.getString(if (sent) R.string.title_messages_sent else R.string.title_messages_not_sent)
                tvMessageStatus.visibility = View.VISIBLE
            }
        }
    }

    /**
     * showSoftInput is called only once the view holds focus.
     */
    fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, 0)
        }
    }

    /**
     * Rebuilds the template list from the current message configuration. With no configuration,
     * the send box and templates are hidden and nothing else is built. A null or empty template
     * list hides the templates column. The list and views are cleared first, so repeated calls do
     * not duplicate rows. Each template becomes a focusable row followed by a 20-pixel divider.
     * The rows are then linked in a vertical focus ring, and the first one gets focus.
     */
    private fun loadMessageTemplates() {
        if (root != null) {
            val llMessageTemplates = root!!.findViewById<LinearLayout>(R.id.llMessageTemplates)
            llMessageTemplates?.removeAllViews()
        }
        list.clear()
        mConfig = DataManager.messageConfiguration.value as MessageConfiguration?
        if (mConfig == null) {
            Log.e(TAG, "No message_configuration data.")

            hideSendOptions()
            hideQuickTalk()

            return
        } else {
            showSendOptions()
            showQuickTalk()
        }
        // A null list also returns below, while an empty list goes on through a loop with no rows
        // and leaves list empty.
        if (mConfig!!.templates == null || mConfig!!.templates.size <= 0) {
            hideQuickTalk()
        }
        val templates = mConfig!!.templates
        if (templates == null) {
            Log.d(TAG, "No message templates found.")
            return
        }
        if (mConfig!!.tileTitle != null) {
            if (root != null) {
                val tvMessageTemplatesTitle = root!!.findViewById(R.id.tvMessageTemplatesTitle) as BradabexTextView?
                tvMessageTemplatesTitle?.text = mConfig!!.tileTitle.getLocalizedText(context)
            }
        }
        // The subject and content are localized using each row's context.
        for (messageTemplate in templates) {
            Log.d("MyMsglog", "messageTemplate = " + messageTemplate.getGuestContent().getLocalizedText(context!!))
            val messageTemplateView = View.inflate(context, R.layout.view_message_template, null)
            val tvMessageTemplateGuestSubject = messageTemplateView
                    .findViewById(R.id.tvMessageTemplateGuestSubject) as BradabexTextView?
            tvMessageTemplateGuestSubject?.text = messageTemplate.getGuestSubject().getLocalizedText(messageTemplateView.context)

            val tvMessageTemplateGuestContent = messageTemplateView
                    .findViewById<View>(R.id.tvMessageTemplateGuestContent) as TextView?
            tvMessageTemplateGuestContent?.text = messageTemplate.getGuestContent().getLocalizedText(
                    messageTemplateView.context)

            // The tag keeps the template on the row for anything reading it from the view.
            messageTemplateView.tag = messageTemplate
            messageTemplateView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val mt = messageTemplate
                    if (mt != null) {
                        if (root != null) {
                            if (root!!.findViewById<EditText>(R.id.etMessageText) != null) {
                                // Copies the row's displayed, localized content into the text
                                // field, which fires the text watcher.
                                root!!.findViewById<EditText>(R.id.etMessageText).setText(v.findViewById<TextView>(R.id.tvMessageTemplateGuestContent)?.text)
                            }
                        }
                        // This must stay after setText: setText reports its change, which clears
                        // msgTemplateFromTemp in onTextChanged. Assigning afterwards keeps the
                        // chosen template.
                        msgTemplateFromTemp = messageTemplate
                        // Analytics is only checked for presence, and a message is logged if it is
                        // missing.
                        if (messageTemplate.getAnalytics() == null) {
                            Log.e(TAG, "Can't send message template analytics.")
                        }
                    }
                }
            })

            messageTemplateView.setFocusable(true)
            messageTemplateView.setFocusableInTouchMode(true)
            Log.d("MYLOG",list.toString())
            list.add(messageTemplateView)


            if (root != null) {
                val llMessageTemplates = root!!.findViewById(R.id.llMessageTemplates) as LinearLayout?
                llMessageTemplates?.addView(messageTemplateView)
            }
            // Dividers are added to the layout but not to list, so focus navigation moves only
            // between template rows.
            val listDivider = View(context)
            listDivider.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 20)
            if (root != null) {
                val llMessageTemplates = root!!.findViewById(R.id.llMessageTemplates) as LinearLayout?
                llMessageTemplates?.addView(listDivider)
            }
        }

        // Wrap up/down focus navigation around the template list.
        list.forEachIndexed {
            index, element ->
            if(index>0&&index<list.size-1) {

                // Example with rows A, B, C: A goes down to B and up to C, B goes down to C and up
                // to A, and C goes down to A and up to B. With one row, the first- and last-row
                // branches both apply and its up and down point to itself. Left always targets the
                // send button and right the text field.
                list[index]?.nextFocusDownId = list[index + 1]?.id!!
                list[index]?.nextFocusUpId = list[index - 1]?.id!!
                list[index]?.nextFocusLeftId = R.id.btnSendMessage
                list[index]?.nextFocusRightId = R.id.etMessageText

            }
            if (index ==0){
                list[index]?.nextFocusDownId = list[(index + 1) % list.size]?.id!!
                list[index]?.nextFocusUpId = list.get(list.size-1)?.id!!
                list[index]?.nextFocusLeftId = R.id.btnSendMessage
                list[index]?.nextFocusRightId = R.id.etMessageText
            }
            if (index==list.size-1){
                list[index]?.nextFocusDownId = list[0]?.id!!
                list[index]?.nextFocusUpId = list[(index + list.size - 1) % list.size]?.id!!

                list[index]?.nextFocusLeftId = R.id.btnSendMessage
                list[index]?.nextFocusRightId = R.id.etMessageText
            }

        }



        // firstOrNull leaves focus unchanged when there are no templates.
        list.firstOrNull()?.requestFocus()

        Log.d("BradabexLoginActivity", "loadMessageTemplates list.size="+list.size)
    }
    /**
     * Holds the template rows in display order, without dividers. loadMessageTemplates uses it for
     * focus wiring, and onKeyDown uses its first and last rows as jump targets.
     */
    private val list = mutableListOf<View?>()
    override fun getSubViews(): Array<TextView> {
        TODO("not implemented")
    }
    override fun loadAnimGif(url: String) {
        TODO("not implemented")
    }
    /**
     * Incoming messages use the blue layout and outgoing ones the white layout. Outgoing rows show
     * a sent or not-sent label from the stored status, so a new message reads "not sent" until
     * SendEmailTask updates it. An incoming NOT_READ message is marked READ in the store as soon
     * as it is shown, queued for the read report, and announced by posting null to newMessages.
     * The row is appended to llMessages and returned.
     */
    internal fun displayMessage(messageObject: MessageObject): View? {
        val messageView: View
        if (messageObject.type == MessageObject.Type.INCOMING.ordinal) {
            messageView = View.inflate(context, R.layout.view_blue_msg_box, null)
        } else {
            messageView = View.inflate(context, R.layout.view_white_msg_box, null)
        }

        val tvMessage = messageView.findViewById(R.id.tvMessage) as TextView
        tvMessage.text = messageObject.getLocalizedMessageText(MultilangUtils.getSystemLocale(context))

        val tvTimeStamp = messageView.findViewById(R.id.tvMessageTimeStamp) as TextView
        tvTimeStamp.text = DateUtils.getStringFromDate(context, messageObject.timeStamp)

        if (messageObject.type == MessageObject.Type.OUTGOING.ordinal) {
            val tvMessageStatus = messageView.findViewById(R.id.tvMessageStatus) as BradabexTextView
            if (messageObject.status == MessageObject.Status.SENT.ordinal) {
                tvMessageStatus.text = context!!.getString(R.string.title_messages_sent)
            } else {
                tvMessageStatus.text = context!!.getString(R.string.title_messages_not_sent)
            }
            tvMessageStatus.visibility = View.VISIBLE
        } else {
            if (messageObject.status == MessageObject.Status.NOT_READ.ordinal) {
                notReadMsgs.add(messageObject)
                app.dataLayer!!.updatePrivateMessage(messageObject.id, MessageObject.Status.READ.ordinal)
                DataManager.newMessages.postValue(null)
            }
        }

        val llMessages = findViewById<LinearLayout>(R.id.llMessages)
        llMessages?.addView(messageView)
        return messageView
    }

    /**
     * The message is stored before sending starts, so its row exists even if sending fails.
     * SendEmailTask then updates the status by this id.
     */
    private fun createMessageObject(content: String, msgType: Int): MessageObject {
        val messageObject = MessageObject()
        messageObject.msgText = content
        messageObject.timeStamp = DateUtils.getDateNow()
        messageObject.type = msgType
        val dl = app.dataLayer!!
        // Without guest information the message is stored without a reservation id, as
        // LoadMessagesTask reads it. The row id is narrowed to Int below.
        val msgId = dl.insertPrivateMessage(content, 0, msgType, MessageObject.Status.NOT_SENT.ordinal, guestReservationId ?: "")
        messageObject.id = msgId.toInt()

        return messageObject
    }

    /**
     * Clears msgTemplateFromTemp, while the msgTemplate parameter keeps the value for the task. It
     * then shows the new row with its progress bar and scrolls down before the background send.
     * SendEmailTask later hides that progress bar and shows the final status on the row.
     */
    private fun sendEmailAsync(msgObject: MessageObject, msgTemplate: MessageTemplate?) {
        msgTemplateFromTemp = null

        val viewGroup = displayMessage(msgObject)
        if (viewGroup == null) {
            Log.e(TAG, "msgView is corrupted!")
            return
        }

        // The outgoing row layout must contain both views, because they are used without null
        // checks.
        val pbSendMessage = viewGroup.findViewById<ProgressBar>(R.id.pbSendMessageProgress)
        val tvMessageStatus = viewGroup.findViewById<BradabexTextView>(R.id.tvMessageStatus)

        Log.d(TAG, "sendEmailAsync onPreExecute()")
        pbSendMessage.visibility = View.VISIBLE
        scrollDown()

        doAsync(task = SendEmailTask(this@BradabexMessagesTileView, msgTemplate, msgObject, pbSendMessage, tvMessageStatus))
    }

    /**
     * No guest information means no reservation id, and data loads at once. Exactly one guest
     * means that guest's id is used, and data loads at once. Any other count opens the selection
     * dialog, and data loads only after OK.
     */
    private fun initGuestReservationIdAndLoadData() {
        val gi = GuestUtils.getGuestsInformation(context)
        if (gi == null) {
            Log.d("MYLOG", "584")
            loadData()
        } else {
            if (gi.size == 1) {
                guestReservationId = gi[0].guestReservationId
                Log.d("MYLOG", "590")
                loadData()
            } else {
                showGuestSelectAlert(gi)
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way to close it. The spinner lists the
     * GuestInfo entries by their toString text. OK stores the selected guest's reservation id and
     * calls loadData.
     */
    private fun showGuestSelectAlert(guestsInfo: Array<GuestInfo>) {
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setTitle(context!!.getString(R.string.title_messages_select_guest_name))
        builder.setMessage(context!!.getString(R.string.text_messages_select_guest_name))
        val input = Spinner(context)
        val adapter = ArrayAdapter<GuestInfo>(context, android.R.layout.simple_spinner_dropdown_item,
                guestsInfo)
        input.adapter = adapter

        builder.setView(input)

        builder.setPositiveButton(context!!.getString(R.string.ok)) { dialog, which ->
            val gi = input.selectedItem as GuestInfo
            guestReservationId = gi.guestReservationId
            Log.d("MYLOG", "613")
            loadData()
        }
        builder.show()
    }

    /**
     * GONE removes the send box from the layout so it takes no space.
     */
    private fun hideSendOptions() {
        val llMessageSendOptions = findViewById<ConstraintLayout>(R.id.llMessageSendBox)
        llMessageSendOptions.visibility = View.GONE
    }

    /**
     * INVISIBLE hides the templates but keeps their space in the layout.
     */
    private fun hideQuickTalk() {
        val llMessageQuickTalk = findViewById<LinearLayout>(R.id.llMessagesTemplatesWrapper)
        llMessageQuickTalk.visibility = View.INVISIBLE
    }

    private fun showSendOptions() {
        val llMessageSendOptions = findViewById<ConstraintLayout>(R.id.llMessageSendBox)
        llMessageSendOptions.visibility = View.VISIBLE
    }

    private fun showQuickTalk() {
        val llMessageQuickTalk = findViewById<LinearLayout>(R.id.llMessagesTemplatesWrapper)
        llMessageQuickTalk.visibility = View.VISIBLE
    }

    /**
     * Sends one report for every message collected by displayMessage, using messageId rather than
     * the row id. For example, ids 5 and 9 give "Read messages : {5}{9}". Clearing the list
     * afterwards means each message is reported once per display. When nothing was collected, no
     * service is started.
     */
    internal fun reportAboutReadMessages() {
        if (notReadMsgs.size == 0) {
            Log.d(TAG, "No messages to be reported as Read!")
            return
        }
        var extraData = "Read messages : "
        for (msg in notReadMsgs) {
            extraData += "{" + msg.messageId + "}"
        }
        val zIntent = Intent(context.applicationContext, ReportIntentService::class.java)
        zIntent.putExtra("reporter", REPORT_ID)
        zIntent.putExtra("extraData", extraData)
        zIntent.putExtra("reporterStatus", REPORTER_STATUS)
        context.applicationContext.startService(zIntent)

        notReadMsgs.clear()
    }

    /**
     * Starts the background history load, rebuilds the templates synchronously, and then empties
     * the text field. Emptying the field also clears any chosen template through the watcher.
     */
    private fun loadData() {
        loadMessages()
        loadMessageTemplates()
        if (findViewById<EditText>(R.id.etMessageText) != null) {
            findViewById<EditText>(R.id.etMessageText).setText("")
        }


    }

    override fun simulateBuyClick(view: View) {
        TODO("not implemented")
    }

    /**
     * The scroll runs 200 ms later, after the rows just added have had a layout pass, so
     * fullScroll reaches the real bottom.
     */
    internal fun scrollDown() {
        if (findViewById<ScrollView>(R.id.svMessages) != null) {
            findViewById<ScrollView>(R.id.svMessages).postDelayed({
                findViewById<ScrollView>(R.id.svMessages).fullScroll(ScrollView.FOCUS_DOWN)
            }, 200)
        }
    }

    override fun HandleBackPressed(): Boolean {
        TODO("not implemented")
    }
    /**
     * Steers D-pad focus by hand. If nothing is focused, the first template row gets focus. Up
     * from the first row wraps to the last row when the messages are at the top, and up from the
     * text field or send button goes to the message scroll view. Down goes to the first row once
     * the messages are at the bottom. Left and right follow each view's nextFocus ids. Every key
     * except the handled right and left cases then goes on to super.onKeyDown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Log.d("BradabexLoginActivity", "onKeyDown currentLocation="+currentLocation)
        Log.d("BradabexLoginActivity", "onKeyDown keyCode="+keyCode)
        Log.d("BradabexLoginActivity", "onKeyDown list.size="+list.size)
        if (activity?.currentFocus == null){

            findViewById<ScrollView>(R.id.scrollView1).scrollBy(0,0)
            list[0]?.requestFocus()

        }
        when (keyCode) {


            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {

               // Center and Enter click the focused view, for example a template row or the send
               // button, and still fall through to super.onKeyDown.
               activity?.currentFocus?.performClick()
            }
            ( KeyEvent.KEYCODE_DPAD_UP)->{

                if (  activity?.currentFocus?.id == R.id.svMessages) {

                    Log.d("focus", "svMessages")
                } else if (activity?.currentFocus?.id == list[0]?.id) {
                    // canScrollVertically(-1) is false once the message list is at its top, so the
                    // wrap to the last row happens only after the history has been scrolled fully
                    // up.
                    if(!findViewById<ScrollView>(R.id.svMessages).canScrollVertically(-1)) {
                        try {
                            findViewById<ScrollView>(R.id.scrollView1).fullScroll(ScrollView.FOCUS_DOWN)
                            list[list.size-1]?.requestFocus()
                        }catch (e : Exception){

                            e.printStackTrace()
                        }
                                            }

                }
                else if (  activity?.currentFocus?.id == R.id.etMessageText) {

                    try {

                        findViewById<ScrollView>(R.id.svMessages).requestFocus()
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                }
                else if (  activity?.currentFocus?.id == R.id.btnSendMessage) {

                    try {

                        findViewById<ScrollView>(R.id.svMessages).requestFocus()
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                }else if (  activity?.currentFocus?.id == null) {

                    Log.d("focus", "null")
                }
                Log.d("focus", "up")
               if ( activity?.currentFocus?.id == R.id.etMessageText && activity?.currentFocus?.id == R.id.btnSendMessage) {

                    Log.d("focus", "R.id.etMessageText && activity?.currentFocus?.id == R.id.btnSendMessage")
                    try {

                        findViewById<ScrollView>(R.id.svMessages).requestFocus()
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                }
            }
            ( KeyEvent.KEYCODE_DPAD_DOWN)->{
                // This applies wherever focus is. Once the messages cannot scroll further down,
                // the key moves focus to the first template row.
                if (!findViewById<ScrollView>(R.id.svMessages).canScrollVertically(1)) {
                    try {
                        findViewById<ScrollView>(R.id.scrollView1).scrollBy(0,0)
                        list[0]?.requestFocus()
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                }
            }
            (KeyEvent.KEYCODE_DPAD_RIGHT)->{
                Log.d("focus", "rightKcick")
                if (activity?.currentFocus?.nextFocusLeftId == R.id.svMessages) {

                    Log.d("focus", "svMessages")
                } else if (activity?.currentFocus?.nextFocusLeftId == R.id.llMessages) {

                    Log.d("focus", "llMessages")
                }
                else if (activity?.currentFocus?.nextFocusLeftId == R.id.etMessageText) {

                    Log.d("focus", "R.id.etMessageText")

                }
                else if (activity?.currentFocus?.nextFocusLeftId == R.id.btnSendMessage) {

                    Log.d("focus", "R.id.btnSendMessage")
                } else if (activity?.currentFocus?.nextFocusLeftId == null) {

                    Log.d("focus", "null")
                }


                // On the send button, svMessages or llMessages, focus returns to the first
                // template row and false is returned without calling super. From any other view,
                // the view named by nextFocusRightId takes focus. A target that is not found makes
                // requestFocus throw, and the exception is caught and printed.
                if ( activity?.currentFocus?.id != R.id.btnSendMessage&&  activity?.currentFocus?.id != R.id.svMessages&&  activity?.currentFocus?.id != R.id.llMessages) {

                    try {
                        activity?.currentFocus?.nextFocusRightId?.let { findViewById<View>(it).requestFocus() }
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                }else{
                    Log.d("focus","rightKcick btnSendMessage ")
                    findViewById<ScrollView>(R.id.scrollView1).scrollBy(0,0)
                    list[0]?.requestFocus()
                    return false
                }

            }
            (KeyEvent.KEYCODE_DPAD_LEFT)->{
                if (activity?.currentFocus?.nextFocusLeftId == R.id.svMessages) {

                    Log.d("focus", "svMessages")
                } else if (activity?.currentFocus?.nextFocusLeftId == R.id.llMessages) {

                    Log.d("focus", "llMessages")
                }
                else if (activity?.currentFocus?.nextFocusLeftId == R.id.etMessageText) {

                    Log.d("focus", "R.id.etMessageText")

                }
                else if (activity?.currentFocus?.nextFocusLeftId == R.id.btnSendMessage) {

                    Log.d("focus", "R.id.btnSendMessage")
                } else if (activity?.currentFocus?.nextFocusLeftId == null) {

                    Log.d("focus", "null")
                }

                // Remembers the last focused view outside the compose area before moving left.
                if (activity?.currentFocus?.id != R.id.etMessageText && activity?.currentFocus?.id != R.id.btnSendMessage) {
                    lastFocusedItemId = activity?.currentFocus?.id
                }

                // On svMessages or llMessages, focus goes to the first template row. Elsewhere,
                // the nextFocusLeftId target takes focus, which is the send button for template
                // rows.
                if ( activity?.currentFocus?.id != R.id.svMessages&&  activity?.currentFocus?.id != R.id.llMessages) {

                    try {
                        activity?.currentFocus?.nextFocusLeftId?.let { findViewById<View>(it).requestFocus() }
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                }else{
                    Log.d("focus","rightKcick btnSendMessage ")
                    findViewById<ScrollView>(R.id.scrollView1).scrollBy(0,0)
                    list[0]?.requestFocus()
                    return false
                }
            }
        }




        return super.onKeyDown(keyCode, event)


    }

    /**
     * Does nothing when root or the button is missing.
     */
    private fun ChangeSendButtonFunctionlity(enableBtn: Boolean) {
        root?.findViewById<Button>(R.id.btnSendMessage)?.isEnabled = enableBtn
    }
}
