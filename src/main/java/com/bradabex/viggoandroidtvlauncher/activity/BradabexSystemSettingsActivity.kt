/*
 * Shows a settings screen for a TV launcher: a column of D-pad focusable buttons, two checkbox
 * images bound to stored preferences, and rows of device facts such as IP, MAC, model, build
 * number and launcher version. onCreate sets the layout before calling super.onCreate; initView
 * picks the supervisor or technician column from an intent extra and builds it through
 * buildColumn, and loadView fills the info rows. buildColumn wires an explicit focus loop through
 * the buttons and both checkboxes, and onKeyDown follows those ids on D-pad up and down and clicks
 * the focused view on Enter. Button taps reach onClick, which launches other apps, system settings
 * or activities, and onStop finishes the activity so each visit starts fresh.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.app.AlarmManager
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.addition.BradabexTileBorderHandler
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.legacy.application.AndroidApplication
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.utilities.YouTubeUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexTextView
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Implements View.OnClickListener so createButtonView can pass the activity itself as the listener
 * for every generated button.
 */
class BradabexSystemSettingsActivity : BradabexActivityWithProgressBar(), View.OnClickListener {
    /**
     * Collects each button buildColumn creates, in creation order.
     */
    private val list: ArrayList<View> = ArrayList<View>()
    
    /**
     * Kept so onResume can refresh the IP text; stays null when loadView found no address, and
     * then no IP row is shown for this instance.
     */
    private var tvIP: BradabexTextView? = null
    /**
     * Last non-empty IP address read by loadView.
     */
    var IP: String? = null
    private var llSTBInfo: LinearLayout? = null
    /**
     * Holds the dialog adRunnable last showed, so a new one can replace it.
     */
    var alertDialogLB: AlertDialog? = null
    val handler = Handler()

    /**
     * Shows a single OK dialog with the press_home_after_delete message; any dialog it showed
     * earlier is dismissed first, so repeated runs leave only one on screen.
     */
    val adRunnable: Runnable = Runnable {
        val builder = AlertDialog.Builder(this)
        val resources = resources
        builder.setMessage(resources.getString(R.string.press_home_after_delete))
            .setPositiveButton(
                 "OK"
            ) { dialog, whichButton ->
                dialog.dismiss()
            }
        alertDialogLB?.dismiss()
        alertDialogLB = builder.create()
        alertDialogLB?.show()
    }

