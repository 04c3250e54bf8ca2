/*
 * Drives a multi-screen parental control popup. Its screens are an access-code gate that leads to
 * a restricted-services checklist or an access-code change form, a technician code screen, and a
 * one-time remote reminder. currentScreen decides which sections are visible, what OK does, which
 * key listeners apply and how the body is sized; onClick moves between screens, and the shouldGoTo
 * flags remember what to open once the code passes. Arrow keys forwarded to onKeyDown walk a list
 * of focusable entries that is rebuilt on every key, tracked by currentLocation and the saved
 * background in olbBackGround, while mouse hover keeps its own saved view and background. Codes,
 * checkbox choices and the reminder acknowledgement are written through Preferences, and the popup
 * is closed through popupHolderView.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.activity.BradabexActivity
import com.bradabex.viggoandroidtvlauncher.analytics.AnalyticsReporter
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.`object`.GraphicsParams
import com.bradabex.viggoandroidtvlauncher.`object`.Tag
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.BitmapUtils
import com.bradabex.viggoandroidtvlauncher.utilities.PriceUtilities
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex

import java.util.Locale

class BradabexParentalControlPopupView : BradabexView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * While true, the digit fields' key listeners skip their automatic OK click. This class never
     * sets it, so it stays false unless another class in the module assigns it.
     */
    internal var isKeyTooSoon: Boolean = false
    private var tvTitle: BradabexTextView? = null
    /**
     * Label inside the cancel entry. It turns white when cancel is highlighted by the arrows and
     * returns to the default button color in removeHoverBackground.
     */
    internal var tvCloseButtonText: BradabexTextView? = null
    private var llParentalControlBody: LinearLayout? = null
    private var llParentalControlHeader: LinearLayout? = null
    private var llParentalControlEnterPassword: LinearLayout? = null
    private var ivParentalControlHeader: ImageView? = null
    private var llLoginData: LinearLayout? = null
    private var llAuthorizedData: LinearLayout? = null
    private var llChangeAccessCodeData: LinearLayout? = null
    private var tvParentalControlDescription: BradabexTextView? = null
    /**
     * code1 to code4 each hold one character of the access code or technician code. Their texts
     * are joined in field order, so code1 supplies the first character of the compared string.
     */
    private var code1: EditText? = null
    private var code2: EditText? = null
    private var code3: EditText? = null
    private var code4: EditText? = null
    /**
     * Found under R.id.tvTitle. On the technician screen, clicking any visible digit field sends
     * focus here.
     */
    private var code5: EditText? = null
    private var tvError: BradabexTextView? = null
    /**
     * The etchdigit fields take the new code and the etvrdigit fields take its repeat.
     * updatePassword joins each group of four and stores the code only when both strings are
     * equal.
     */
    private var etchdigit1: EditText? = null
    private var etchdigit2: EditText? = null
    private var etchdigit3: EditText? = null
    private var etchdigit4: EditText? = null
    private var etvrdigit1: EditText? = null
    private var etvrdigit2: EditText? = null
    private var etvrdigit3: EditText? = null
    private var etvrdigit4: EditText? = null
    internal var btnChangePassword: Button? = null
    internal var btnCancel: LinearLayout? = null
    var btnOK: Button? = null
    var btnPasswordChange: Button? = null
    var btnRestrictedServices: Button? = null
    /**
     * Row views, one per configurable service, filled by showAuthorizedData. The AUTHORIZED arrow
     * list, onCheckedChanged and updateRestrictedServices all dereference it with !!, so that
     * method has to run before any of them.
     */
    private var restrictedServices: MutableList<View>? = null
    /**
     * These two flags record which screen to open after the code passes in ENTER_PASS. Nothing
     * resets them, so once both are raised, a later correct code opens the change form and then
     * the services screen, which ends up shown.
     */
    private var shouldGoToChangePass: Boolean = false
    private var shouldGoToServices: Boolean = false
    private var borderCornerRadius: Int = 0

    /**
     * Starts on LOGIN. Each show method sets it to its own screen, and loadView, onClick,
     * onKeyDown and setListForArrows all branch on it.
     */
    var currentScreen = CurrentScreen.LOGIN
    /**
     * Index into the configuration's tiles of a tile guarded by the access code; -1 means no tile.
     * When it is positive, loadView opens the code prompt at once, and a correct code then opens
     * that tile or offers to buy it.
     */
    @JvmField var protectedScreenId = -1
    /**
     * Holder that actually closes the popup, and every exit path calls its dismiss. The reminder
     * handlers and ENTER use !!, so it must be set before the user can act.
     */
    @JvmField var popupHolderView: BradabexPopUpView? = null

    /**
     * hoverViews and hoverBackgrounds are parallel lists: each hovered view and the background it
     * had before the highlight. Every hover enter clears both first, so they hold at most one
     * pair.
     */
    private var hoverViews: MutableList<View>? = null
    internal var hoverBackgrounds: MutableList<Drawable>? = null
    /**
     * Background of the entry the arrows last highlighted. It is captured just before the
     * highlight is drawn and put back when the highlight moves to another entry.
     */
    internal var olbBackGround: Drawable? = null
    internal var removeHoverRunnable: Runnable = Runnable { removeHoverBackground() }
    /**
     * On hover enter, this listener clears any earlier hover highlight, saves the view with its
     * current background, and then draws the highlight. On hover exit, the clearing is posted to
     * the view's message queue, so it runs after the current event has been dispatched. Returning
     * false leaves the event to the view's own handling as well.
     */
    internal var hoverListener: View.OnHoverListener = View.OnHoverListener { v, event ->
        if (event.action == MotionEvent.ACTION_HOVER_ENTER) {
            removeHoverBackground()
            hoverViews?.add(v)
            hoverBackgrounds?.add(v.background)
            v.setBackgroundResource(R.drawable.pop_up_button_background)
        } else if (event.action == MotionEvent.ACTION_HOVER_EXIT) {
            post(removeHoverRunnable)
        }
        false
    }
    /**
     * Entries that the arrow keys can reach, in navigation order. setListForArrows rebuilds this
     * list, and currentLocation indexes into it.
     */
    internal val list: ArrayList<View> = ArrayList()
    private val borderStrokeWidth = 5
    private val borderStrokeColor = Color.argb(255, 0, 181, 236)
    /**
     * A value of -1 means no entry is highlighted. The arrow handlers move it one step at a time
     * within the list. Because the list is rebuilt on every key, a shorter new list can leave this
     * index past the end; the ENTER and down/right paths catch the exception that results.
     */
    internal var currentLocation = -1
    /**
     * When this listener is set, techLogin reports accepted technician codes to it and does not
     * start the settings activity itself.
     */
    var techLoginListener: TechLoginListener? = null
    private var mAnalyticsReporter: AnalyticsReporter? = null
    internal var ivParentalExit: ImageView? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    /**
     * Always returns null through subViews, so this popup supplies no text sub-views.
     */
    override fun getSubViews(): Array<TextView>? {
        return subViews()
    }

    /**
     * Always reports the PARENTAL_CONTROL view part.
     */
    override fun getViewPart(): BradabexView.ViewPart? {
        return viewPart()
    }

    /**
     * Looks up every child view by id and makes this view the click listener for the buttons and
     * the body, so all of those clicks go to onClick. It has to run before loadView, which uses
     * these references.
     */
    override fun initView() {

        // The hover lists are created here because setListForArrows, at the end of this method,
        // can already attach hoverListener, and that listener adds to these lists.
        hoverBackgrounds = ArrayList()
        hoverViews = ArrayList()
        mAnalyticsReporter = app.analyticsReporter

        llParentalControlHeader = findViewById(R.id.llParentalControlHeader)
        llParentalControlBody = findViewById(R.id.llParentalControlBody)

        tvTitle = findViewById(R.id.tvParentalControlHeader)
        tvCloseButtonText= findViewById(R.id.tvCloseButtonText)
        tvParentalControlDescription = findViewById(R.id.tvParentalControlDescription)
        val tvParentalControlError = findViewById<BradabexTextView>(R.id.tvParentalControlError)
        tvError = tvParentalControlError
        ivParentalControlHeader = findViewById(R.id.ivParentalControlHeader)

        ivParentalExit = findViewById(R.id.ivParentalExit)
        code1 = findViewById(R.id.etdigit1)
        code2 = findViewById(R.id.etdigit2)
        code3 = findViewById(R.id.etdigit3)
        code4 = findViewById(R.id.etdigit4)

        code5 = findViewById(R.id.tvTitle)


        etchdigit1 = findViewById(R.id.etchdigit1)
        etchdigit2 = findViewById(R.id.etchdigit2)
        etchdigit3 = findViewById(R.id.etchdigit3)
        etchdigit4 = findViewById(R.id.etchdigit4)

        etvrdigit1 = findViewById(R.id.etvrdigit1)
        etvrdigit2 = findViewById(R.id.etvrdigit2)
        etvrdigit3 = findViewById(R.id.etvrdigit3)
        etvrdigit4 = findViewById(R.id.etvrdigit4)

        llLoginData = findViewById(R.id.llParentalControlLoginData)
        llAuthorizedData = findViewById(R.id.llParentalControlAuthorizedData)
        llChangeAccessCodeData = findViewById(R.id.llParentalControlChangePasswordData)
        llParentalControlEnterPassword = findViewById(R.id.llParentalControlEnterPassword)

        btnChangePassword = findViewById(R.id.btnChangeAccessCode)
        btnChangePassword?.setOnClickListener(this)

        btnCancel = findViewById(R.id.btnParentalCancel1)
        btnCancel?.setOnClickListener(this)

        btnOK = findViewById(R.id.btnParentalOK)
        btnOK?.setOnClickListener(this)

        btnPasswordChange = findViewById(R.id.btnPasswordChange)
        btnPasswordChange?.setOnClickListener(this)

        btnRestrictedServices = findViewById(R.id.btnRestrictedServices)
        btnRestrictedServices?.setOnClickListener(this)

        // The body's id matches no branch in onClick, so clicking it does nothing on the first
        // screens. showRemoteReminder later replaces this listener with one that closes the popup.
        llParentalControlBody?.setOnClickListener(this)

        btnCancel?.setVisibility(View.VISIBLE)
        // isShown is false while a view or one of its ancestors is hidden, or while the view has
        // no parent. Entries built here can therefore be missing; every show method and every key
        // rebuilds the list.
        setListForArrows()

    }


    /**
     * Sizes the body for the current screen and, on the navigable screens, highlights the next
     * arrow entry. It then opens the matching screen: the reminder if it has not been
     * acknowledged, the technician prompt, the code prompt for a protected tile, or otherwise the
     * login screen styled from the template.
     */
    override fun loadView() {
        when (currentScreen) {
            // Only the width is multiplied by the scale here; the height constant is used
            // unchanged. For example, a width constant of 500 at scale 1.25 gives 625 px after
            // toInt truncation.
            CurrentScreen.AUTHORIZED -> llParentalControlBody?.setLayoutParams(
                RelativeLayout.LayoutParams(
                    (Settings.PARENTAL_CONTROL_POPUP_WIDTH * TViiiiApplication.scale).toInt(),
                    Settings.PARENTAL_CONTROL_POPUP_HEIGHT
                )
            )
            CurrentScreen.ENTER_TECH_PASS -> {
                // setPadding inside apply acts on this view, not on the layout params
                if (DataManager.config.value != null && DataManager.config.value?.getTVTemplateType() == 2) {
                    llParentalControlBody?.setLayoutParams(
                        RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        ).apply { setPadding(0, 0, 0, 0) })
                } else {
                    llParentalControlBody?.setLayoutParams(
                        RelativeLayout.LayoutParams(
                            (Settings.PARENTAL_CONTROL_POPUP_WIDTH * TViiiiApplication.scale).toInt(),
                            (Settings.PARENTAL_CONTROL_POPUP_HEIGHT * TViiiiApplication.scale).toInt()
                        ).apply { setPadding(0, 0, 0, 0) })
                }
            }
            // The reminder wraps its width to the built row but keeps the scaled height.
            CurrentScreen.REMOTE_REMINDER -> llParentalControlBody?.setLayoutParams(
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    (Settings.PARENTAL_CONTROL_POPUP_HEIGHT * TViiiiApplication.scale).toInt()
                )
            )
            else -> llParentalControlBody?.setLayoutParams(
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    Settings.PARENTAL_CONTROL_POPUP_HEIGHT
                )
            )
        }

        // Performs the same step as a down/right arrow in onKeyDown. It puts back the highlighted
        // entry's saved background, or clears it when none was saved, advances by one and
        // highlights the next entry. From the initial -1 this highlights entry 0. With an empty
        // list the guard -1 < -1 fails and nothing is highlighted.
        if (currentScreen == CurrentScreen.LOGIN || currentScreen == CurrentScreen.AUTHORIZED || currentScreen == CurrentScreen.REMOTE_REMINDER) {
            if (currentLocation < list.size - 1) {
                if (olbBackGround != null && currentLocation != -1) {
                    ViewUtils.setBackgroundDrawable(
                        list[currentLocation],
                        olbBackGround
                    )
                } else {
                    if (currentLocation != -1) {
                        try {
                            list[currentLocation].setBackgroundResource(0)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
                // removeHoverBackground resets the button colors and nulls their backgrounds, so
                // it must run before the new highlight is drawn; otherwise it would wipe that
                // highlight.
                removeHoverBackground()
                currentLocation++
                olbBackGround = list[currentLocation].background
                // Entries with text get the highlight drawable and white text, and cancel also
                // swaps to its lit icon. Any other entry, such as a service row or this view on
                // the reminder, gets only the highlight drawable.
                when (list[currentLocation].id) {
                    R.id.btnChangeAccessCode -> {
                        list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                        btnChangePassword?.setTextColor(Color.WHITE)
                    }

                    R.id.btnRestrictedServices -> {
                        list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                        btnRestrictedServices?.setTextColor(Color.WHITE)
                    }

                    R.id.btnParentalCancel1 -> {
                        list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                        ivParentalExit?.setImageResource(R.drawable.icon_quit_on)
                        tvCloseButtonText?.setTextColor(Color.WHITE)
                    }

                    R.id.btnParentalOK -> {
                        list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                        btnOK?.setTextColor(Color.WHITE)
                    }

                    R.id.btnPasswordChange -> {
                        list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                        btnPasswordChange?.setTextColor(Color.WHITE)
                    }

                    else -> ViewUtils.setBackgroundDrawable(
                        list[currentLocation],
                        resources.getDrawable(R.drawable.pop_up_button_background)
                    )
                }

            }
        }


        // The reminder is built only while the stored acknowledgement is false, so after one
        // acknowledgement it is skipped. Exceptions during the build, such as a span outside the
        // string, are logged, and the method still returns here.
        if (currentScreen == CurrentScreen.REMOTE_REMINDER) {
            if (!Preferences.getRemoteCursorReminder(context)) {
                try {
                    showRemoteReminder()
                } catch (e: Exception) {
                    Log.d("MYEXCEPTION", "Error: " + e.message)
                    e.printStackTrace()
                }

            }
            return
        }
        if (currentScreen == CurrentScreen.ENTER_TECH_PASS) {
            // The technician branch switches the digit fields to the password variation. It
            // returns before the configuration check, so it runs even when there is no
            // configuration.
            code1?.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
            code2?.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
            code3?.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
            code4?.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)

            code1?.refreshDrawableState()
            showEnterPasswordTech()
            return
        }
        // With no configuration there is no template and no tile data. The protected-tile gate and
        // the styling below are skipped, and the login layout keeps its defaults.
        if (DataManager.config.value == null) {
            return
        }
        // A positive protectedScreenId skips the login choices and asks for the code at once. On a
        // correct code, onClick then opens the tile.
        if (protectedScreenId > 0) {
            showEnterPassword()
            return
        }
        btnCancel?.setVisibility(View.VISIBLE)
        btnCancel?.setVisibility(View.VISIBLE)
        btnCancel?.setVisibility(View.VISIBLE)
        setListForArrows()


        val config = DataManager.config.value
        val gp =
            if (config?.template != null) {
                config.template
                    .parentalControlPopup
            } else {
                null
            }
        // Only the error line's background is colored, and only when the text color and the
        // background color are both non-empty. The string from checkColor goes to
        // Color.parseColor, which throws on text it cannot parse.
        if (gp != null && !StringUtilities.isNullOrEmpty(gp.textColor) && !StringUtilities.isNullOrEmpty(
                gp.textBackgroundColor
            ) && !StringUtilities.isNullOrEmpty(gp.textBackgroundColor)
        )
            tvError!!.setBackgroundColor(Color.parseColor(ViewUtils.checkColor(gp.textBackgroundColor)))
        if (gp != null)
            // A single-color background only has its opacity logged. An image is loaded and
            // replaces the body background only when the type is neither single nor gradient and
            // an image path is set.
            if (gp.bgType == GraphicsParams.BgType.single) {
                Log.d("Opacity getParentalControlPopup", gp.opacity.toString())
            } else if (gp.bgType != GraphicsParams.BgType.gradient && !StringUtilities.isNullOrEmpty(
                    gp.backgroundImagePath
                )
            ) {
                val bgBitmap = BitmapUtils.getBitmap(app, gp.backgroundImagePath)
                val bitmapDrawable = BitmapDrawable(resources, bgBitmap)
                ViewUtils.setBackgroundDrawable(llParentalControlBody, bitmapDrawable)
            }


    }

    override fun loadAnimGif(path: String) {

    }

    /**
     * Closing is handed to the holder; when no holder is set, this does nothing.
     */
    fun dismiss() {
        popupHolderView?.dismiss()
    }

    /**
     * Turns the popup into a one-time reminder. It hides the login and password sections, builds a
     * row of text, a remote-button icon and more text inside the left services column, and shows
     * that column's section. Every way out writes the acknowledgement to Preferences and closes
     * the popup, so loadView skips the reminder afterwards. The ways out are OK, a click on the
     * body or the row, and any key on this view.
     */
    private fun showRemoteReminder() {
        currentScreen = CurrentScreen.REMOTE_REMINDER
        removeKeyboard()

        tvError?.visibility = View.GONE

        tvTitle?.text = context.getString(R.string.title_remote_reminder)

        llParentalControlBody?.setPadding(20, 10, 10, 0)

        // The cast requires the header to sit inside a LinearLayout. Its margins are zeroed so it
        // starts at the body's padded edge.
        val paramsh = llParentalControlHeader?.layoutParams as LinearLayout.LayoutParams
        paramsh.setMargins(0, 0, 0, 0)
        llParentalControlHeader?.layoutParams = paramsh

        llLoginData?.visibility = View.GONE
        llParentalControlEnterPassword?.visibility = View.GONE

        val llParentalControlRestrictedServicesLeftColumn =
            findViewById<LinearLayout>(R.id.llParentalControlRestrictedServicesLeftColumn)
        val l = LinearLayout(context)
        l.orientation = LinearLayout.HORIZONTAL
        val llParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        l.layoutParams = llParams

        ivParentalControlHeader!!.setImageDrawable(resources.getDrawable(R.drawable.power_saving))

        // On the reminder, OK is the only button left; cancel is removed from the layout.
        btnOK?.setText(R.string.ok)
        btnOK?.visibility = View.VISIBLE
        btnCancel?.visibility = View.GONE

        removeKeyboard()

        val config = DataManager.config.value
        if (config != null) {
            try {
                config.template.parentalControlPopup
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }

        val tvLeft = BradabexTextView(context)
        val tvRight = BradabexTextView(context)

        tvLeft.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        tvLeft.setTextColor(Color.BLACK)
        tvRight.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        tvRight.setTextColor(Color.BLACK)


        val iv = ImageView(context)
        iv.setImageResource(R.drawable.icon_remote_button)

        // remotereminderdesc1 goes left of the icon with a red span, and remotereminderdesc2 goes
        // to its right.
        val fullString = context.getString(R.string.remotereminderdesc1)
        val spannableStringBuilder = SpannableString(fullString)

        // Highlighted part of the reminder text depends on the language
        val startPos: Int
        val endPos: Int
        // The span bounds are character offsets into the localized string, fixed per language
        // code. With SPAN_EXCLUSIVE_EXCLUSIVE, the default range 3 to 17 colors characters 3
        // through 16. setSpan throws if endPos exceeds the string's length, and loadView catches
        // and logs that.
        if (Locale.getDefault().language != null) {
            when (Locale.getDefault().language) {
                "fr" -> {
                    startPos = 5
                    endPos = 27
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(Color.RED),
                        startPos,
                        endPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                "de" -> {
                    startPos = 3
                    endPos = 25
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(Color.RED),
                        startPos,
                        endPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                "ru" -> {
                    startPos = 6
                    endPos = 26
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(Color.RED),
                        startPos,
                        endPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                else -> {
                    startPos = 3
                    endPos = 17
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(Color.RED),
                        startPos,
                        endPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        } else {
            startPos = 3
            endPos = 17
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(Color.RED),
                startPos,
                endPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tvLeft.text = spannableStringBuilder
        tvLeft.setTextSize(20f)
        tvRight.text =
            context.getString(R.string.remotereminderdesc2)
        tvRight.setTextSize(20f)
        // A 6 px spacer goes above the row inside the left column.
        val v = View(context)
        v.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            6
        )
        iv.setPadding(6, 0, 6, 0)

        // Views are appended each time this method runs, so a second call adds a second spacer and
        // a second row to the column.
        llParentalControlRestrictedServicesLeftColumn.addView(v)
        l.addView(tvLeft as View)
        l.addView(iv as View)
        l.addView(tvRight as View)
        l.gravity = Gravity.CENTER
        llParentalControlRestrictedServicesLeftColumn.addView(l as View)

        // The reminder reuses the authorized section as its container. The change-code button is
        // made invisible rather than gone, so it still takes up its space.
        llAuthorizedData!!.visibility = View.VISIBLE
        btnChangePassword!!.visibility = View.INVISIBLE

        // This listener replaces the shared onClick on OK. From here on, OK stores the
        // acknowledgement and closes instead of reaching onClick, for as long as this view
        // instance lives.
        btnOK?.setOnClickListener {
            Preferences.setRemoteCursorReminder(
                this@BradabexParentalControlPopupView.context,
                true
            )
            popupHolderView!!.dismiss()
        }
        // OK is focused and drawn highlighted, so a single confirm closes the reminder. The
        // rebuilt arrow list then holds this view followed by OK.
        btnOK?.requestFocus()
        btnOK?.setBackgroundResource(R.drawable.pop_up_button_background)
        btnOK?.setTextColor(Color.WHITE)
        setListForArrows()

        llParentalControlBody?.setOnClickListener {
            Preferences.setRemoteCursorReminder(
                this@BradabexParentalControlPopupView.context,
                true
            )
            popupHolderView?.dismiss()
        }
        l.setOnClickListener {
            Preferences.setRemoteCursorReminder(
                this@BradabexParentalControlPopupView.context,
                true
            )
            popupHolderView?.dismiss()
        }
        // Fires for any key event on this view, key-down or key-up. It returns false, so the event
        // is not marked as handled even though the popup has closed.
        setOnKeyListener { _, _, _ ->
            Preferences.setRemoteCursorReminder(
                this@BradabexParentalControlPopupView.context,
                true
            )
            popupHolderView?.dismiss()
            false
        }
    }

    /**
     * Rebuilds the arrow entries from scratch for the current screen, in this order: this view on
     * the reminder, every service row when authorized, the password-change and services buttons on
     * login, then change, cancel and OK if each is shown. hoverListener is attached to each entry
     * only when FileSystem.isJellyBean() returns true. currentLocation is left unchanged.
     */
    internal fun setListForArrows() {
        list.clear()

        if (currentScreen == CurrentScreen.REMOTE_REMINDER) {
            list.add(this)
        }

        if (currentScreen == CurrentScreen.AUTHORIZED) {
            // On AUTHORIZED the rows are added in the order showAuthorizedData created them, so
            // the left column's rows come before the right column's.
            for (v in restrictedServices!!) {
                list.add(v)
                if (FileSystem.isJellyBean()) {
                    v.setOnHoverListener(hoverListener)
                }
            }
        }
        if (currentScreen == CurrentScreen.LOGIN) {
            if (btnPasswordChange != null) {
                list.add(btnPasswordChange!!)
            }
            if (FileSystem.isJellyBean()) {
                btnPasswordChange?.setOnHoverListener(hoverListener)
            }
            if (btnRestrictedServices != null) {
                list.add(btnRestrictedServices!!)
            }
            if (FileSystem.isJellyBean()) {
                btnRestrictedServices?.setOnHoverListener(hoverListener)
            }
        }
        // isShown is false when the button or any ancestor is not visible, so hidden buttons drop
        // out of the list and the arrows skip them.
        if (btnChangePassword != null && btnChangePassword!!.isShown) {
            list.add(btnChangePassword!!)
            if (FileSystem.isJellyBean()) {
                btnChangePassword!!.setOnHoverListener(hoverListener)
            }
        }
        if (btnCancel != null && btnCancel!!.isShown) {
            list.add(btnCancel!!)
            if (FileSystem.isJellyBean()) {
                btnCancel!!.setOnHoverListener(hoverListener)
            }
        }
        if (btnOK != null && btnOK!!.isShown) {
            list.add(btnOK!!)
            if (FileSystem.isJellyBean()) {
                btnOK!!.setOnHoverListener(hoverListener)
            }
        }

        Log.d(TAG, "list= " + list.size)
    }

    internal fun viewPart(): BradabexView.ViewPart? {
        return BradabexView.ViewPart.PARENTAL_CONTROL
    }

    /**
     * Reports a wrong code with a long toast and empties the four digit fields and the hidden
     * entry field. Clearing the hidden field fires its watcher with start 0, which empties the
     * digit fields again on the technician screen.
     */
    private fun clearAllPassAndFocusFirst() {
        Log.d(TAG, "clearAllPassAndFocusFirst ")
        val st =
            StringManager.getLocalizedValue(resources.getString(R.string.wrong_code), context)
        Toast.makeText(context, st, Toast.LENGTH_LONG).show()

        code1?.setText("")
        code2?.setText("")
        code3?.setText("")
        code4?.setText("")

        // When the layout has no hidden field, only the four digit fields are cleared.
        val hiddenHack = findViewById<EditText>(R.id.edit_text_pin_code_huck)
        hiddenHack?.setText("")

    }

    /**
     * Checks the four technician digits. With a registration id stored, it compares against a
     * fixed code and codes derived from the id; with none stored, only fixed codes work. A match
     * either notifies techLoginListener or starts the system settings activity with a flag, as
     * shown per branch. A miss, or any empty digit, shows the wrong-code message and clears the
     * fields.
     */
    private fun techLogin() {
        if (!code1?.getText().isNullOrEmpty() && !code2?.getText()
                .isNullOrEmpty() && !code3?.getText().isNullOrEmpty() && !code4?.getText()
                .isNullOrEmpty()
        ) {
            // The typed code is the four field texts joined in order; for example, 1, 2, 5 and 6
            // give "1256".
            val typedPass = code1?.text.toString() + code2?.text.toString() + code3?.text
                .toString() + code4?.text.toString()
            val preferences = Preferences
            val keyRegid = preferences.getKeyRegid(context)

            Log.d("popup", "techLogin")

            if (!StringUtilities.isNullOrEmpty(keyRegid)) {
                // Splits the id on "-" and drops trailing empty parts. The derived checks need at
                // least two parts, each at least two characters long, or the substring and index
                // calls throw. For example, the id "1234-5678-90" accepts "1256" (the first two
                // characters of each of the first two parts) with flag true, and "1234" (the whole
                // first part) with flag false.
                val str = keyRegid!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()


                // The fixed code is checked first. This branch closes the popup before notifying
                // the listener. The derived-code branches below leave the popup open and fall back
                // to the settings activity when no listener is set.
                if (typedPass == "1948") {
                    this.dismiss()
                    techLoginListener?.onTechLoginValid(true, "1948")
                } else if (typedPass == str[0].substring(0, 2) + str[1].substring(
                        0,
                        2
                    )
                ) {
                    Log.d("popup", "techLoginListener != null")
                    if (techLoginListener != null) {
                        Log.d("popup", "techLoginListener != null")

                        techLoginListener?.onTechLoginValid(true, typedPass)
                    } else {
                        Log.d("popup", "techLoginListener = null")

                        Bradabex.startSystemSettingsActivity(context, true)
                    }
                } else if (typedPass == str[0]) {
                    Log.d("popup", "techLoginListener != null")
                    if (techLoginListener != null) {
                        Log.d("popup", "techLoginListener != null")

                        techLoginListener?.onTechLoginValid(false, typedPass)
                    } else {
                        Log.d("popup", "techLoginListener = null")

                        Bradabex.startSystemSettingsActivity(context, false)
                    }
                } else {
                    tvError?.setText(context.getString(R.string.wrong_access_code_msg))
                    clearAllPassAndFocusFirst()
                    return
                }
            } else {
                // With no stored id, two fixed codes close the popup and start the settings
                // activity: the first also hides the keyboard and passes true, the second passes
                // false. Two other fixed codes only close the popup. The context is cast to
                // Activity here, so these branches need an Activity context.
                when {
                    typedPass == "1948" -> {
                        popupHolderView?.dismiss()
                        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                            windowToken,
                            0
                        )
                        Bradabex.startSystemSettingsActivity(context as Activity, true)
                    }
                    typedPass == "1357" -> {
                        popupHolderView?.dismiss()
                        Bradabex.startSystemSettingsActivity(context as Activity, false)
                    }
                    typedPass == "1414" -> popupHolderView?.dismiss()
                    typedPass == "1515" -> popupHolderView?.dismiss()
                    else -> {
                        tvError?.setText(context.getString(R.string.wrong_access_code_msg))
                        clearAllPassAndFocusFirst()
                        return
                    }
                }
            }
            // Reached only after a match. Every wrong-code path returns earlier, which leaves the
            // keyboard showing.
            removeKeyboard()
        } else {
            tvError?.setText(context.getText(R.string.wrong_access_code_msg))
            clearAllPassAndFocusFirst()
        }
    }

    /**
     * Hides the soft keyboard for this view's window, but only when the input method manager
     * reports that it is accepting text; otherwise it only logs.
     */
    private fun removeKeyboard() {
        Log.d(TAG, "removeKeyboard")

        val imm1 = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        Log.d(TAG, "removeKeyboard imm1.isActive() = " + imm1.isActive)
        if (imm1.isAcceptingText) {
            Log.d(TAG, "removeKeyboard imm1.isAcceptingText()")
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                windowToken,
                0
            )
        } else {
            Log.d(TAG, "removeKeyboard imm1.isAcceptingText() = FALSE FALSEFALSEFALSEFALSEFALSE")

        }
    }

    /**
     * Handles clicks from the buttons wired in initView. The three entry buttons all lead to the
     * code prompt, each recording where to go next, while OK acts according to currentScreen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnChangeAccessCode -> {
                shouldGoToChangePass = true
                currentScreen = CurrentScreen.ENTER_PASS
                showEnterPassword()
            }
            R.id.btnPasswordChange -> {
                shouldGoToChangePass = true
                currentScreen = CurrentScreen.ENTER_PASS
                showEnterPassword()
            }
            R.id.btnRestrictedServices -> {
                shouldGoToServices = true
                currentScreen = CurrentScreen.ENTER_PASS
                showEnterPassword()
            }


            // On the authorized screen, cancel first clicks OK, so the checkbox changes are saved
            // and the holder is dismissed before the dismiss at the end. The activity's
            // switchToPrentalDialog flag is cleared on every cancel.
            R.id.btnParentalCancel1 -> {
                removeKeyboard()
                if (currentScreen == CurrentScreen.AUTHORIZED) {
                    btnOK?.performClick()

                }
                removeKeyboard()
                BradabexActivity.switchToPrentalDialog = false
                removeKeyboard()
                removeKeyboard()
                removeKeyboard()
                removeKeyboard()
                removeKeyboard()
                removeKeyboard()
                removeKeyboard()
                removeKeyboard()
                removeKeyboard()

                popupHolderView?.dismiss()
            }
            R.id.btnParentalOK -> {
                // The error line is cleared on every OK, so a stale message does not survive a
                // retry; any check that fails below writes a new message.
                tvError?.text = ""
                if (currentScreen == CurrentScreen.REMOTE_REMINDER) {

                    popupHolderView?.dismiss()

                } else if (currentScreen == CurrentScreen.ENTER_TECH_PASS) {
                    techLogin()
                } else if (currentScreen == CurrentScreen.AUTHORIZED) {
                    updateRestrictedServices()
                    removeKeyboard()
                    popupHolderView?.dismiss()
                } else if (currentScreen == CurrentScreen.CHANGE_PASSWORD) {
                    if (updatePassword()) {
                        popupHolderView?.dismiss()
                        removeKeyboard()
                    }
                } else if (currentScreen == CurrentScreen.ENTER_PASS) {
                    // A failed check shows checkPassword's own wrong-code toast, followed by this
                    // one.
                    if (checkPassword()) {
                        if (protectedScreenId > 0) {
                            // The tile is read from the configuration's tiles by protectedScreenId
                            // and cast to Tile. A salable tile that has not been purchased gets
                            // the purchase dialog; any other tile is activated directly. The popup
                            // closes either way.
                            val tile =
                                DataManager.config.value!!.tiles[protectedScreenId] as Tile
                            if (PriceUtilities.isTileSalable(tile) && !PriceUtilities.isTilePurchased(
                                    app.dataLayer,
                                    tile
                                )
                            ) {
                                PriceUtilities.showPurchaseConfirmationDialog(context, tile)
                            } else {
                                val adapter = app.tileActivator
                                adapter?.activateTile(v.context, tile)
                            }

                            popupHolderView?.dismiss()
                        }
                        // Both flags are checked after the tile step. The change form is shown
                        // first and the services screen second, so when both are set the services
                        // screen is the one left visible.
                        if (shouldGoToChangePass) {
                            showChangePasswordData()
                            currentScreen = CurrentScreen.CHANGE_PASSWORD
                        }
                        if (shouldGoToServices) {
                            removeKeyboard()
                            showAuthorizedData()
                            currentScreen = CurrentScreen.AUTHORIZED
                        }
                    } else {
                        Toast.makeText(context, "Wrong Password", Toast.LENGTH_LONG).show()
                    }
                } else if (currentScreen == CurrentScreen.LOGIN) {
                    shouldGoToServices = true
                    currentScreen = CurrentScreen.ENTER_PASS
                    showEnterPassword()
                }


            }
        }
    }

    /**
     * Accepts only when all four digits are present and their joined text equals the value
     * returned by accessCode(context). Every other case sets the wrong-code error, shows the
     * toast, clears the digits and returns false.
     */
    private fun checkPassword(): Boolean {
        if (!StringUtilities.isNullOrEmpty(code1!!.text.toString()) && !StringUtilities.isNullOrEmpty(
                code2!!.text.toString()
            ) && !StringUtilities.isNullOrEmpty(code3!!.text.toString()) && !StringUtilities.isNullOrEmpty(
                code4!!.text.toString()
            )
        ) {
            val typedPass = code1!!.text.toString() + code2!!.text.toString() + code3!!.text
                .toString() + code4!!.text.toString()
            if (typedPass == Bradabex.accessCode(context)) {
                removeKeyboard()
                return true
            }
        }

        tvError!!.text = context.getText(R.string.title_parental_control_wrong_access_code)
        clearAllPassAndFocusFirst()
        return false
    }

    /**
     * Switches to the access-code prompt. It wires the digit key listeners and hides OK, so
     * submission comes from the keys, shows only the password section, forces the soft keyboard
     * and focuses the first digit.
     */
    private fun showEnterPassword() {
        currentScreen = CurrentScreen.ENTER_PASS
        // code1 to code3 share the key listener, which submits only once code4 is filled. code4
        // gets its own listener below, which submits as soon as code4 itself holds text.
        code1?.setOnKeyListener(key)
        code2?.setOnKeyListener(key)
        code3?.setOnKeyListener(key)
        code4?.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            // Only key-up is handled, so each press acts once.
            if (event.action != KeyEvent.ACTION_UP) return@OnKeyListener false
            val etid = v as EditText
            val length = etid.text.toString()
            val IdAsString = etid.resources.getResourceName(etid.id)

            Log.d(TAG, "IdAsString = $IdAsString")
            // Once this field has text, releasing any key other than delete or a direction clicks
            // OK. That includes BACK, which then also clicks cancel below. For example, typing the
            // fourth digit releases a digit key with the field filled, so checkPassword runs and
            // the keyboard is hidden.
            if (length.length != 0 && !isKeyTooSoon) {
                if (keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                    btnOK?.performClick()
                    removeKeyboard()
                }
            }


            if (keyCode == KeyEvent.KEYCODE_BACK) {
                btnCancel?.performClick()


            }

            false

        })



        btnOK?.setVisibility(View.GONE)

        btnCancel?.setVisibility(View.VISIBLE)
        btnChangePassword?.setVisibility(View.GONE)
        llLoginData?.setVisibility(View.GONE)
        llAuthorizedData?.setVisibility(View.GONE)
        llChangeAccessCodeData?.setVisibility(View.GONE)
        llParentalControlEnterPassword?.setVisibility(View.VISIBLE)



        // The description is filled in through String.format with the configuration's default
        // access code.
        tvParentalControlDescription?.text =
            String.format(context.getString(R.string.title_parental_control_login_description),
                DataManager.config.value?.parentalControlDefaultAccessCode
            )


        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )

        // The keyboard was just shown with SHOW_FORCED, which keeps it up until it is hidden
        // explicitly; the exit paths hide it with removeKeyboard. Focus then goes to the first
        // digit, and the arrow list is rebuilt for the new visibility.
        code1?.requestFocus()
        setListForArrows()
    }

    /**
     * Prepares the technician code screen. A hidden edit field receives the typed characters and
     * mirrors them into the four visible digits, and a filled fourth digit clicks OK, which runs
     * techLogin. Normal buttons are hidden, the hint and password section are shown, the keyboard
     * is forced up and the hidden field is focused. Template type 2 also strips the header,
     * buttons and error line and rescales the container.
     */
    private fun showEnterPasswordTech() {
        currentScreen = CurrentScreen.ENTER_TECH_PASS
        val preferences = Preferences
        val regidArray =
            preferences.getKeyRegid(context)?.split("-".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        ivParentalControlHeader?.setImageResource(R.drawable.technician_icon)

        // Hidden field takes the typed code and spreads it over the digit fields
        val hiddenHack = findViewById<EditText>(R.id.edit_text_pin_code_huck)
        hiddenHack.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                Log.d("v", "afterTextChanged text = $s ")
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                Log.d(
                    "myTextChenger",
                    "beforeTextChanged CharSequence = " + s + "  start = " + start + " count = " + count + " after = " + after
                )
            }

            // start is where the edit began, so it picks the digit field: that field receives the
            // text from that position on, and the later fields are emptied. For example, typing 4,
            // 7 and 2 gives s = "472" with start 2, so code3 becomes "2". A backspace then gives
            // "47" with start 2, so code3 and code4 become empty. Edits that start at 4 or later
            // change nothing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d(
                    "myTextChenger",
                    "onTextChanged CharSequence = " + s + "  start = " + start + " count = " + count
                )
                when (start) {
                    0 -> {
                        code1?.setText(s)
                        code2?.setText("")
                        code3?.setText("")
                        code4?.setText("")
                    }
                    1 -> {
                        code2?.setText(s?.substring(1))
                        code3?.setText("")
                        code4?.setText("")
                        Log.d("myTextChenger", "s?.substring(1) = ${s?.substring(1)}")
                    }
                    2 -> {
                        code3?.setText(s?.substring(2))
                        code4?.setText("")
                        Log.d("myTextChenger", "s?.substring(2) = ${s?.substring(2)}")
                    }
                    3 -> {
                        code4?.setText(s?.substring(3))
                        Log.d("myTextChenger", "s?.substring(3) = ${s?.substring(3)}")
                    }
                }

            }

        })

        // Clicks on the visible digit fields send focus to code5.
        code1?.setOnClickListener { code5?.requestFocus() }
        code2?.setOnClickListener { code5?.requestFocus() }
        code3?.setOnClickListener { code5?.requestFocus() }
        // Each call to this method adds another watcher. Once code4 holds exactly one character,
        // OK is clicked and techLogin runs, so the fourth digit submits without a separate
        // confirm. The clearing after a wrong code leaves code4 at length 0, so it does not submit
        // again.
        code4?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {

                Log.d(TAG, "afterTextChanged = ")
                if (code4 != null && code4!!.length() == 1) {
                    btnOK?.performClick()
                }
            }
        })
        code4?.setOnClickListener { code5?.requestFocus() }



        val hint = findViewById<TextView>(R.id.settings_hint)
        hint.setVisibility(View.VISIBLE)

        btnOK?.setVisibility(View.GONE)

        btnCancel?.setVisibility(View.VISIBLE)
        btnChangePassword?.setVisibility(View.GONE)
        llLoginData?.setVisibility(View.GONE)
        llAuthorizedData?.setVisibility(View.GONE)
        llChangeAccessCodeData?.setVisibility(View.GONE)
        llParentalControlEnterPassword?.setVisibility(View.VISIBLE)
        tvTitle?.text = context.getString(R.string.techset)


        tvParentalControlDescription?.text =
            StringManager.getLocalizedValue(context.getString(R.string.techsetdesc), context)

        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )

        hiddenHack.requestFocus()

        // Template type 2 hides the header, buttons, error line and icon and switches to black
        // text. loadView gives the body a wrap-content size for the same template.
        if (DataManager.config.value != null && DataManager.config.value?.getTVTemplateType() == 2) {
            llParentalControlHeader?.visibility = View.GONE
            tvParentalControlDescription?.setTextColor(resources.getColor(R.color.black))
            btnRestrictedServices?.visibility = View.GONE
            btnPasswordChange?.visibility = View.GONE
            btnOK?.visibility = View.GONE
            btnChangePassword?.visibility = View.GONE
            btnCancel?.visibility = View.GONE
            val tvParentalControlError =
                findViewById<BradabexTextView>(R.id.tvParentalControlError)
            tvParentalControlError.visibility = View.GONE
            tvError?.setTextColor(resources.getColor(R.color.black))
            ivParentalControlHeader?.visibility = View.GONE


            val llParentalControlContainer =
                findViewById<LinearLayout>(R.id.llParentalControlContainer)
            val layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            // Margins are converted from dp; for example, 30 dp at 320 dpi gives 60 px. The whole
            // container is then scaled in both axes by the application scale.
            layoutParams.marginEnd = convertDpToPixel(30f, llParentalControlContainer.context).toInt()
            layoutParams.marginStart = convertDpToPixel(20f, llParentalControlContainer.context).toInt()
            llParentalControlContainer.setLayoutParams(layoutParams)
            llParentalControlContainer.setScaleX(TViiiiApplication.scale.toFloat())
            llParentalControlContainer.setScaleY(TViiiiApplication.scale.toFloat())

        }
        setListForArrows()


    }

    /**
     * Divides by densityDpi / 160, the density relative to the 160 dpi baseline; for example, 90
     * px at 480 dpi gives 30 dp.
     */
    fun convertPixelsToDp(px: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return px / (metrics.densityDpi.toFloat() / 160)
    }

    /**
     * The inverse of convertPixelsToDp; for example, 20 dp at 240 dpi gives 30 px. The result is
     * not rounded, and callers truncate it with toInt.
     */
    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return dp * (metrics.densityDpi.toFloat() / 160)
    }

    /**
     * Resets every text button and the cancel icon to the unhighlighted look and nulls their
     * backgrounds. It then restores the saved background of the hovered view and empties both
     * hover lists. The arrow handlers and stopTimer also call it, so it removes any arrow
     * highlight drawn on these buttons too.
     */
    fun removeHoverBackground() {
        ivParentalExit?.setImageResource(R.drawable.icon_quit_off)
        tvCloseButtonText?.setTextColor(
            ContextCompat.getColor(context, R.color.popup_parental_control_button_background_color)
        )
        btnOK?.setTextColor(
            ContextCompat.getColor(context, R.color.popup_parental_control_button_background_color)
        )
        btnPasswordChange?.setTextColor(
            ContextCompat.getColor(context, R.color.popup_parental_control_button_background_color)
        )
        btnRestrictedServices?.setTextColor(
            ContextCompat.getColor(context, R.color.popup_parental_control_button_background_color)
        )
        btnChangePassword?.setTextColor(
            ContextCompat.getColor(context, R.color.popup_parental_control_button_background_color)
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tvCloseButtonText?.background = null
            btnPasswordChange?.background = null
            btnRestrictedServices?.background = null
            btnChangePassword?.background = null
            btnOK?.background = null
        } else {
            tvCloseButtonText?.setBackgroundDrawable(null)
            btnPasswordChange?.setBackgroundDrawable(null)
            btnRestrictedServices?.setBackgroundDrawable(null)
            btnChangePassword?.setBackgroundDrawable(null)
            btnOK?.setBackgroundDrawable(null)
        }
        if (hoverBackgrounds != null) {
            Log.i(
                "TileSelector",
                "removeHoverBackground hoverBackgrounds.size()=" + hoverBackgrounds!!.size.toString()
            )
        }
        if (hoverViews != null) {
            for (view in hoverViews!!) {
                // indexOf returns the first match, which is the right one because each view is
                // added only once between clears. hoverBackgrounds must stay the same length as
                // hoverViews.
                ViewUtils.setBackgroundDrawable(view, hoverBackgrounds!![hoverViews!!.indexOf(view)])
            }
            hoverViews!!.clear()
            hoverBackgrounds!!.clear()
        }
    }

    /**
     * Outside the reminder, keeps an "all" row in step with the service rows; that row is
     * recognised by its label matching parental_all_res. Toggling "all" sets every row to the same
     * state, and toggling a row sets "all" to whether every other row is checked. On the reminder,
     * the checkbox state is stored as the acknowledgement instead.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        Log.d(TAG, "onCheckedChanged buttonView=" + resources.getResourceEntryName(buttonView.id))

        if (currentScreen != CurrentScreen.REMOTE_REMINDER) {


            var i = 0
            for (v in restrictedServices!!) {
                val tb = v.findViewById<CheckBox>(R.id.tbtnRestrict)
                if (tb == buttonView) {
                    Log.d(TAG, "thid cb was pressed:" + i)
                    val tv = v.findViewById<BradabexTextView>(R.id.tvRestrict)
                    Log.d(TAG, "this cb was pressed tv:" + tv.text)
                    // Setting each row fires this listener again for that row, and those nested
                    // calls update "all" with its listener detached. Once the last row has
                    // changed, "all" matches the new state; for example, checking "all" with three
                    // rows ends with all four boxes checked.
                    if (tv.text == context.resources.getString(R.string.parental_all_res)) {
                        tb.isChecked = isChecked
                        for (v1 in restrictedServices!!) {
                            val tb1 = v1.findViewById<CheckBox>(R.id.tbtnRestrict)
                            tb1.isChecked = isChecked
                        }
                    } else {


                        // Only rows whose label is not the "all" label are counted, so the state
                        // of the "all" box itself never affects the result.
                        tb.isChecked = isChecked
                        var areAllChecked = true
                        for (v1 in restrictedServices!!) {
                            val tb1 = v1.findViewById<CheckBox>(R.id.tbtnRestrict)
                            val tv1 = v1.findViewById<BradabexTextView>(R.id.tvRestrict)
                            if (tv1.text != context.resources.getString(R.string.parental_all_res)) {
                                Log.d(TAG, "tv1.getText()= " + tv1.text)
                                Log.d(TAG, "isChecked= " + tb1.isChecked)
                                if (!tb1.isChecked)
                                    areAllChecked = false
                            }
                        }
                        Log.d(TAG, "areAllChecked=:" + areAllChecked)
                        if (areAllChecked) {
                            for (v1 in restrictedServices!!) {
                                val tb1 = v1.findViewById<CheckBox>(R.id.tbtnRestrict)
                                val tv1 = v1.findViewById<BradabexTextView>(R.id.tvRestrict)
                                if (tv1.text == context.resources.getString(R.string.parental_all_res)) {
                                    // The listener is detached while "all" is set, so this change
                                    // does not run the all branch and overwrite every row. For
                                    // example, unchecking one of three rows unchecks only "all".
                                    tb1.setOnCheckedChangeListener(null)
                                    tb1.isChecked = true
                                    tb1.setOnCheckedChangeListener(this)
                                }
                            }
                        } else {
                            for (v1 in restrictedServices!!) {
                                val tb1 = v1.findViewById<CheckBox>(R.id.tbtnRestrict)
                                val tv1 = v1.findViewById<BradabexTextView>(R.id.tvRestrict)
                                if (tv1.text == context.resources.getString(R.string.parental_all_res)) {
                                    tb1.setOnCheckedChangeListener(null)
                                    tb1.isChecked = false
                                    tb1.setOnCheckedChangeListener(this)
                                }
                            }
                        }

                    }
                }
                i++
            }

        } else {
            Preferences.setRemoteCursorReminder(getContext(), buttonView.isChecked())
        }

    }

    /**
     * Shows the new-code form after the old code has passed. It hides the prompt, shows the two
     * rows of four digits, hides OK so submission comes from the last repeat digit, and focuses
     * the first new digit.
     */
    private fun showChangePasswordData() {
        currentScreen = CurrentScreen.CHANGE_PASSWORD
        tvError?.text = ""

        btnChangePassword?.visibility = View.GONE
        tvTitle?.text =
            context.getString(R.string.title_parental_control_change_password)

        llParentalControlEnterPassword?.visibility = View.GONE
        llChangeAccessCodeData?.visibility = View.VISIBLE

        btnOK?.visibility = View.GONE
        setListForArrows()
        // The seven other fields share the key listener. currentScreen is already CHANGE_PASSWORD
        // here, so that listener waits for etvrdigit4 to hold text before it submits.
        etchdigit1?.setOnKeyListener(key)
        etchdigit2?.setOnKeyListener(key)
        etchdigit3?.setOnKeyListener(key)
        etchdigit4?.setOnKeyListener(key)
        etvrdigit1?.setOnKeyListener(key)
        etvrdigit2?.setOnKeyListener(key)
        etvrdigit3?.setOnKeyListener(key)
        etvrdigit4?.setOnKeyListener { v, keyCode, event ->
            // Only key-up is handled, so each press acts once.
            if (event.action != KeyEvent.ACTION_UP) return@setOnKeyListener false
            val etid = v as EditText
            val length = etid.text.toString()
            val IdAsString = etid.resources.getResourceName(etid.id)

            Log.d(TAG, "IdAsString = $IdAsString")
            // Clicks OK, which runs updatePassword, once the last repeat digit has text and a key
            // other than delete or a direction is released. Unlike code4's listener, it does not
            // hide the keyboard; updatePassword does that on success.
            if (length.length != 0 && !isKeyTooSoon) {
                if (keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_UP) {

                    btnOK?.performClick()


                }
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                btnCancel?.performClick()
            }

            false
        }
        etchdigit1?.requestFocus()


    }

    /**
     * Copies each row's checkbox state into the matching entry of the application's
     * restricted-services map, then stores the whole map as JSON in Preferences. Rows are matched
     * by the key of the entry stored as each row's tag. Every row is compared with every entry, so
     * the cost grows with rows times entries.
     */
    private fun updateRestrictedServices() {
        val rs = app.getRestrictedServices()
        for (i in restrictedServices!!.indices) {
            val v = restrictedServices!![i]
            // The row's tag is the map entry set in generateRestrictedServiceView; only its key is
            // used here.
            val grp = v.tag as Map.Entry<Int?, Tag?>
            val cb = v.findViewById<CheckBox>(R.id.tbtnRestrict)
            assert(rs != null)
            for (i2 in rs!!) {
                val tagId = i2.key
                val t = i2.value
                if (tagId == grp.key) {
                    t.isRestricted = cb.isChecked()
                }
            }
        }

        // This local shadows the field of the same name and holds the JSON text to be stored.
        var restrictedServices: String? = null
        if (rs != null) {
            restrictedServices = JsonOperator.objectToString(rs)
        }
        Preferences.setParentalControlRestrictedServices(context, restrictedServices!!)
    }

    /**
     * Empties all eight new-code fields and focuses the first, so after a failed change the user
     * starts again from the first new digit.
     */
    private fun clearChangePassAndFocus() {
        etchdigit1?.setText("")
        etchdigit2?.setText("")
        etchdigit3?.setText("")
        etchdigit4?.setText("")
        etvrdigit1?.setText("")
        etvrdigit2?.setText("")
        etvrdigit3?.setText("")
        etvrdigit4?.setText("")
        etchdigit1?.requestFocus()
    }

    /**
     * Needs all eight fields filled. The four new digits are joined and compared with the four
     * repeat digits; on a match the code is stored with setDefaultAccessCode. For example, 1,2,3,4
     * with 1,2,3,4 stores "1234", while 1,2,3,4 with 1,2,3,5 shows the mismatch message. An empty
     * field shows the wrong-code message, and both failures clear all eight fields.
     */
    private fun updatePassword(): Boolean {
        if (!(etchdigit1?.text.isNullOrEmpty() ||
                    etchdigit2?.text.isNullOrEmpty() ||
                    etchdigit3?.text.isNullOrEmpty() ||
                    etchdigit4?.text.isNullOrEmpty() ||
                    etvrdigit1?.text.isNullOrEmpty() ||
                    etvrdigit2?.text.isNullOrEmpty() ||
                    etvrdigit3?.text.isNullOrEmpty() ||
                    etvrdigit4?.text.isNullOrEmpty())
        ) {
            val newPass =
                etchdigit1?.text.toString() + etchdigit2?.text.toString() + etchdigit3?.text
                    .toString() + etchdigit4?.text.toString()
            val confirmNewPass =
                etvrdigit1?.text.toString() + etvrdigit2?.text.toString() + etvrdigit3?.text
                    .toString() + etvrdigit4?.text.toString()
            if (!newPass.isEmpty() && !confirmNewPass.isEmpty()) {
                if (newPass == confirmNewPass) {
                    Preferences.setDefaultAccessCode(context, newPass)
                    removeKeyboard()
                    return true
                } else {
                    tvError?.text =
                        context.getString(R.string.title_parental_control_passwords_do_not_match)
                    clearChangePassAndFocus()
                    return false
                }
            }
        }
        tvError?.text = context.getText(R.string.title_parental_control_wrong_access_code)
        clearChangePassAndFocus()
        return false
    }

    fun setOkButton() {
        btnOK?.setText(R.string.ok)
    }

    /**
     * Builds the restricted-services checklist from the application's map and refills the
     * restrictedServices field with the new row views. It then shows the section and rebuilds the
     * arrow list, so the rows become navigable.
     */
    private fun showAuthorizedData() {
        removeKeyboard()
        currentScreen = CurrentScreen.AUTHORIZED
        tvError?.visibility = View.GONE
        restrictedServices = ArrayList()

        tvTitle?.text =
            context.getString(R.string.title_parental_control_authorized)

        llLoginData?.visibility = View.GONE
        llParentalControlEnterPassword?.visibility = View.GONE


        val llParentalControlRestrictedServicesLeftColumn =
            findViewById<LinearLayout>(R.id.llParentalControlRestrictedServicesLeftColumn)

        val llParentalControlRestrictedServicesRightColumn =
            findViewById<LinearLayout>(R.id.llParentalControlRestrictedServicesRightColumn)
        // This local holds the application's map and shadows the field. Rows are added to the
        // field through this.restrictedServices below.
        val restrictedServices = app.getRestrictedServices()

        btnOK?.setText(R.string.ok)
        btnCancel?.visibility = View.VISIBLE

        removeKeyboard()

        var i = 0
        for (entry in restrictedServices!!.entries) {

            // Tags marked as not configurable get no row and do not advance i.
            if (!entry.value.isConfigurable) {
                Log.d(TAG, "Tag \"" + entry.value.name + "\" is not configurable.")
                continue
            }
            val v = generateRestrictedServiceView(entry)


            // i counts only configurable rows, each followed by a 12 px spacer. With six such
            // rows, rows 0 to 3 go in the left column and rows 4 and 5 in the right.
            if (i > 3) {
                llParentalControlRestrictedServicesRightColumn.addView(v)
                val l = View(context)
                l.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12
                )
                llParentalControlRestrictedServicesRightColumn.addView(l as View)
            } else {
                llParentalControlRestrictedServicesLeftColumn.addView(v)
                val l = View(context)
                l.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12
                )
                llParentalControlRestrictedServicesLeftColumn.addView(l as View)
            }
            // The empty click listener that follows makes each row clickable. ENTER's performClick
            // on a highlighted row therefore runs nothing and does not toggle its checkbox.
            i++
            v?.setOnClickListener { }

            if (v != null)
                this.restrictedServices?.add(v)
        }


        llAuthorizedData?.visibility = View.VISIBLE
        btnChangePassword?.visibility = View.INVISIBLE
        llAuthorizedData?.requestFocus()
        removeKeyboard()
        tvTitle?.text = context.getString(R.string.title_parental_control_authorized)
        removeKeyboard()
        setListForArrows()

    }


    /**
     * Inflates one row and stores the map entry as its tag for updateRestrictedServices. It labels
     * the row with the tag's localized name and sets the checkbox from isRestricted. The listener
     * is attached after that state is set, so building a row fires no onCheckedChanged. Returns
     * null when there is no configuration.
     */
    private fun generateRestrictedServiceView(grp: Map.Entry<Int, Tag>): View? {
        val v = View.inflate(context, R.layout.view_parental_control_restricted_item, null)
        v.tag = grp


        val tv = v.findViewById<TextView>(R.id.tvRestrict)
        ViewUtils.setTextAppearance(context, tv, R.style.TViiiiParentalControlText)
        tv.text = grp.value.name.getLocalizedText(context)

        val config = DataManager.config.value ?: return null
        try {
            config.template.parentalControlPopup
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }

        val cb = v.findViewById<CheckBox>(R.id.tbtnRestrict)
        cb.setChecked(grp.value.isRestricted)
        cb.setOnCheckedChangeListener(this)

        return v
    }

    /**
     * Must be set before loadView, which checks it to open the code prompt for a protected tile.
     */
    fun setProtectedScreenId(protectedScreenId: Int) {
        this.protectedScreenId = protectedScreenId
    }

    fun setPopupHolderView(popupHolderView: BradabexPopUpView) {
        this.popupHolderView = popupHolderView
    }

    /**
     * Handles keys forwarded to the popup. It rebuilds the arrow list first, so the list follows
     * current visibility, and on the reminder any key acknowledges and closes before the key
     * itself is handled. BACK submits OK and removes the popup; the arrows move the highlight on
     * LOGIN, AUTHORIZED and REMOTE_REMINDER; ENTER clicks the highlighted entry.
     */
    fun onKeyDown(keyCode: Int) {
        Log.d(TAG, "onKeyDown currentLocation=$currentLocation")
        Log.d(TAG, "onKeyDown keyCode=$keyCode")

        setListForArrows()

        if (currentScreen == CurrentScreen.REMOTE_REMINDER) {
            Preferences.setRemoteCursorReminder(getContext(), true)
            popupHolderView!!.dismiss()
        }

        when (keyCode) {

            KeyEvent.KEYCODE_BACK -> {
                // BACK first clicks OK, so on the authorized screen the checkboxes are saved and
                // on the code screens the typed code is checked. The popup is then removed from
                // the activity root by its "parental_control_popup" tag, not through the holder.
                btnOK?.performClick()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                removeKeyboard()
                val activityRootView = ViewUtils.getActivityRootView(context)
                stopTimer()
                activityRootView.removeView(activityRootView.findViewWithTag<View>("parental_control_popup"))
                BradabexActivity.switchToPrentalDialog = false
            }

            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (currentScreen == CurrentScreen.LOGIN || currentScreen == CurrentScreen.AUTHORIZED || currentScreen == CurrentScreen.REMOTE_REMINDER) {
                    // Each arrow press restarts the timer. Ten seconds after the last press,
                    // stopTimer clears the button highlights.
                    restartTimer()
                    // Moving back stops at the first entry: at 0 nothing changes, and entry 0
                    // keeps focus. From -1, the first press highlights entry 0 instead.
                    if (currentLocation > 0) {

                        if (olbBackGround != null && currentLocation != -1) {
                            ViewUtils.setBackgroundDrawable(
                                list[currentLocation],
                                olbBackGround
                            )
                        } else {
                            if (currentLocation != -1) {
                                try {
                                    list[currentLocation].setBackgroundResource(0)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                        removeHoverBackground()
                        currentLocation--
                        olbBackGround = list[currentLocation].background
                        when (list[currentLocation].id) {
                            R.id.btnChangeAccessCode -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnChangePassword?.setTextColor(Color.WHITE)
                            }

                            R.id.btnRestrictedServices -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnRestrictedServices?.setTextColor(Color.WHITE)
                            }

                            R.id.btnParentalCancel1 -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                ivParentalExit?.setImageResource(R.drawable.icon_quit_on)
                                tvCloseButtonText?.setTextColor(Color.WHITE)
                            }

                            R.id.btnParentalOK -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnOK?.setTextColor(Color.WHITE)
                            }

                            R.id.btnPasswordChange -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnPasswordChange?.setTextColor(Color.WHITE)
                            }

                            else -> ViewUtils.setBackgroundDrawable(
                                list[currentLocation],
                                resources.getDrawable(R.drawable.pop_up_button_background)
                            )
                        }

                    } else if (currentLocation == -1) {


                        removeHoverBackground()
                        currentLocation++
                        olbBackGround = list[currentLocation].background
                        when (list[currentLocation].id) {
                            R.id.btnChangeAccessCode -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnChangePassword?.setTextColor(Color.WHITE)
                            }

                            R.id.btnRestrictedServices -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnRestrictedServices?.setTextColor(Color.WHITE)
                            }

                            R.id.btnParentalCancel1 -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                ivParentalExit?.setImageResource(R.drawable.icon_quit_on)
                                tvCloseButtonText?.setTextColor(Color.WHITE)
                            }

                            R.id.btnParentalOK -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnOK?.setTextColor(Color.WHITE)
                            }

                            R.id.btnPasswordChange -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnPasswordChange?.setTextColor(Color.WHITE)
                            }

                            else -> ViewUtils.setBackgroundDrawable(
                                list[currentLocation],
                                resources.getDrawable(R.drawable.pop_up_button_background)
                            )
                        }

                    }
                    list[currentLocation].requestFocus()
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (currentScreen == CurrentScreen.LOGIN || currentScreen == CurrentScreen.AUTHORIZED || currentScreen == CurrentScreen.REMOTE_REMINDER) {
                    restartTimer()
                    // At the last entry nothing moves. With an empty list currentLocation stays
                    // -1, and the focus request below throws IndexOutOfBoundsException, which is
                    // caught.
                    if (currentLocation < list.size - 1) {
                        if (olbBackGround != null && currentLocation != -1) {
                            ViewUtils.setBackgroundDrawable(
                                list[currentLocation],
                                olbBackGround
                            )
                        } else {
                            if (currentLocation != -1) {
                                try {
                                    list[currentLocation].setBackgroundResource(0)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                        removeHoverBackground()

                        currentLocation++
                        olbBackGround = list[currentLocation].background
                        when (list[currentLocation].id) {
                            R.id.btnChangeAccessCode -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnChangePassword?.setTextColor(Color.WHITE)
                            }

                            R.id.btnRestrictedServices -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnRestrictedServices?.setTextColor(Color.WHITE)
                            }

                            R.id.btnParentalCancel1 -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                ivParentalExit?.setImageResource(R.drawable.icon_quit_on)
                                tvCloseButtonText?.setTextColor(Color.WHITE)
                            }

                            R.id.btnParentalOK -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnOK?.setTextColor(Color.WHITE)
                            }

                            R.id.btnPasswordChange -> {
                                list[currentLocation].setBackgroundResource(R.drawable.pop_up_button_background)
                                btnPasswordChange?.setTextColor(Color.WHITE)
                            }

                            else -> ViewUtils.setBackgroundDrawable(
                                list[currentLocation],
                                resources.getDrawable(R.drawable.pop_up_button_background)
                            )
                        }

                    }
                    try {
                        list[currentLocation].requestFocus()
                    } catch (e: IndexOutOfBoundsException) {
                    }

                }
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                Log.d("enterPressed", currentScreen.name + " ")
                // On the reminder, the check at the top of this method has already closed the
                // popup; this branch writes the acknowledgement again.
                if (currentScreen == CurrentScreen.REMOTE_REMINDER) {
                    Preferences.setRemoteCursorReminder(getContext(), true)
                    popupHolderView!!.dismiss()
                }
                // ENTER focuses and clicks the highlighted entry; on login, for example, that
                // opens the code prompt through onClick. Exceptions from a stale index are
                // swallowed, and the idle timer is stopped, which also clears the button
                // highlights.
                if (currentScreen == CurrentScreen.LOGIN || currentScreen == CurrentScreen.AUTHORIZED || currentScreen == CurrentScreen.REMOTE_REMINDER) {
                    if (currentLocation != -1)
                        try {
                            list[currentLocation].requestFocus()
                            list[currentLocation].performClick()
                        } catch (e: Exception) {

                        }

                    stopTimer()
                }
            }

        }
    }

    internal fun subViews(): Array<TextView>? {
        return null
    }

    /**
     * The screens of the popup. Each show method sets its value, and onClick, loadView and
     * onKeyDown branch on it; arrow navigation runs only on LOGIN, AUTHORIZED and REMOTE_REMINDER.
     */
    enum class CurrentScreen {
        LOGIN,
        AUTHORIZED,
        ENTER_PASS,
        CHANGE_PASSWORD,
        ENTER_TECH_PASS,
        REMOTE_REMINDER
    }

    /**
     * Receives accepted technician codes. The flag is true for the fixed code and for the code
     * derived from the registration id, and false for the id's full first part; the string is the
     * code that matched.
     */
    interface TechLoginListener {
        fun onTechLoginValid(isSupervisor: Boolean, techLogginString: String)
    }

    companion object {
        internal val TAG: String = BradabexParentalControlPopupView::class.java.simpleName
        /**
         * A single Handler shared by every instance through the companion object, bound to the
         * looper of the thread that first loads the class. Each instance posts its own timer, so
         * removeCallbacks(timer) cancels only that instance's runs.
         */
        private val timerHandler = Handler()
    }

    internal var remoteReminderTimer: Runnable = Runnable { }
    private val DELAY = 10000
    /**
     * Drops any pending run of timer and schedules a new one DELAY ms (10 s) later, so the
     * highlight is cleared 10 s after the last arrow key.
     */
    protected fun restartTimer() {
        timerHandler.removeCallbacks(timer)
        timerHandler.postDelayed(timer, DELAY.toLong())

    }

    /**
     * Clears the hover and button highlights and cancels any pending timer run. The timer itself
     * calls this method, so a scheduled run ends the cycle.
     */
    protected fun stopTimer() {
        removeHoverBackground()
        timerHandler.removeCallbacks(timer)

    }

    /**
     * Runs the timer at the next turn of the handler's queue, not after DELAY.
     */
    protected fun callTimer() {
        timerHandler.post(timer)

    }

    internal val timer: Runnable = Runnable {
        stopTimer()
    }

    /**
     * Posting this clicks the password-change button, which opens the code prompt through onClick.
     */
    internal val run: Runnable = Runnable { btnPasswordChange?.performClick() }

    /**
     * Shared key listener for the earlier digit fields on both code screens. It submits through OK
     * only when the field receiving the key and the screen's last field both hold text, so typing
     * the earlier digits never submits early.
     */
    internal var key: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            // Only key-up is handled, so each press acts once.
            if (event.action != KeyEvent.ACTION_UP) return false
            val etid = v as EditText
            val length = etid.text.toString()
            val IdAsString = etid.resources.getResourceName(etid.id)

            Log.d(TAG, "IdAsString = $IdAsString")
            // On CHANGE_PASSWORD the last field is etvrdigit4; on every other screen it is code4.
            val lastField = if (currentScreen == CurrentScreen.CHANGE_PASSWORD) etvrdigit4 else code4
            // For example, on the prompt with code1 to code3 filled and code4 empty, releasing a
            // digit key in code3 does nothing. Once code4 is filled, releasing any key other than
            // delete or a direction in these fields clicks OK; BACK on a filled field clicks OK
            // and then cancel.
            if (length.length != 0 && !isKeyTooSoon && !lastField?.text.isNullOrEmpty()) {
                if (keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_UP) {

                    btnOK?.performClick()
                }
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                btnCancel?.performClick()

            }

            return false
        }
    }
}
