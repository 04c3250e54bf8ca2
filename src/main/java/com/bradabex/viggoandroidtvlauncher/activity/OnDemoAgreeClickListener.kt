/*
 * Validates the demo sign-up dialog's name and email fields when the agree button is clicked. If
 * both pass, it posts a demo registration for this device and closes the dialog. The request runs
 * on the io scheduler, and its outcome is delivered on the main thread to
 * RegisterToDemoSuccessConsumer or RegisterToDemoErrorConsumer, which both receive the entered
 * name. The dialog is dismissed right after subscribing, without waiting for the reply. Invalid
 * input instead reveals the email error label and leaves the dialog open.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OnDemoAgreeClickListener(private val activity: BradabexRegistrationToBackendActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val nameText = activity.dialog?.findViewById<EditText>(R.id.popup_demo_name)?.text
        val emailText = activity.dialog?.findViewById<EditText>(R.id.popup_demo_email)?.text
        val isNameValid = nameText != null && !nameText.isBlank()
        // The email is trimmed before matching, so leading or trailing spaces do not make it fail.
        val isEmailValid = Patterns.EMAIL_ADDRESS.matcher(emailText?.trim()).matches()

        if (isNameValid && isEmailValid) {
            val email = activity.dialog?.findViewById<EditText>(R.id.popup_demo_email)?.text?.toString()?.trim()

            if (email != null) {
                val apiClient = BradabexApiClient.getClient(NetUtils.RequestTipe.RX, NetUtils.ConverterTipe.SCALAR)
                // The third argument is the Wi-Fi MAC with its colons removed and "bradabex" in
                // front, so AA:BB:CC:DD:EE:FF becomes bradabexAABBCCDDEEFF.
                apiClient?.postRegisterForDemo(
                    "7325-KUNb",
                    Preferences.getKeyWifiMac(activity)!!,
                    "bradabex" + Preferences.getKeyWifiMac(activity)?.replace(":", ""),
                    "1",
                    email,
                    nameText.toString(),
                    activity.packageName
                )
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(RegisterToDemoSuccessConsumer(activity, nameText),
                                RegisterToDemoErrorConsumer(activity, nameText))
            }

            activity.dialog?.findViewById<TextView>(R.id.error_email_demo)?.visibility = View.INVISIBLE

            activity.dialog?.dismiss()
        } else {
            // A blank name also shows this email label, because both checks share this one branch.
            activity.dialog?.findViewById<TextView>(R.id.error_email_demo)?.visibility = View.VISIBLE
        }
    }
}
