/*
 * The translated text, plus match, which is typed Any so any JSON value parses.
 */
package com.bradabex.viggoandroidtvlauncher.model.translations

data class ResponseData(
    val match: Any,
    val translatedText: String
)
