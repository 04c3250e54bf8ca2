/*
 * Handles the register button: it sets the first-time flag, shows a waiting dialog, then runs a
 * connectivity check on the io scheduler and handles the result on the main thread. Only a result
 * of exactly 1 counts as connected. Any other value, or an error, dismisses the dialog and shows a
 * no-connection alert. When connected and the form validates, it builds the key from the two key
 * fields and the dash text, then passes it with the room and TV number to registerToBradabex. It
 * then removes the cached strings.json and calls writeStringsToFile. The subscription is added to
 * the activity's disposable container.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import android.view.View
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Click listener for the register button: checks the Bradabex connection, validates the form and registers to Bradabex
 */
internal class OnSendClickListener(private val activity: BradabexRegistrationToBackendActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        Preferences.setIsFirstTimeQuickTalkGlobal(activity, true)
        val sMsg = activity.getString(R.string.register_wait)
        // The dialog is stored on the activity so that each failure branch below, including the
        // error callback, can dismiss it.
        activity?.pDialog = activity.createWaitingAlert(sMsg, activity)

        activity.disposable.add(Bradabex.isBradabex200andPing(activity)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(

                { s ->
                    if (s == null || s != 1) {
                        activity.pDialog?.dismiss()
                        activity.showAlertDialog("No Internet connection", "Please check your internet connection and try again", false, false)

                    } else {
                        if (activity.formIsValid()) {
                            Log.d(
                                activity.TAG,
                                "verifyBradabexConnection onNext, will regoster to bradabex"
                            )
                            // The key is plain concatenation, so "ABCD", "-" and "EFGH" give
                            // "ABCD-EFGH". A missing view gives the text "null", because toString
                            // on a null receiver returns "null".
                            activity.registerToBradabex(
                                activity, activity.etRegKey1?.text.toString()
                                    .plus(activity.tvDash?.text.toString())
                                    .plus(activity.etRegKey2?.text.toString()),
                                activity.etRoom?.text.toString(), activity.tvTVnum?.text.toString()
                            )

                            // Delete any cached strings.json before writing the strings again
                            if (File(Preferences.getKeyBaseDir(activity) + "/xmls/strings.json").exists()) {
                                // The file is removed before writeStringsToFile runs, so the write
                                // does not start from a previously cached copy.
                                File(Preferences.getKeyBaseDir(activity) + "/xmls/strings.json").delete()
                                Log.w(
                                    "TranslationService",
                                    "strings.json DELETED"
                                )
                            }

                            activity.writeStringsToFile()

                        } else {
                            // Validation failed while connected, so the dialog is dismissed before
                            // the form error is shown.
                            activity.pDialog?.dismiss()
                            activity.showAlertDialog(
                                "Error!",
                                "Please fill all 3 fields, make sure the registration key is in the right format and try again",
                                false
                            )
                        }
                    }
                },
                { v ->
                    v.printStackTrace()
                    // An error from the check is treated the same as a non-1 result.
                    activity?.pDialog?.dismiss()
                    activity?.showAlertDialog("No Internet connection", "Please check your internet connection and try again", false, false)
                }
            ))
    }
}