    /**
     * Is invoked when the activity is first created
     *
     * @param savedInstanceState the existing or saved
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        // The layout is set before super.onCreate so its views already exist while the
        // superclass's onCreate runs.
        setContentView(R.layout.layout_system_settings)

        super.onCreate(savedInstanceState)

        val window = window
        // Keeps the display awake while this screen is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // currentLocation lives in the companion object, so it is shared by all instances; it is
        // reset here for each new screen.
        currentLocation = -1

        val bmList: MutableList<Bitmap?> = ArrayList<Bitmap?>()
        val bmList2: MutableList<Bitmap?> = ArrayList<Bitmap?>()

        this.isNewProgress = true
        // switchToSystemSettings is true from onCreate and onResume until onPause clears it,
        // marking this screen as the one in front.
        switchToSystemSettings = true

        // Hands this activity to the shared tile border handler instance.
        val tileBorderHandler: BradabexTileBorderHandler = BradabexTileBorderHandler.getInstanse()
        tileBorderHandler.setActivity(this)
    }

    override fun initView() {
        llSTBInfo = findViewById<View>(R.id.llSTBInfo) as LinearLayout

        // load specific dashboard mode by intent param (supervisor or technician)
        val lIntent = intent
        // A missing extra counts as false, so the technician column is the default.
        if (lIntent.getBooleanExtra("isSupervisorMode", false)) {
            loadSuperVisorDashboard()
        } else {
            loadTechnicianDashboard()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }


    override fun onPause() {
        Log.e(TAG, "onPause")
        // Cleared before super.onPause so the flag is already false while the base class pauses.
        switchToSystemSettings = false
        super.onPause()
    }

    override fun loadView() {
        // Each info row is a new BradabexTextView appended to llSTBInfo, in this order: IP, MAC,
        // model, build number, launcher version.
        val ip = NetUtils.getIPAddress(true)
        Log.d("EthernetIP", ip)

        // No IP row is added when no address is found, and onResume cannot add one later because
        // it only updates an existing tvIP.
        if (!ip.isNullOrEmpty()) {
            IP = ip
            tvIP = BradabexTextView(this)
            tvIP!!.text = "IP : " + (if (ip!!.isEmpty()) "unknown" else ip)
            llSTBInfo!!.addView(tvIP)
        }

        var tvTmp: BradabexTextView
        try {
            // If the stored MAC is null the !! throws, the catch prints it and the MAC row is
            // skipped while the remaining rows are still added.
            val keyWifiMac = Preferences.getKeyWifiMac(this)
            tvTmp = BradabexTextView(this)
            tvTmp.text = "MAC : " + keyWifiMac!!
            llSTBInfo!!.addView(tvTmp)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        try {
            tvTmp = BradabexTextView(this)
            tvTmp.text = "STB : " + Build.MODEL
            llSTBInfo!!.addView(tvTmp)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        tvTmp = BradabexTextView(this)
        // Build.DISPLAY is the build id string meant for display to the user.
        tvTmp.text = "Build Number : " + Build.DISPLAY
        llSTBInfo!!.addView(tvTmp)

        // The version must be non-null, since the !! below throws otherwise and this call is not
        // inside a try.
        val version = AndroidApplication.getInstalledApplicationVersion(this, "com.bradabex.viggoandroidtvlauncher")
        tvTmp = BradabexTextView(this)
        // In the format, %2$-40s takes the second argument, the version, left-justified in 40
        // columns, and the plain %s then takes the first argument, since explicit indexes do not
        // advance the ordinary index. Example: version "1.4 .2" loses its spaces to "1.4.2", which
        // is padded to 40 characters and followed by BradabexAndroidTVLauncher.
        tvTmp.text = String.format("%2\$-40s%s", "BradabexAndroidTVLauncher", version!!.replace(" ", ""))
        llSTBInfo!!.addView(tvTmp)
    }

    /**
     * Auxiliary method needed for getting the output of the shell commands executed inside the app
     * @param command the shell command to be executed
     * @return the result for the command
     */
    fun Executer(command: String): String {
        // Stdout is read fully before waitFor, so the process is not left blocked on a full stdout
        // pipe; on any exception the trace is printed and whatever was collected so far, possibly
        // an empty string, is returned.
        val output = StringBuilder()

        try {
            // exec(String) splits the command on whitespace with no shell, so quoting and pipes
            // are not interpreted. The process is waited for after its output has been read.
            val process = Runtime.getRuntime().exec(command)
            val reader = BufferedReader(
                InputStreamReader(process.inputStream, Charsets.UTF_8)
            )

            // use closes the reader after readText has read to the end of the stream.
            output.append(reader.use { it.readText() })

            // Falls back to the error stream when there is no standard output
            if (output.isEmpty()) {
                val reader = BufferedReader(
                    InputStreamReader(process.errorStream, Charsets.UTF_8)
                )
                output.append(reader.use { it.readText() })
            }
            // The exit code from waitFor is ignored; the caller only gets text.
            process.waitFor()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return output.toString()
    }

    /**
     * Is invoked when you tap the buttons
     *
     * @param view The view you tapped
     */
    override fun onClick(view: View) {
        Log.e(TAG, "onClick")

        // Every branch runs inside one try, so a failed launch, such as an Intent with no matching
        // activity, is only logged and the screen stays open.
        try {
            when (view.id) {
                R.id.btnADM -> {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launch activity; the exception startActivity then raises is caught
                    // below.
                    val intent =
                        packageManager.getLaunchIntentForPackage("com.dv.adm.bradabex")
                    startActivity(intent)
                }

                R.id.btnCatLog -> {
                    AndroidApplication.launchExternalApp(this, "com.nolanlawson.logcat")
                }

                R.id.btnFileExplorer -> {
                    AndroidApplication.launchExternalApp(
                        this,
                        "com.rhmsoft.fm"
                    )
                }

                R.id.btnFirmwareUpdate -> {
                    AndroidApplication.launchExternalApp(
                        this,
                        "com.geniatech.upgrade"
                    )
                }

                R.id.btnGeneralSettings -> {
                    // Opens the system Settings screen through its action string.
                    startActivityForResult(Intent("android.settings.SETTINGS"), 0)
                }

                R.id.btnImportContent -> {
                    // Starts whichever activity handles this custom action string; if none does,
                    // the catch below logs it.
                    startActivity(
                        Intent(
                            "app.lean_client.tviiii.ui.BradabexSetupAutomatedSetupWizard"
                        )
                    )
                }

                R.id.btnReboot -> {
                    val alertDialog = AlertDialog.Builder(
                        this@BradabexSystemSettingsActivity
                    )
                    alertDialog.setTitle(
                        resources.getString(R.string.are_you_sure)
                    )
                    alertDialog.setNegativeButton(
                        "No"
                    ) { dialog, which -> dialog.dismiss() }
                    // The Yes handler writes a log line and dismisses the dialog; No only
                    // dismisses it.
                    alertDialog.setPositiveButton(
                        "Yes"
                    ) { dialog, which ->
                        try {
                            Log.d(TAG, "LeanClient will reboot device")
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        dialog.dismiss()
                    }
                    val alertDialog1 = alertDialog.create()
                    alertDialog1.show()
                }

                R.id.btnBradabexSettings -> {
                    startActivity(
                        Intent(
                            this,
                            BradabexRegistrationToBackendActivity::class.java
                        )
                    )
                }

                R.id.btnYouTubeVideo -> {
                    // The screen saver service is paused before the check, whether or not YouTube
                    // is installed.
                    app.pauseScreenSaverService()
                    if (YouTubeUtils.isYouTubeInstalled(this)) {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/watch?v=z5W7DVFKrcs")
                        )
                        // Setting the package sends the view intent straight to the YouTube app
                        // instead of letting the system pick a handler.
                        intent.setPackage("com.google.android.youtube")
                        startActivity(intent)
                    } else {
                        Toast.makeText(this, "Youtube not installed", Toast.LENGTH_LONG)
                            .show()
                    }
                }

                R.id.check_in_tv_on -> {
                    startActivity(Intent(this, LgActivityOld::class.java))
                }
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Is called when the activity has been stopped
     */
    override fun onStop() {
        // Finishing on stop removes this screen from the back stack, so returning to settings
        // creates a new instance and rebuilds the column and info rows.
        finish()
        super.onStop()
    }


    /**
     * Checks if the launcher application is set as default.
     *
     * @return a boolean specifying if the launcher is set as default
     */
    private val isMyAppLauncherDefault: Boolean
        get() {
            // Asks the package manager for preferred activities matching a MAIN/HOME filter; the
            // result is true if any returned component belongs to this package, and false when the
            // list is empty.
            val filters = IntentFilter(Intent.ACTION_MAIN)
            filters.addCategory(Intent.CATEGORY_HOME)
            val filterList: MutableList<IntentFilter> = ArrayList<IntentFilter>()
            filterList.add(filters)
            val myPackageName = this.packageName
            val activityList: MutableList<ComponentName> = ArrayList<ComponentName>()
            val pm = packageManager
            pm.getPreferredActivities(filterList, activityList, null)
            for (activity in activityList) {
                if (myPackageName == activity.packageName) {
                    return true
                }
            }
            return false
        }

    /**
     * Is invoked when the activity is resumed
     */
    override fun onResume() {
        Log.e(TAG, "onResume")

        // The service lookup must be non-null, as the !! throws otherwise; toggleSoftInput flips
        // the soft keyboard with the implicit-show flag.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)

        // Refreshes the IP
        val ip = NetUtils.getIPAddress(true)
        Log.d("EthernetIP", ip)
        // Only an existing tvIP is refreshed, with the same "IP : " prefix loadView uses.
        if (!StringUtilities.isNullOrEmpty(ip) && tvIP != null) {
            tvIP!!.text = "IP : " + (if (ip!!.isEmpty()) "unknown" else ip)
        }

        switchToSystemSettings = true

        // Passes the name Technician_Settings in both dashboard modes.
        sendView("Technician_Settings")

        super.onResume()
    }


    /**
     * Each row pairs a view id with the string resource for its label; buildColumn creates the
     * buttons in this order, which is also their up and down focus order.
     */
    private fun loadTechnicianDashboard() {
        // construct left column
        val leftColumnButtons = arrayOf(
            intArrayOf(
                R.id.btnBradabexSettings,
                R.string.btn_tech_dash_register
            ),
            intArrayOf(
                R.id.btnGeneralSettings,
                R.string.btn_tech_dash_general_settings
            ),
            intArrayOf(
                R.id.delete_leanback,
                R.string.btn_delete_leanback
            ),
            intArrayOf(R.id.check_in_tv_on, R.string.btn_check_in_tv_on)
        )
        buildColumn(R.id.llLeftColumn, leftColumnButtons, false)

    }

    private fun loadSuperVisorDashboard() {
        // construct left column

        val leftColumnButtons = arrayOf(
            intArrayOf(
                R.id.btnBradabexSettings,
                R.string.btn_tech_dash_register
            ),
            intArrayOf(
                R.id.btnGeneralSettings,
                R.string.btn_tech_dash_general_settings
            ),
            intArrayOf(
                R.id.delete_leanback,
                R.string.btn_delete_leanback
            ),
            intArrayOf(R.id.check_in_tv_on, R.string.btn_check_in_tv_on)
        )
        // Passes true as the supervisor flag to buildColumn.
        buildColumn(R.id.llLeftColumn, leftColumnButtons, true)
    }

    /**
     * Auxiliary method for creating the buttons inside the columns and setting their attributes
     * @param id the ID given to the button and to be used in handling the onClick event for the button
     * @param buttonText the text representing the button's text
     * @param isSuperVisorLauncher whether the button belongs to the supervisor dashboard
     * @return the full-constructed button
     */
    private fun createButtonView(
        id: Int,
        buttonText: String,
        isSuperVisorLauncher: Boolean
    ): Button {
        // The button takes the given id so onClick and the focus links in buildColumn can find it
        // by that id.
        val lButton = Button(this)
        lButton.setId(id)

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // setMargins takes pixels, so this is a 5 px gap on each side regardless of screen
        // density.
        params.setMargins(5,5,5,5)


        lButton.setLayoutParams(params)
        lButton.setBackgroundResource(
            R.drawable.green_button_state_background
        )

        // Text appearance is applied first so the explicit color set next overrides any color the
        // style sets; -0x1 is the ARGB int 0xFFFFFFFF, opaque white.
        ViewUtils.setTextAppearance(this, lButton, R.style.SystemSettingsButtonText)
        lButton.setTextColor(-0x1)
        lButton.setText(buttonText)
        // Clicks are routed to this activity's onClick, which dispatches on the view id.
        lButton.setOnClickListener(this)
        return lButton
    }

    /**
     * Holds the rows of the most recently built column.
     */
    var buttons: Array<IntArray>? = null

    /**
     * Each entry is a pair of [view id, string resource]. The array must be non-empty, because the
     * first and last entries are indexed directly. Focus wraps: the first button's up target is
     * the last button. The last button's down target is the volume checkbox.
     */
    private fun buildColumn(columnViewId: Int, buttons: Array<IntArray>, isSuperVisorLauncher: Boolean) {
        val llColumn = findViewById<View>(columnViewId) as LinearLayout

        this.buttons = buttons


        // With rows A, B, C, D: A goes up to D and down to B, D goes down to checkbox_volume,
        // checkbox_volume goes up to D and down to checkboxReminder, and checkboxReminder goes up
        // to checkbox_volume and down to A, closing one loop that onKeyDown follows.
        for (i in buttons.indices) {
            val id = buttons[i][0]
            val buttonText = getString(buttons[i][1])
            val v = createButtonView(id, buttonText, isSuperVisorLauncher)
            list.add(v)
            llColumn.addView(v)

            v?.isFocusable = true
            v?.isFocusableInTouchMode = true

            if(i == 0){
                v.nextFocusUpId = buttons[buttons.size - 1][0]
            } else {
                v.nextFocusUpId = buttons[i - 1][0]
            }

            if (i != buttons.size - 1) {
                v.nextFocusDownId = buttons[i + 1][0]
            } else {
                v.nextFocusDownId = R.id.checkbox_volume
            }

            // The checkbox wiring below sits inside the loop, so it runs once per button; each
            // pass sets the same focus targets and replaces the listeners, so only the state after
            // the last pass matters.
            val checkBoxButtonActive = buttons[0][0]
            findViewById<ImageView>(R.id.checkboxReminder).nextFocusDownId = checkBoxButtonActive

            if(buttons != null){
                findViewById<ImageView>(R.id.checkbox_volume).nextFocusUpId = buttons[buttons.size-1][0]
            }

            findViewById<ImageView>(R.id.checkboxReminder).nextFocusUpId = findViewById<ImageView>(R.id.checkbox_volume).id
            findViewById<ImageView>(R.id.checkbox_volume).nextFocusDownId = findViewById<ImageView>(R.id.checkboxReminder).id


            findViewById<ImageView>(R.id.checkbox_volume).setOnClickListener {
                // Flips the stored volume-to-max flag and reads it back to choose the image; the
                // focused variants are used because a D-pad click lands on the focused view.
                val setMax = !Preferences.getKeyVolumeToMax(this)
                Preferences.setKeyVolumeToMax(this, setMax)
                if(Preferences.getKeyVolumeToMax(this)){
                    findViewById<ImageView>(R.id.checkbox_volume).setImageResource(R.drawable.bg_checkbox_on_focused)
                } else {
                    findViewById<ImageView>(R.id.checkbox_volume).setImageResource(R.drawable.bg_checkbox_off_focused)
                }
            }

            // Picks among four images, focused or not crossed with on or off, reading the stored
            // flag each time focus changes.
            findViewById<ImageView>(R.id.checkbox_volume).onFocusChangeListener = View.OnFocusChangeListener { _, has ->
                val setMax = Preferences.getKeyVolumeToMax(this)
                if(has){
                    if(setMax){
                        findViewById<ImageView>(R.id.checkbox_volume).setImageResource(R.drawable.bg_checkbox_on_focused)
                    } else {
                        findViewById<ImageView>(R.id.checkbox_volume).setImageResource(R.drawable.bg_checkbox_off_focused)
                    }
                } else {
                    if(setMax){
                        findViewById<ImageView>(R.id.checkbox_volume).setImageResource(R.drawable.hdpicheck_on)
                    } else {
                        findViewById<ImageView>(R.id.checkbox_volume).setImageResource(R.drawable.hdpicheck_off)
                    }
                }
            }

            // Sets the starting image from the stored flag, since the focus listener only fires on
            // later focus changes.
            val setMax = Preferences.getKeyVolumeToMax(this)
            if(findViewById<ImageView>(R.id.checkbox_volume).hasFocus()){
                if(setMax){
                    findViewById<ImageView>(R.id.checkbox_volume).setImageResource(R.drawable.bg_checkbox_on_focused)
                } else {
                    findViewById<ImageView>(R.id.checkbox_volume).setImageResource(R.drawable.bg_checkbox_off_focused)
                }
            } else {
                if(setMax){
                    findViewById<ImageView>(R.id.checkbox_volume).setImageResource(R.drawable.hdpicheck_on)
                } else {
                    findViewById<ImageView>(R.id.checkbox_volume).setImageResource(R.drawable.hdpicheck_off)
                }
            }

            findViewById<ImageView>(R.id.checkboxReminder).setOnClickListener {
                // Toggles the stored reminder flag, then cancels the application's alarmIntent
                // with AlarmManager on every toggle, whether the reminder was switched on or off.
                Preferences.setUseRemainder(this, !Preferences.getUseRemainder(this))
                val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                am!!.cancel((application as TViiiiApplication).alarmIntent)
                if(Preferences.getUseRemainder(this)){
                    findViewById<ImageView>(R.id.checkboxReminder).setImageResource(R.drawable.bg_checkbox_on_focused)
                } else {
                    findViewById<ImageView>(R.id.checkboxReminder).setImageResource(R.drawable.bg_checkbox_off_focused)
                }
            }

            // Same four-image rule as the volume checkbox, driven by the reminder flag.
            findViewById<ImageView>(R.id.checkboxReminder).setOnFocusChangeListener { _, has ->
                val activ = Preferences.getUseRemainder(this)
                if(has){
                    if(activ){
                        findViewById<ImageView>(R.id.checkboxReminder).setImageResource(R.drawable.bg_checkbox_on_focused)
                    } else {
                        findViewById<ImageView>(R.id.checkboxReminder).setImageResource(R.drawable.bg_checkbox_off_focused)
                    }
                } else {
                    if(activ){
                        findViewById<ImageView>(R.id.checkboxReminder).setImageResource(R.drawable.hdpicheck_on)
                    } else {
                        findViewById<ImageView>(R.id.checkboxReminder).setImageResource(R.drawable.hdpicheck_off)
                    }
                }
            }

            // Initial reminder image, chosen the same way as the volume one.
            val useRemainder = Preferences.getUseRemainder(this)
            if(findViewById<ImageView>(R.id.checkboxReminder).hasFocus()){
                if(useRemainder){
                    findViewById<ImageView>(R.id.checkboxReminder).setImageResource(R.drawable.bg_checkbox_on_focused)
                } else {
                    findViewById<ImageView>(R.id.checkboxReminder).setImageResource(R.drawable.bg_checkbox_off_focused)
                }
            } else {
                if(useRemainder){
                    findViewById<ImageView>(R.id.checkboxReminder).setImageResource(R.drawable.hdpicheck_on)
                } else {
                    findViewById<ImageView>(R.id.checkboxReminder).setImageResource(R.drawable.hdpicheck_off)
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            }
        }
    }

    /**
     * Needs a focused view, since each currentFocus!! throws when nothing has focus; the first
     * when only logs which view is focused.
     */
    override fun onKeyDown(keyCode: Int){
        Log.d("BradabexSystemSettingsActivity", "onKeyDown currentLocation=" + currentLocation)
        Log.d("BradabexSystemSettingsActivity", "onKeyDown keyCode=" + keyCode)

        when(currentFocus!!.id){
            R.id.ivFooterHome -> {
                Log.d("currentFocus", "id = ivFooterHome")
            }
            R.id.ivFooterSettings -> {
                Log.d("currentFocus", "id = ivFooterSettings")
            }
            R.id.ivFooterMessages -> {
                Log.d("currentFocus", "id = ivFooterMessages")
            }
            R.id.ivFooterInformation -> {
                Log.d("currentFocus", "id = ivFooterInformation")
            }
            R.id.ivFooterBack -> {
                Log.d("currentFocus", "id = ivFooterBack")
            }
            R.id.ivFooterLanguage -> {
                Log.d("currentFocus", "id = ivFooterLanguage")
            }
            R.id.ivFooterLOWBAT -> {
                Log.d("currentFocus", "id = ivFooterLOWBAT")
            }
            R.id.ivFooterParentalControl -> {
                Log.d("currentFocus", "id = ivFooterParentalControl")
            }
            R.id.ivMediaShare -> {
                Log.d("currentFocus", "id = ivMediaShare")
            }
            R.id.delete_leanback -> {
                Log.d("currentFocus", "id = delete_leanback")
            }
            R.id.btnBradabexSettings -> {
                Log.d("currentFocus", "id = btnBradabexSettings")
            }
            R.id.btnGeneralSettings -> {
                Log.d("currentFocus", "id = btnGeneralSettings")
            }
            else -> {
                Log.d("currentFocus", "id = " + currentFocus!!.id)
            }
        }
        // Up and down move focus to the ids buildColumn stored on the focused view, so movement
        // follows that loop instead of the framework's own search. Example: DOWN on the last
        // button requests focus on checkbox_volume.
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                findViewById<View>(currentFocus!!.nextFocusDownId).requestFocus()
                return
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                findViewById<View>(currentFocus!!.nextFocusUpId).requestFocus()
                return
            }
            // Enter and center both click the focused view, which reaches onClick for column
            // buttons or the click listeners of the checkboxes.
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                currentFocus!!.performClick()
                return
            }
            // Left and right are left unhandled here.
            KeyEvent.KEYCODE_DPAD_LEFT -> {

            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {

            }
            // Back closes the screen.
            KeyEvent.KEYCODE_BACK -> {
                finish()
                return
            }
            else -> {

            }
        }
    }

    companion object {
        @JvmField
        val TAG: String = BradabexSystemSettingsActivity::class.java.simpleName
        /**
         * Shared by every instance; in this class it is only reset in onCreate and logged in
         * onKeyDown.
         */
        private var currentLocation = -1
    }
}
