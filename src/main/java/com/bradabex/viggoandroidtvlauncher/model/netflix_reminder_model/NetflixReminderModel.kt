package com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model

/**
 * The property shares its type's name and holds both message kinds.
 */
data class NetflixReminderModel(
    val NetflixMessage: NetflixMessage
)
