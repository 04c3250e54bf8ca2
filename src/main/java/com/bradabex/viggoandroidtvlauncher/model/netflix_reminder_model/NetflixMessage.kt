package com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model

/**
 * No SerializedName here, so Gson would match these capitalized property names exactly.
 */
data class NetflixMessage(
    val SignoutReminder: SignoutReminder,
    val WelcomeMessage: WelcomeMessage
)
