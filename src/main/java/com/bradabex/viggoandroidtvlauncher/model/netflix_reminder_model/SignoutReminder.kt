package com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model

import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString

/**
 * Language is a MultilangString, not this package's Language class.
 */
data class SignoutReminder(
    val Language: MultilangString,
    val Title: String
)
