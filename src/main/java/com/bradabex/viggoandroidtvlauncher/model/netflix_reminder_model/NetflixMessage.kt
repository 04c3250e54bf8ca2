package com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches the capitalized JSON names through SerializedName.
 */
data class NetflixMessage(
    @SerializedName("SignoutReminder") val signoutReminder: SignoutReminder,
    @SerializedName("WelcomeMessage") val welcomeMessage: WelcomeMessage
)
