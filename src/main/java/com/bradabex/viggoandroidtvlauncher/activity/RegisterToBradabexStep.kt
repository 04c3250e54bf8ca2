package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Context

/**
 * The registration step whose hotel info answer RegisterToBradabexSuccessConsumer handles: the
 * screen, a context and the room that was registered.
 */
interface RegisterToBradabexStep {
    val activity: BradabexRegistrationToBackendActivity
    val context: Context
    val room: String
}
