/*
 * Runs a TV settings screen with four controls: a language button, a wipe-user-data button, an
 * image switch that stores the temperature-unit preference, and a login button. D-pad keys reach
 * onKeyDown, which moves a key-focus index through `list`, saves the focused view's background and
 * draws a border on it. Mouse hover keeps its own saved backgrounds in two parallel lists.
 * Key-focus and hover highlights are cleared by runnables posted on a shared handler after DELAY.
 * A receiver registered only between onResume and onPause adds a spinner on request, and each
 * switch change is persisted and broadcast as a weather UI update.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.addition.BradabexBorder
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog
import com.bradabex.viggoandroidtvlauncher.addition.BradabexTileBorderHandler
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.parental_control.ParentalControlPopup
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexFooterView

/**
 * Description: creates parent/login popup and offers to perform personal data delete
 */
class BradabexLoginActivity : BradabexActivityWithProgressBar() {
    private var bradabexFooterView: BradabexFooterView? = null
    /**
     * Cached temperature-unit preference: true shows the `on` drawable or
     * usersettings_f_button_selected, false shows `off` or usersettings_c_button_selected.
     */
    internal var on = false
    internal var switch1: ImageView? = null
    private var btnChangeSystemLanguage: Button? = null
    private var btnWipeUserData: Button? = null
    private var btnLogin: Button? = null
    private var context: Context? = null
    private var llsettingsheadrer: LinearLayout? = null
    /**
     * Parallel to hoverViews: the entry at index i is the drawable to restore on hoverViews[i]
     * when its hover highlight is removed.
     */
    private var hoverBackgrounds: MutableList<Drawable>? = null
    private var hoverViews: MutableList<View>? = null
    /**
     * Background of the key-focused view, captured just before its border is drawn, so it can be
     * put back when focus moves or times out.
     */
    private var olbBackGround: Drawable? = null
    private val list = ArrayList<View>()

    /**
     * Posted DELAY ms after the latest hover enter, so a hover highlight is cleared even if no
     * exit event arrives.
     */
    internal var removeHoverRunnable: Runnable = object : Runnable {
        override fun run() {
            removeHoverBackground()
        }
    }

