/*
 * Turns a registration failure into a "Failure" alert. A message containing the quota text gets a
 * quota-specific alert. A message about the room already having an STB gets a room-tv combination
 * hint. Any other message, or a null one, falls back to a registration-key hint.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.text.Editable
import io.reactivex.functions.Consumer

class RegisterToDemoErrorConsumer(
    private val activity: BradabexRegistrationToBackendActivity,
    private val name: Editable?
) : Consumer<Throwable> {
    override fun accept(v: Throwable) {
        v.printStackTrace()
        // This text is built before the quota check, so it is computed even when the quota alert
        // is shown instead.
        val errorText =
            if (v.message?.contains("There is already an STB registered to this room") == true)
                "\r\n\r\nRoom-tv number combination exists. Please verify and retry."
            else
                "\r\n\r\nPlease check your registration key."
        if (v.message?.contains("Your hotel STB quota is exceeded. Please contact your Bradabex partner to increase it.") == true)
            activity.showAlertDialog(
                "Failure",
                "You exceeded hotel quota.\r\n\r\nPlease contact your Bradabex partner to increase it.",
                false
            )
        else
            activity.showAlertDialog("Failure", "Failed with error : $errorText", false)
    }
}
