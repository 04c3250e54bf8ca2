/*
 * Root of the reminder JSON, where the "NetflixMessage" key holds both messages.
 */
package com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model

import com.google.gson.annotations.SerializedName

data class NetflixReminderModel(
    @SerializedName("NetflixMessage") val netflixMessage: NetflixMessage
)
