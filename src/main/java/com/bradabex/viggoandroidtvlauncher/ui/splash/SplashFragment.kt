/*
 * Gates startup. On each resume it starts the spinner, sends a device with no registration id to
 * registration after deleting its base directory, and asks for write-storage permission if it is
 * missing. Once permission is granted, isMediaMounted checks the storage and the base directory,
 * and checkIfAllGood turns the result into either a pass or a blocking dialog. Only a pass posts
 * the bundled reminder from assets, starts a remote fetch that may replace it, and calls load to
 * start the view model requests. Most failures also set the app scale from the screen width.
 */
package com.bradabex.viggoandroidtvlauncher.ui.splash

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View

import androidx.core.app.ActivityCompat

import com.google.gson.Gson
import com.victor.loading.rotate.RotateLoading
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.activity.BradabexHomeActivity
import com.bradabex.viggoandroidtvlauncher.activity.BradabexRegistrationToBackendActivity
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model.NetflixReminderModel
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel

import java.io.File
import java.io.InputStreamReader

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashFragment : BaseFragment<MainViewModel>() {

    /**
     * Request code for requestPermissions. This fragment handles no result for it, so the storage
     * checks run again on the next onResume, after the permission dialog closes.
     */
    var PERMISSION_ALL = 1
    var PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private var acceessibilityDialog: AlertDialog? = null

    /**
     * The layout must contain the rotateloading view that onResume starts and onStop stops.
     */
    override fun getResId() = R.layout.activity_home

    private enum class BradabexMediaStatus(internal var errorCode: Int) {
        SYSTEM_IS_FINE(100),
        INTERNAL_STORAGE_UNMOUNTED(Settings.EXCEPTION_CODE_INTERNAL_STORAGE_UNMOUNTED),
        BASEDIR_NOT_EXISTS(Settings.EXCEPTION_CODE_BASEDIR_NOT_EXISTS),
        CONFIGURATION_NOT_EXIST(Settings.EXCEPTION_CODE_SCREENS_JSON_NOT_EXIST),
        NO_BASEDIR_DEFINED(Settings.EXCEPTION_CODE_NO_BASEDIR_DEFINED);
    }

    /**
     * The checks run in a fixed order and the first failure wins. For example, an empty base dir
     * reports NO_BASEDIR_DEFINED even when storage is unmounted. The !! throws if no base dir
     * preference is stored.
     */
    private fun isMediaMounted(): BradabexHomeActivity.BradabexMediaStatus {
        val baseDir = Preferences.getKeyBaseDir(requireContext())!!
        Log.d("SPLASH", "baseDir = $baseDir")
        if (baseDir.isEmpty()) {
            return BradabexHomeActivity.BradabexMediaStatus.NO_BASEDIR_DEFINED
        }
        val baseDirFile = File(baseDir)

        if (!isSdcardMounted()) {
            Log.d("SPLASH", "/mnt/sdcard is not mounted.")
            return BradabexHomeActivity.BradabexMediaStatus.INTERNAL_STORAGE_UNMOUNTED
        }

        if (!baseDirFile.exists()) {
            Log.d("SPLASH", "$baseDir does not exist.")
            return BradabexHomeActivity.BradabexMediaStatus.BASEDIR_NOT_EXISTS
        }

        Log.d("SPLASH", "baseDir readable : ${baseDirFile.canRead()}")
        Log.d("SPLASH", "baseDir writable : ${baseDirFile.canWrite()}")
        Log.d("SPLASH", "baseDir executable : ${baseDirFile.canExecute()}")
        // baseDir is joined with no separator, so it must end in a slash. "/sdcard/base/" gives
        // "/sdcard/base/xmls/screens.json", but "/sdcard/base" would check
        // "/sdcard/basexmls/screens.json".
        if (!File("${baseDir}xmls/screens.json").exists()) {
            return BradabexHomeActivity.BradabexMediaStatus.CONFIGURATION_NOT_EXIST
        }
        return BradabexHomeActivity.BradabexMediaStatus.SYSTEM_IS_FINE
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount (MEDIA_MOUNTED_READ_ONLY) is treated as
     * unmounted.
     */
    private fun isSdcardMounted(): Boolean {
        val state = Environment.getExternalStorageState()
        Log.d("SPLASH", "Storage state is $state")
        return Environment.MEDIA_MOUNTED == state
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * Runs on every resume, so returning from registration or from the permission dialog repeats
     * all the checks.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<RotateLoading>(R.id.rotateloading).start()
        // There is no return after starting registration, so the permission and media checks below
        // still run in this same pass.
        if (Preferences.getKeyRegid(requireContext()).isNullOrEmpty()) {
            Log.d("SPLASH", "onResume Preferences.getKeyRegid(this).isNullOrEmpty()")
            // With storage mounted, deleting the directory makes isMediaMounted report
            // BASEDIR_NOT_EXISTS later in this pass, so checkIfAllGood takes its registration
            // branch.
            val baseFile: File = File(Preferences.getKeyBaseDir(requireContext()))
            if (baseFile.exists()) {
                baseFile.deleteRecursively()
            }
            Bradabex.startRegisterActivity(requireContext())
        }

        // permission for writing external storage
        if (!hasPermissions(requireContext(), *PERMISSIONS)) {
            // Nothing is loaded in this pass; loading waits for a resume with the permission
            // granted.
            ActivityCompat.requestPermissions(
                    requireActivity(),
                    PERMISSIONS,
                    PERMISSION_ALL
            )
        } else {
            // Only SYSTEM_IS_FINE gets past this check.
            if (checkIfAllGood(isMediaMounted())) {
                Log.d("SPLASH", " netf " + InputStreamReader(requireContext().assets.open("netflix.json")).use { Gson().fromJson(it, NetflixReminderModel::class.java) })
                // The bundled asset is posted first, so observers still get a reminder when the
                // remote fetch fails.
                DataManager.netflixReminder.postValue(InputStreamReader(requireContext().assets.open("netflix.json")).use { Gson().fromJson(it, NetflixReminderModel::class.java) })
                val apiServiceNoNet = BradabexApiClient.getClient(NetUtils.RequestTipe.RX, NetUtils.ConverterTipe.GSON)

                // The fetch is asynchronous, and a failure only prints the stack trace, which
                // leaves the bundled reminder in place.
                apiServiceNoNet?.getNetflixReminderText("http://static.tvlauncher.example/static/netflix/netflix.json")?.enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        Log.d("MyLog", "response= $response, response${response.body()}")
                        // A successful response replaces the bundled reminder. A missing body
                        // leaves the bundled reminder in place.
                        response.body()?.string()?.let { DataManager.netflixReminder.postValue(Gson().fromJson(it, NetflixReminderModel::class.java)) }
                    }
                })
                // Runs straight after enqueue and does not wait for the reminder response.
                load()
            }
        }
    }

    /**
     * This is called only after checkIfAllGood passes, so these requests run only when the base
     * directory and screens.json exist.
     */
    fun load(){
        viewModel.getGuest()
        viewModel.getMessages_2()
        viewModel.getWeather_2()
        viewModel.getForecast()
        viewModel.getNews_2()
        viewModel.getScreens()
    }

    /**
     * Stops the spinner that onResume started.
     */
    override fun onStop() {
        super.onStop()
        requireView().findViewById<RotateLoading>(R.id.rotateloading).stop()
    }

    /**
     * Returns true only for SYSTEM_IS_FINE. Every failure shows a dialog, except
     * BASEDIR_NOT_EXISTS without a registration id, which starts registration instead. Three
     * failure branches call setScaleIfNoJson, because load, and with it the getScreens call, does
     * not run on failure.
     */
    private fun checkIfAllGood(bradabexMediaStatus: BradabexHomeActivity.BradabexMediaStatus): Boolean {
        return when (bradabexMediaStatus) {
            BradabexHomeActivity.BradabexMediaStatus.SYSTEM_IS_FINE -> true
            BradabexHomeActivity.BradabexMediaStatus.INTERNAL_STORAGE_UNMOUNTED -> {
                showAlertDialog(null, "Please contact your administrator,\nError code : " + BradabexHomeActivity.BradabexMediaStatus.INTERNAL_STORAGE_UNMOUNTED.errorCode)
                false
            }
            BradabexHomeActivity.BradabexMediaStatus.BASEDIR_NOT_EXISTS -> {
                setScaleIfNoJson()
                if (Preferences.getKeyRegid(requireContext()).isNullOrEmpty()) {
                    Bradabex.startRegisterActivity(requireContext())
                } else {
                    showAlertDialog(null, "int_bradabex directory not created. Please repeat registration or contact your administrator")
                }
                false
            }
            BradabexHomeActivity.BradabexMediaStatus.NO_BASEDIR_DEFINED -> {
                setScaleIfNoJson()
                showAlertDialog(null, "Please contact your administrator,\nError code : " + BradabexHomeActivity.BradabexMediaStatus.NO_BASEDIR_DEFINED.errorCode)
                false
            }
            BradabexHomeActivity.BradabexMediaStatus.CONFIGURATION_NOT_EXIST -> {
                setScaleIfNoJson()
                showAlertDialog("Bradabex Box Is Updating",
                        "Please wait till update process is complete.\nWhen update is complete, screen will refresh automatically.\n(code 2)")
                false
            }
            else -> {
                showAlertDialog(null, "Please contact your administrator,\nError code : " + Settings.EXCEPTION_CODE_CORRUPTED_SCREENS_JSON)
                false
            }
        }
    }

    /**
     * The scale is screen width over 1280. A 1920-wide screen gives 1.5, and a 1280-wide screen
     * gives 1.0.
     */
    private fun setScaleIfNoJson() {
        Log.d("SPLASH", "setScaleIfNoJson()")
        val screenW = TileUtils.getScreenWidth(requireContext())
        Log.d("SPLASH", "ScreenW = $screenW")
        TViiiiApplication.setScale(screenW / 1280.0)
    }

    /**
     * The dialog cannot be cancelled, so OK, which opens BradabexRegistrationToBackendActivity, is
     * the only way to dismiss it. The title is set only when it is non-null and non-empty.
     */
    private fun showAlertDialog(title: String?, msg: String) {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom1)
        builder
                .setCancelable(false)
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title)
        }
        builder.setMessage(msg)
        builder.setNeutralButton("OK") { dialog, which ->
            val intent = Intent(getContext(), BradabexRegistrationToBackendActivity::class.java)
            this.startActivity(intent)
        }
        // An exception from show is logged and not rethrown, so checkIfAllGood still returns
        // false.
        try {
            builder.show()
        } catch (e: Exception) {
            Log.e("MYEXCEPTIONS", "BradabexHomeActivity.showAlertDialog: " + e.message)
        }

    }

    /**
     * Checks whether all the given permissions are granted.
     * A null context is treated as having every permission.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean = context == null || permissions.all {
        ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
}
