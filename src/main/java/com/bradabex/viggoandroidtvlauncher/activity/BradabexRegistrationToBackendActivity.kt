/*
 * Collects a hotel registration key, a room name and a TV counter on a full-screen form, and posts
 * them with the device's stored identifiers to a backend through an RxJava Retrofit call. The key
 * is typed in two halves that are later joined by the dash view's text. Request results come back
 * on the main thread: success goes to RegisterResponseConsumer, and HTTP failures become alert
 * dialogs. The shared `dialog` field holds whichever popup (demo offer or alert) was shown last,
 * and onDestroy dismisses it. A push broadcast receiver is registered in onResume and unregistered
 * in onDestroy; when it fires it removes the pending push-registration runnable from `handler`.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.constants.BradabexSettings
import com.bradabex.viggoandroidtvlauncher.lean_client.services.LeanClient
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.AlertUtils
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils
import com.bradabex.viggoandroidtvlauncher.utilities.RegistrationResponseCodeRESTAPI
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Arrays
import java.util.Locale

import org.jetbrains.anko.doAsync

import retrofit2.HttpException

class BradabexRegistrationToBackendActivity : BaseActivity<MyViewModel>() {
    companion object {

        const val HotAuthPath = "hot_auth.json"
    }

    /**
     * Shared by registerToDemo and showAlertDialog, so it only refers to the most recently created
     * popup; onActivityResult and onDestroy act on that one.
     */
    var dialog: AlertDialog? = null
    private var etRegKey: EditText? = null
    internal var etRegKey1: EditText? = null
    internal var etRegKey2: EditText? = null
    internal var tvDash: TextView? = null

    internal var etRoom: EditText? = null
    internal var tvTVnum: TextView? = null
    private var ivMinus: ImageView? = null
    private var ivPlus: ImageView? = null
    private var bFinish: Button? = null
    private var btnAlertNegative: LinearLayout? = null
    private var bBack: TextView? = null
    private var rightcol: RelativeLayout? = null

    var pDialog: ProgressDialog? = null
    /**
     * Four non-whitespace characters, a dash, then four more; for example "AB12-CD34" matches but
     * "AB12CD34" and "AB 1-CD34" do not.
     */
    private val regKeyRegex = "^(\\S{4}-\\S{4})$"

    private var keyDel: Int = 0

    internal val TAG = "Registration_Activity"

    /**
     * Request code that onActivityResult checks before copying an account name into the demo
     * popup.
     */
    val REQUEST_CODE_EMAIL = 1

    var PERMISSION_ALL = 1
    internal var handler: Handler? = null
    private var leanClient: LeanClient? = null

    internal var regid: String? = null

    /**
     * Requested together under PERMISSION_ALL in onCreate, and only when hasPermissions finds at
     * least one of them not granted.
     */
    var PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)

    private var bradabexTypeface: Typeface? = null

    /**
     * For each entry of my_string_array whose lowercased form is not yet a key in StringManager's
     * map, adds it under that lowercased key for "en_US", with the original text as the value. The
     * rest only logs sizes and locale values.
     */
    fun writeStringsToFile() {
        val strings = StringManager.getStrings(this)
        val values = strings?.strings
        Log.w("TranslationService", "strings 1 : $values")

        val strings1 = resources.getStringArray(R.array.my_string_array)

        for (s in strings1) {
            val isValueExists = values?.containsKey(s.toLowerCase())
            Log.v("TranslationService", "strings : $s, isValueExists : $isValueExists}")
            // A null map makes isValueExists null rather than false, so nothing is added when
            // StringManager returns no strings.
            if (isValueExists == false) {
                Log.d("TranslationService", "string : $s" + " adding")
                StringManager.addValue(this, s.toLowerCase(), "en_US", s)
                Log.d("TranslationService", "string : $s" + " added")
            }
        }
        Log.w("TranslationService", "strings size : " + values?.size)
        Log.w("TranslationService", "stringArray size : " + strings1.size)
        Log.d("TranslationService", "locale 0 : " + MultilangUtils.getSystemLocale(this))
        val locale = Locale.getDefault()
        Log.d("TranslationService", "locale 1 : " + locale.language)
        Log.d("TranslationService", "locale 2 : " + resources.configuration.locale)

        // Configuration.locales exists only from API 24, so the extra log is gated on that
        // version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Log.d("TranslationService", "locale 3 : " + resources.configuration.locales.get(0))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_AppCompat_NoActionBar)
        // Created before any posting, because the auto-register branch below and
        // pushRecieverRunnable both rely on it.
        handler = Handler()
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.bradabex_registration_to_backend_activity)

        if (!hasPermissions(this, *PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL)
        }
        // Tapping the Wi-Fi title does the same as the send button.
        val wifi_title = findViewById<TextView>(R.id.wifiTitle)
        wifi_title.setOnClickListener {
            findViewById<Button>(R.id.send).performClick()
        }


        findElements()

        val btn_demo = findViewById<ConstraintLayout>(R.id.demo_button)
        btn_demo.setOnClickListener { registerToDemo() }

        leanClient = LeanClient(applicationContext)

        // Send is wired after findElements, so the form fields it may read are already looked up.
        findViewById<Button>(R.id.send).setOnClickListener(OnSendClickListener(this))

        // The explanatory alert is shown only when the extra is present and true.
        if (intent.hasExtra(BradabexSettings.REGISTRATION_EXTRA)) {
            if (getIntent().getBooleanExtra(BradabexSettings.REGISTRATION_EXTRA, false)) {
                AlertUtils.showAlertDialogOKButton(getString(R.string.registar_auto_refer_title),
                        getString(R.string.registar_auto_refer_content), this, false)
            }
        }

        if (intent.hasExtra(BradabexSettings.REGISTRATION_EXTRA_FOCUS)) {
            getIntent().getBooleanExtra(BradabexSettings.REGISTRATION_EXTRA_FOCUS, false)
        }

        // The click is posted, so it runs once the activity has started and the send button's
        // listener can start registration.
        if (intent.hasExtra(BradabexSettings.REGISTRATION_AUTO_REGISTER)) {
            Log.d(TAG, "REGISTRATION_AUTO_REGISTER extra has value")

            val registration_auto_register = getIntent().getBooleanExtra(BradabexSettings.REGISTRATION_AUTO_REGISTER, false)
            Log.d(TAG, "REGISTRATION_AUTO_REGISTER=$registration_auto_register")
            if (registration_auto_register) {
                handler?.post { findViewById<Button>(R.id.send).performClick() }
            }
        } else {
            Log.d(TAG, "REGISTRATION_AUTO_REGISTER extra empty")
        }
    }

    /**
     * Hands the watched field and the view passed as focusTo to RegKeyTextWatcher; findElements
     * chains the first key half to the second and the second to the room field.
     */
    private fun regKeyTextChangedListener(editText: EditText,
                                          focusTo:View?): TextWatcher {
        return RegKeyTextWatcher(this, editText, focusTo)
    }

    /**
     * Only steps of -1, 0 or 1 are accepted, and the counter never drops below 1 by decrementing.
     * For example, "3" with +1 becomes "4", while "1" with -1 stays "1".
     */
    private fun updateCounterBy(minus_or_plus: Int) {
        if (minus_or_plus < -1 || minus_or_plus > 1) {
            return
        }
        // Reads the counter straight from the TextView text, so the view must hold a plain integer
        // string.
        var tvCurrentNum = Integer.parseInt(tvTVnum?.text as String)
        if (tvCurrentNum <= 1 && minus_or_plus == -1) {
            return
        }
        tvCurrentNum += minus_or_plus
        tvTVnum?.text = tvCurrentNum.toString()
    }

    private fun findElements() {
        tvTVnum = findViewById(R.id.tvTVnum)
        ivMinus = findViewById(R.id.ivMinus)
        ivPlus = findViewById(R.id.ivPlus)

        findViewById<LinearLayout>(R.id.signUp).setOnClickListener { v ->
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.tvlauncher.example/accounts/signup/"))
            startActivity(i)
        }
        ivMinus?.setOnClickListener {
            updateCounterBy(-1)
        }

        ivPlus?.setOnClickListener {
            updateCounterBy(1)
        }

        // Builds a spinner adapter from tv_commands; it is not attached to any view here.
        val tvCodes = resources.getStringArray(R.array.tv_commands)
        val list = ArrayList<String>()
        list.addAll(Arrays.asList(*tvCodes))
        val arr = arrayOfNulls<String>(list.size)
        list.toTypedArray()
        val arrAdapter = ArrayAdapter<String>(this, R.layout.custom_spinner_item, arr)
        arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        etRegKey1 = findViewById<EditText>(R.id.et_reg_key_1)
        etRegKey2 = findViewById<EditText>(R.id.et_reg_key_2)
        tvDash = findViewById<TextView>(R.id.tv_dash)

        // NEXT on the keyboard moves focus from key half one to key half two, then to the room and
        // then to the counter. Each handler returns true, so every editor action, NEXT or not, is
        // consumed.
        etRegKey1?.setOnEditorActionListener(TextView.OnEditorActionListener { v, keyCode, event ->
            if (keyCode == EditorInfo.IME_ACTION_NEXT) {
                etRegKey2?.requestFocus()
            }
            true
        })

        // etRoom is assigned only further down, but the lambda reads the field when the action
        // fires, so focus still reaches the room field.
        etRegKey2?.setOnEditorActionListener(TextView.OnEditorActionListener{ v, keyCode, event ->
            if (keyCode == EditorInfo.IME_ACTION_NEXT) {
                etRoom?.requestFocus()
            }
            true
        })

        etRoom = findViewById(R.id.room)
        etRoom?.setOnEditorActionListener(TextView.OnEditorActionListener{ v, keyCode, event ->
            if (keyCode == EditorInfo.IME_ACTION_NEXT) {
                tvTVnum?.requestFocus()
                // Focus lands on the non-editable counter, so the keyboard is hidden explicitly.
                Bradabex.hideKeyboardFrom(this@BradabexRegistrationToBackendActivity, tvTVnum!!)
            }
            true
        })

        etRoom?.setPadding(10, 0, 0, 0)

        bFinish = findViewById(R.id.bFinish)
        this.bFinish?.setTypeface(bradabexTypeface)

        btnAlertNegative = findViewById(R.id.btnAlertNegative)
        bBack = findViewById(R.id.tvCloseButtonText)
        bBack?.setTypeface(bradabexTypeface)

        btnAlertNegative?.setOnClickListener {
            processBackCancelClick()
        }

        // Registered after etRoom is assigned, so the second half's watcher gets a non-null focus
        // target.
        etRegKey1?.let { it.addTextChangedListener(regKeyTextChangedListener(it, etRegKey2)) }

        etRegKey2?.let { it.addTextChangedListener(regKeyTextChangedListener(it, etRoom)) }

        etRegKey1?.setOnTouchListener(onEditTextTouchListener("etRegKey1"))
        etRegKey2?.setOnTouchListener(onEditTextTouchListener("etRegKey2"))
        etRoom?.setOnTouchListener(onEditTextTouchListener("etRoom"))

    }

    /**
     * A device with no stored room or registration is sent to the home screen and its task is
     * removed. Otherwise back behaves normally and returns to the previous screen.
     */
    private fun processBackCancelClick() {
        val isUserNotRegistered = checkUserIsNotRegistered()
        if (isUserNotRegistered) {
            Log.d("SystemExit", "SystemExitWithFinishAndRemoveTask")
            hardCloseApplication()
        } else {
            Log.d("SystemExit", "JustOnBackPressed")
            onBackPressed()
        }
    }

    /**
     * Both preference getters must return non-null values, or the !! throws. Registration counts
     * as missing when either value is blank.
     */
    private fun checkUserIsNotRegistered(): Boolean {
        val keyRid = Preferences.getKeyRid(this)!!
        val keyRegid = Preferences.getKeyRegid(this)!!
        return keyRid.isBlank() || keyRegid.isBlank()
    }

    private fun hardCloseApplication() {
        // Launching the home screen in a new task first means the user lands on the launcher once
        // this task is gone.
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)

        //It will make the app close after launch next activity
        finishAndRemoveTask()
    }

    /**
     * Forces the soft keyboard to toggle on each touch. It returns false so the EditText still
     * handles the touch itself for focus and cursor placement.
     */
    private fun onEditTextTouchListener(txt:String): View.OnTouchListener{
        return object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?) : Boolean{
                Log.d(TAG,  "$txt.setOnTouchListener ")
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                return false
            }
        }
    }

    /**
     * Any earlier popup is dismissed first, so the `dialog` field tracks only the new demo popup.
     * Agreeing is handled by OnDemoAgreeClickListener, and back simply dismisses.
     */
    fun registerToDemo() {
        val inflater = View.inflate(this, R.layout.leyout_demo_popup, null)
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
        dialog = AlertDialog.Builder(this)
                .setView(inflater)
                .create()

        val button_back = inflater.findViewById<TextView>(R.id.button_back)
        button_back.setOnClickListener { dialog?.dismiss() }

        val button_agree = inflater.findViewById<TextView>(R.id.button_agree)

        button_agree.setOnClickListener(OnDemoAgreeClickListener(this))

        dialog?.show()

        // The error label is looked up through the dialog after show(), when its content view is
        // in place, and starts hidden.
        val error_email_demo = dialog?.findViewById<TextView>(R.id.error_email_demo)
        error_email_demo?.visibility = View.INVISIBLE

    }


    /**
     * Stops at the first permission that is not granted. A null context or an empty list gives
     * true.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Invalid when the counter reads "0", when either key half is empty, or when the room is empty
     * after trimming. All checks run, and none of them applies regKeyRegex.
     */
    fun formIsValid(): Boolean {
        var valid = tvTVnum?.text.toString() != "0"
        if (etRegKey1?.text.toString().length == 0) {
            valid = false
        }
        if (etRegKey2?.text.toString().length == 0) {
            valid = false
        }
        if (etRoom?.text.toString().trim { it <= ' ' }.isEmpty()) {
            valid = false
        }

        return valid
    }

    /**
     * The chain ID falls back to "0" when none is stored. The password is masked in logs, but the
     * other header values are logged as sent.
     */
    fun registerToBradabex(context: Context,
                        regKey: String,
                        room: String,
                        tvSet: String) {

        val cid = Preferences.getKeyCid(context) ?: "0"

        Log.d(TAG, "url HEADER_KEY_USERNAME= " + Preferences.getUserName(context))
        Log.d(TAG, "url HEADER_KEY_PASSWORD= ***")
        Log.d(TAG, "url HEADER_KEY_HOTEL_CHAIN= $cid")

        Log.d(TAG, "url HEADER_KEY_REG_KEY= $regKey")
        Log.d(TAG, "url HEADER_KEY_ROOM_NUMBER= " + room.trim { it <= ' ' })
        Log.d(TAG, "url HEADER_KEY_TV_NAME= " + tvSet.trim { it <= ' ' })
        Log.d(TAG, "url HEADER_KEY_MAC= " + Preferences.getKeyWifiMac(context))
        Log.d(TAG, "url HEADER_KEY_LAN_MAC= " + Preferences.getKeyLanMac(context))
        Log.d(TAG, "url package-name= " + applicationContext.getPackageName())
        Log.d(TAG, "regid = $regid")


        // Built with the RX request type and the scalar converter, so the call yields an
        // observable and error bodies arrive as raw strings.
        val apiService = BradabexApiClient.getClient(NetUtils.RequestTipe.RX, NetUtils.ConverterTipe.SCALAR)

        // subscribeOn takes effect wherever it sits in the chain, so the request runs on the io
        // scheduler while both consumers run on the main thread. The subscription is added to
        // `disposable`.
        apiService?.postRegisterToBackend(regKey,
                Preferences.getKeyWifiMac(this),
                room.trim { it <= ' ' },
                tvSet,
                applicationContext.getPackageName(),
                cid,
                Preferences.getUserName(this),
                Preferences.getUserPassword(this),
                Preferences.getKeyLanMac(context),
                Preferences.getKeyGcmRegisterId(context))?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(
                        RegisterResponseConsumer(this, regKey, context, room),
                        Consumer { e ->
                            if (e is HttpException) {
                                // We had non-2XX http error
                                val responseBody = e.response()?.errorBody()
                                // errorBody().string() reads the body once, so the text is kept in
                                // `error` and reused for every check below.
                                val error = responseBody?.string()
                                Log.d(TAG, "response TBE  error = $error")
                                // The HTTP status is mapped through
                                // RegistrationResponseCodeRESTAPI, and its strValue starts every
                                // failure message.
                                val respCodeError = RegistrationResponseCodeRESTAPI.getByErrorCode(e.code())
                                        .strValue

                                var errorDescription: String = "\r\n\r\nPlease check your registration key."
                                Log.d(TAG, "response TBE  error = $respCodeError \r\n\r\nPlease check your registration key. $error  ")
                                // An empty body gives the generic key message. A body with the
                                // duplicate-room text swaps in the room/TV explanation, and the
                                // quota text gets its own alert. For example, a duplicate-room
                                // body yields "Failed with error : <strValue>" followed by the
                                // room-tv combination line.
                                if (error == null  || error.isEmpty()) {
                                    showAlertDialog("Failure",
                                            "Failed with error : $respCodeError\r\n\r\nPlease check your registration key.",
                                            false)
                                }
                                else{
                                    if (error.contains("There is already an STB registered to this room")){
                                        errorDescription = "\r\n\r\nRoom-tv number combination exists. Please verify and retry."
                                    }
                                    if (error.contains("Your hotel STB quota is exceeded. Please contact your Bradabex partner to increase it.")){
                                        showAlertDialog("Failure", "You exceeded hotel quota.\r\n\r\nPlease contact your Tellus partner to increase it.", false)
                                    }
                                    else{
                                        showAlertDialog("Failure", "Failed with error : $respCodeError$errorDescription", false)
                                    }
                                }
                            }
                            // Errors that are not HttpException, such as network failures, show no
                            // dialog; they are only printed.
                            e.printStackTrace()
                        })?.also {
                    disposable.add(it)
                }

    }

    /**
     * The stored registration ID is key half one, the dash view's text and key half two joined.
     * For example, "AB12", "-" and "CD34" give "AB12-CD34", the form regKeyRegex describes. The
     * room is trimmed, the counter text is stored as the set ID, and the chain ID is reset to "0".
     */
    fun save() {
        Preferences.setKeyCid(this, "0")
        Preferences.setKeyRegid(this, etRegKey?.text.toString())
        Preferences.setKeyRegid(this, etRegKey1?.text.toString() + tvDash?.text.toString() + etRegKey2?.text.toString())
        Preferences.setKeyRid(this, etRoom?.text.toString().trim { it <= ' ' })
        Preferences.setKeySid(this, tvTVnum?.text.toString())
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK also dismisses pDialog, opens
     * Wi-Fi settings when isInternetConnected is false, and with isFinish starts the loading
     * activity and closes this one.
     */
    fun showAlertDialog(title: String, content: String, isFinish: Boolean, isInternetConnected:Boolean = true) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(content)
                .setCancelable(false)
                .setPositiveButton("OK") { di, it ->
                    di.dismiss()
                    pDialog?.dismiss()
                    if ( !isInternetConnected){
                        openInternetSettings()
                    }
                    if (isFinish) {
                        Bradabex.startLoadingActivity(this@BradabexRegistrationToBackendActivity)
                        finish()
                    }
                }

        // Replaces the `dialog` reference, so a demo popup that is still showing is no longer the
        // one onDestroy dismisses.
        dialog = builder.create()
        dialog?.show()
    }

    private fun openInternetSettings() {
        val intent = Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        this.startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == Activity.RESULT_OK) {
            val accountName = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            if (accountName != null) {
                Log.i("Accaunt1", accountName)
            }
            // If `dialog` no longer holds the demo popup, the lookup returns null and the safe
            // call leaves things unchanged.
            dialog?.findViewById<EditText>(R.id.popup_demo_email)?.setText(accountName)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds the registration-file path under external storage and runs RegisterToPushTask off the
     * main thread via doAsync.
     */
    private fun registerToPush(context: Context, forceRegToPush: Boolean) {
        val thePath = Environment.getExternalStorageDirectory().absolutePath + "/android/data/me.pushy.sdk/com.bradabex.viggoandroidtvlauncher/registration.id"
        Log.d(TAG, "pathToPushRegIdFile $thePath")

        doAsync(task = RegisterToPushTask(this, context, thePath))
    }




    /**
     * The dialog is shown before the message view is centred, since that view is looked up only
     * after show() builds the layout.
     */
    fun createWaitingAlert(theTxt: String, ctx: Context): ProgressDialog {
        val progressDialog = ProgressDialog(ctx)
        progressDialog.setMessage(theTxt)

        progressDialog.setCancelable(false)
        progressDialog.show()

        (progressDialog.findViewById<View>(android.R.id.message) as TextView).gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        return progressDialog
    }


    /**
     * Dismissing the popup here keeps its window from outliving the activity.
     */
    override fun onDestroy() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }

        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(this.gotPushReciever)
        super.onDestroy()
    }

    override fun onResume() {
        registerReceiver(this.gotPushReciever, IntentFilter(Settings.GOTPUSHNOTI))
        super.onResume()
    }

    /**
     * A GOTPUSHNOTI broadcast cancels any pending pushRecieverRunnable on `handler`, so the
     * fallback push registration does not run.
     */
    private val gotPushReciever = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            Log.d(TAG, "gotPushReciever remove call to reg for push ")
            handler?.removeCallbacks(pushRecieverRunnable)
        }
    }

    /**
     * Runs only if it is still queued on `handler` when its delay ends; it then forces a push
     * registration.
     */
    internal val pushRecieverRunnable = object : Runnable {
        override fun run() {
            Log.d(TAG, "pushRecieverRunnable did not got push do register ")
            registerToPush(applicationContext, true)
        }
    }

    /**
     * Key code 23 is forwarded to onKeyDown by hand before normal dispatch continues.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null){
            if( event.keyCode ==  23){
                onKeyDown(23, event!!)
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * With the counter focused, D-pad right and left click the plus and minus images, so
     * updateCounterBy's floor of 1 still applies. Back goes through processBackCancelClick before
     * the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Log.d(TAG, "onKeyDown keyCode=$keyCode")

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            val idInFocus = getCurrentFocus()?.getId()

            if (idInFocus == R.id.tvTVnum && ivPlus != null) {
                ivPlus?.performClick()
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            val idInFocus = getCurrentFocus()?.getId()

            if (idInFocus == R.id.tvTVnum && ivMinus != null ) {
                ivMinus?.performClick()
            }

        }
        else if (keyCode == KeyEvent.KEYCODE_BACK){
            processBackCancelClick()
        }
        return super.onKeyDown(keyCode, event)
    }


}
