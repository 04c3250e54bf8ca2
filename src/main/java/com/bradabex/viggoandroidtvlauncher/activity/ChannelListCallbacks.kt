package com.bradabex.viggoandroidtvlauncher.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * What the channel-list helpers (scroll, click, search, EPG observers) need from the observer
 * that builds the channel list: the activity showing it.
 */
interface ChannelListCallbacks<out A : AppCompatActivity> {
    val activity: A
}
