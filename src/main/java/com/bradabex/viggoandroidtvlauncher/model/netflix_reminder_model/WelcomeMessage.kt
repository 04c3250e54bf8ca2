package com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model

import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString

/**
 * Same shape as SignoutReminder: Language is MultilangString, Title is plain.
 */
data class WelcomeMessage(
    val Language: MultilangString,
    val Title: String
)
