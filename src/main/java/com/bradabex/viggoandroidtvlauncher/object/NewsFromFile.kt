/*
 * Gson target for a news file: the "News" array is mapped here, and the list stays null if that
 * key is absent.
 */
package com.bradabex.viggoandroidtvlauncher.`object`

import com.google.gson.annotations.SerializedName

data class NewsFromFile(
    @SerializedName("News")
    val news: List<News>?
)
