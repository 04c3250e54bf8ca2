/*
 * Holds one multilingual string, and values may be null.
 */
package com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model

import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString

data class Language(
    val values: MultilangString?
)