    /**
     * Each broadcast adds another large spinner, centred in the parent of the language button;
     * this needs initView to have run, or the `!!` throws.
     */
    var showProgressBar: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG1, "showProgressBar ")
            val pb = ProgressBar(context, null, android.R.attr.progressBarStyleLarge)

            val progressBarParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            pb.layoutParams = progressBarParams
            ((btnChangeSystemLanguage!!.parent) as ViewGroup).addView(pb)
            pb.visibility = View.VISIBLE
        }
    }


    /**
     * The content view is set before super.onCreate, so the views of usersettings already exist
     * when the parent's creation code runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        app = (applicationContext as TViiiiApplication)
        setContentView(R.layout.usersettings)
        super.onCreate(savedInstanceState)

        // currentLocation lives in the companion object and outlives any instance, so it is reset
        // to -1 (no key focus) for each new screen.
        currentLocation = -1
        Log.d(TAG, "onCreate")

        context = applicationContext
        hoverBackgrounds = ArrayList()
        hoverViews = ArrayList()
        isNewProgress = true
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // A failure while reading the preference is swallowed, and `on` keeps its value of false.
        try {
            on = Preferences.getTemperatureUnits(this)
            if (on) {
                switch1?.setImageResource(R.drawable.on)
            } else {
                switch1?.setImageResource(R.drawable.off)
            }
        } catch (e: Exception) {
        }

        // Shared flag on BradabexActivity; it is cleared again in onPause and when Back is
        // pressed.
        BradabexActivity.switchToUserSettings = true
        val inst = BradabexTileBorderHandler.getInstanse()
        inst.setActivity(this)
    }


    /**
     * Puts back every saved hover look: the switch gets its drawable as an image, other views as a
     * background. Both lists are then emptied, so later hover-exit events for those views find
     * nothing to restore.
     */
    fun removeHoverBackground() {
        if (hoverBackgrounds != null)
            Log.i("TileSelector", "removeHoverBackground hoverBackgrounds.size()=" + hoverBackgrounds!!.size)
        if (hoverViews != null) {
            try {
                for (i in hoverViews!!) {
                    if (i == switch1)
                        switch1?.setImageDrawable(hoverBackgrounds!![hoverViews!!.indexOf(i)])
                    else
                        ViewUtils.setBackgroundDrawable(i, hoverBackgrounds!![hoverViews!!.indexOf(i)])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            hoverViews?.clear()
            if (hoverBackgrounds != null)
                hoverBackgrounds!!.clear()
        }
    }


    /**
     * timerHandler is a companion Handler shared by all instances, so pending callbacks must be
     * removed here, or they would later touch this destroyed screen's views.
     */
    override fun onDestroy() {
        timerHandler.removeCallbacks(timer)
        timerHandler.removeCallbacks(removeHoverRunnable)
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    /**
     * Sets the plain on/off image, persists `on` and broadcasts a weather UI update on every call,
     * including calls made only to reset the image.
     */
    private fun setSwitchBG(switch1: ImageView) {
        Log.d(TAG, " setSwitchBG on=" + on)
        if (on) {
            switch1.setImageResource(R.drawable.on)
            Preferences.setTemperatureUnits(this, true)
        } else {
            switch1.setImageResource(R.drawable.off)
            Preferences.setTemperatureUnits(this, false)
        }
        sendBroadcast(Intent(Settings.INTENT_UI_WEATHER_UPDATE))
    }


    /**
     * Unregisters the receiver that onResume registered, so spinner requests are handled only
     * while the screen is in the foreground.
     */
    override fun onPause() {
        Log.d(TAG, "onPause")
        BradabexActivity.switchToUserSettings = false
        unregisterReceiver(showProgressBar)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        registerReceiver(showProgressBar, IntentFilter(Settings.INTENT_DISPLAY_PROGRESSBAR))
    }

    /**
     * A failed lookup or cast is caught, and the fields not yet assigned stay null; the safe calls
     * below then skip those views.
     */
    override fun initView() {

        try {
            bradabexFooterView = findViewById<View>(R.id.bradabex_footer_usr_set) as BradabexFooterView

            llsettingsheadrer = findViewById<View>(R.id.llsettingsheadrer) as LinearLayout
            btnLogin = findViewById<View>(R.id.btnLogin) as Button
            btnChangeSystemLanguage = findViewById<View>(R.id.btnChangeLanguage) as Button

            btnWipeUserData = findViewById<View>(R.id.btnWipeUserData) as Button
            switch1 = findViewById<View>(R.id.switch1) as ImageView
        } catch (e: Exception) {
            e.printStackTrace()
        }

        switch1?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.d(TAG, "onClick switch1")
                Log.d(TAG, "on=" + on)
                // Toggles the cached value before choosing an image, so the image and the stored
                // preference reflect the new state.
                on = !on
                // Index 2 of `list` is the switch, so when it holds key focus the selected variant
                // is shown to keep the focus look; otherwise setSwitchBG shows the plain image.
                if (currentLocation == 2) {
                    if (on) {
                        switch1?.setImageResource(R.drawable.usersettings_f_button_selected)
                        Preferences.setTemperatureUnits(this@BradabexLoginActivity, true)
                        sendBroadcast(Intent(Settings.INTENT_UI_WEATHER_UPDATE))
                    } else {
                        switch1?.setImageResource(R.drawable.usersettings_c_button_selected)
                        Preferences.setTemperatureUnits(this@BradabexLoginActivity, false)
                        sendBroadcast(Intent(Settings.INTENT_UI_WEATHER_UPDATE))
                    }
                } else {
                    switch1?.let { setSwitchBG(it) }
                }
                // Any toggle pushes back the idle timeout by another DELAY ms.
                restartTimer()
            }
        })


        // Stores the popup that ParentalControlPopup.show returns on the footer view.
        btnLogin?.setOnClickListener { bradabexFooterView!!.popupParental = ParentalControlPopup.show(this, null, -2) }


        val btnChangeLanguage = findViewById<Button>(R.id.btnChangeLanguage)

        btnChangeLanguage?.setOnClickListener {
            // Anchors the language menu to the language button and stores the result on the footer
            // view; the result is null when that button was not found.
            bradabexFooterView!!.popunLang = btnChangeSystemLanguage?.let { MultilangUtils.showLangMenu(this@BradabexLoginActivity, it, true) }
        }


        // Only broadcasts a confirmation-dialog request with scenario WIPE_PERSONAL_DATA; no data
        // is deleted in this class.
        btnWipeUserData?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(Settings.INTENT_SHOW_DIALOG)
                intent.putExtra(BradabexDialog.INTENT_EXTRA_KEY_ALERT_ICON, R.drawable.icon_alarm)
                intent.putExtra(BradabexDialog.INTENT_EXTRA_KEY_ALERT_TITLE, getString(R.string.title_wipe_user_data_configrmation_box))
                intent.putExtra(BradabexDialog.INTENT_EXTRA_KEY_ALERT_CONTENT, getString(R.string.content_wipe_user_data_configrmation_box))
                intent.putExtra(BradabexDialog.INTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED, false)
                intent.putExtra(BradabexDialog.INTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE, getString(R.string.proceed))
                intent.putExtra(BradabexDialog.INTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE, getString(R.string.cancel))
                intent.putExtra(BradabexDialog.INTENT_EXTRA_KEY_SCENARIO_ID, BradabexDialog.SCENARIO.WIPE_PERSONAL_DATA)
                sendBroadcast(intent)
            }
        })

    }

    /**
     * Shows the stored unit as the switch background, then appends the four controls to `list` in
     * D-pad order and attaches the shared hover listener to each.
     */
    override fun loadView() {
        try {

            if (Preferences.getTemperatureUnits(this)) {
                switch1?.setBackgroundResource(R.drawable.on)
            } else {
                switch1?.setBackgroundResource(R.drawable.off)
            }

            // D-pad focus order; index 2 is the temperature switch
            btnChangeSystemLanguage?.let { list.add(it) }
            btnWipeUserData?.let { list.add(it) }
            switch1?.let { list.add(it) }
            btnLogin?.let { list.add(it) }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                btnChangeSystemLanguage?.setOnHoverListener(hoverListener)
                btnWipeUserData?.setOnHoverListener(hoverListener)
                switch1?.setOnHoverListener(hoverListener)
                btnLogin?.setOnHoverListener(hoverListener)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Returns false, so hover events are never consumed and the views' own hover handling still
     * runs.
     */
    internal var hoverListener: View.OnHoverListener = object : View.OnHoverListener {
        override fun onHover(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_HOVER_ENTER -> {

                    Log.i("TileSelector", "onHover ACTION_HOVER_ENTER hoverBackgrounds.size()=" + hoverBackgrounds!!.size)
                    // Running the timer at once drops any key-focus highlight and sets
                    // currentLocation to -1, so key focus and hover highlight never show together.
                    timer.run()
                    // The switch is highlighted through its image, so the saved entry is a fresh
                    // on/off drawable matching `on`, not the drawable it actually shows.
                    if (v == list[2]) {
                        if (on) {
                            val db = ContextCompat.getDrawable(this@BradabexLoginActivity, R.drawable.on)
                            if (db != null)
                                hoverBackgrounds?.add(db)
                            hoverViews?.add(v)
                            switch1?.setImageResource(R.drawable.usersettings_f_button_selected)
                        } else {
                            val db = ContextCompat.getDrawable(this@BradabexLoginActivity, R.drawable.off)
                            if (db != null)
                                hoverBackgrounds?.add(db)
                            hoverViews?.add(v)
                            switch1?.setImageResource(R.drawable.usersettings_c_button_selected)
                        }
                    } else {
                        // Other views keep their current background for restoring, then get the
                        // same border that key focus uses.
                        hoverBackgrounds!!.add(v.background)
                        hoverViews!!.add(v)
                        ViewUtils.setBackgroundDrawable(v, BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).drawable)
                    }
                    // Cancelling before posting means only the latest hover enter sets when all
                    // hover highlights are removed.
                    timerHandler.removeCallbacks(removeHoverRunnable)
                    timerHandler.postDelayed(removeHoverRunnable, Companion.DELAY.toLong())
                }

                MotionEvent.ACTION_HOVER_EXIT -> {

                    // The check skips views whose saved look was already restored and dropped by
                    // removeHoverBackground.
                    if (hoverViews?.contains(v)!!) {
                        Log.i("TileSelector", "onHover ACTION_HOVER_EXIT hoverBackgrounds.size()=" + hoverBackgrounds!!.size)
                        if (v == switch1)
                            switch1?.setImageDrawable(hoverBackgrounds!![hoverViews!!.indexOf(v)])
                        else
                            ViewUtils.setBackgroundDrawable(v, hoverBackgrounds!![hoverViews!!.indexOf(v)])
                        hoverBackgrounds!!.remove(hoverBackgrounds!![hoverViews!!.indexOf(v)])
                        hoverViews!!.remove(v)
                    }
                }
            }
            return false
        }
    }


    /**
     * Cancels any pending run and posts a new one, so the timer fires DELAY ms (10 s) after the
     * latest interaction.
     */
    protected fun restartTimer() {
        timerHandler.removeCallbacks(timer)
        timerHandler.postDelayed(timer, Companion.DELAY.toLong())

    }

    protected fun stopTimer() {
        timerHandler.removeCallbacks(timer)
    }

    /**
     * Posts the timer without delay, so it runs on the next pass of the handler's looper.
     */
    protected fun callTimer() {
        timerHandler.post(timer)
    }


    /**
     * Idle timeout: restores the saved background of the key-focused entry, or clears it when none
     * was saved. It then sets focus to -1 and calls setSwitchBG, which also persists and
     * broadcasts the unit.
     */
    private val timer = object : Runnable {
        override fun run() {
            if (currentLocation >= 0)
                if (olbBackGround != null)
                    ViewUtils.setBackgroundDrawable(list[currentLocation], olbBackGround!!)
                else if (currentLocation != -1)
                    list[currentLocation].setBackgroundResource(0)
            currentLocation = -1
            switch1?.let { setSwitchBG(it) }

        }
    }

    /**
     * currentLocation is -1 when no control has key focus and 0–3 as an index into `list`; each
     * move restores the old entry's look before drawing the new one.
     */
    public override fun onKeyDown(keyCode: Int) {
        Log.d(TAG, "onKeyDown currentLocation=" + currentLocation)
        Log.d(TAG, "onKeyDown keyCode=" + keyCode)

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                restartTimer()
                removeHoverBackground()
                // Example: at 3 (login) Up restores the login background, moves to 2 and shows the
                // switch's selected image; at 0 Up does nothing.
                if (currentLocation > 0) {
                    if (olbBackGround != null)
                        if (currentLocation == 2)
                            switch1?.let { setSwitchBG(it) }
                        else
                            ViewUtils.setBackgroundDrawable(list[currentLocation], olbBackGround!!)
                    else if (currentLocation != -1) {
                        if (currentLocation == 2)
                            switch1?.let { setSwitchBG(it) }
                        else
                            list[currentLocation].setBackgroundResource(0)
                    }
                    currentLocation--
                    olbBackGround = list[currentLocation].background
                    if (currentLocation == 2) {
                        if (on) {
                            switch1?.setImageResource(R.drawable.usersettings_f_button_selected)
                        } else {
                            switch1?.setImageResource(R.drawable.usersettings_c_button_selected)
                        }
                    } else
                        ViewUtils.setBackgroundDrawable(list[currentLocation], BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).drawable)
                } else if (currentLocation == -1) {
                    currentLocation++
                    olbBackGround = list[currentLocation].background
                    ViewUtils.setBackgroundDrawable(list[currentLocation], BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).drawable)
                }
            }


            KeyEvent.KEYCODE_DPAD_DOWN -> {
                removeHoverBackground()
                restartTimer()
                // With four entries Down moves until index 3; at 3 the check 3 < 3 fails and
                // control passes to the footer.
                if (currentLocation < list.size - 1) {
                    // Coming from -1 there is nothing to restore, and Down lands on index 0.
                    if (olbBackGround != null && currentLocation != -1) {
                        if (currentLocation == 2)
                            switch1?.let { setSwitchBG(it) }
                        else {
                            ViewUtils.setBackgroundDrawable(list[currentLocation], olbBackGround!!)
                        }
                    } else if (currentLocation != -1) {
                        if (currentLocation == 2)
                            switch1?.let { setSwitchBG(it) }
                        else
                            list[currentLocation].setBackgroundResource(0)
                    }
                    currentLocation++
                    olbBackGround = list[currentLocation].background
                    if (currentLocation == 2) {
                        if (on) {
                            switch1?.setImageResource(R.drawable.usersettings_f_button_selected)
                        } else {
                            switch1?.setImageResource(R.drawable.usersettings_c_button_selected)
                        }
                    } else
                        ViewUtils.setBackgroundDrawable(list[currentLocation], BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).drawable)
                } else {
                    if (olbBackGround != null) {
                        ViewUtils.setBackgroundDrawable(list[currentLocation], olbBackGround!!)
                    }
                    // Stops the idle timer, switches into footer mode, lets the footer handle this
                    // key and clears list focus.
                    stopTimer()
                    BradabexActivity.setSwitchToFooter(true)
                    handleFooterEvents(keyCode)
                    currentLocation = -1
                }

            }
            // Stopping the timer keeps the focus highlight while the clicked control's popup or
            // dialog is open.
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                removeHoverBackground()
                if (currentLocation != -1) {
                    list[currentLocation].performClick()
                }
                stopTimer()
            }
            KeyEvent.KEYCODE_BACK -> {
                removeHoverBackground()
                finish()
                switchToUserSettings = false
            }

            // Left and Right act only on the switch; performClick goes through its click listener,
            // where currentLocation == 2 keeps the selected image.
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                removeHoverBackground()
                if (currentLocation == 2)
                    switch1?.performClick()
            }

        }
    }


    companion object {
        private val TAG = BradabexLoginActivity::class.java.simpleName
        private val borderCornerRadius = 0
        private val borderStrokeWidth = 5
        private val borderStrokeColor = Color.argb(255, 0, 181, 236)
        /**
         * Shared key-focus index; the value -1 means nothing has key focus.
         */
        private var currentLocation = -1
        /**
         * Milliseconds, used both as the idle timeout and as the delay before hover highlights are
         * removed.
         */
        private val DELAY = 10000L
        /**
         * A single Handler shared by every instance; onDestroy removes this screen's callbacks
         * from it.
         */
        private val timerHandler = Handler()
    }
}
