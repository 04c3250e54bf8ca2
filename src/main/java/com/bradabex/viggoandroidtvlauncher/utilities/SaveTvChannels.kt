package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context
import com.bradabex.viggoandroidtvlauncher.manager.TvChannelManager

/**
 * Отдельный модуль: функция для сохранения каналов
 */
public suspend fun saveTvChannels(context: Context): Unit {
    // Suspends until TvChannelManager.saveChannels returns; no other work happens here.
    TvChannelManager.saveChannels(context)
}
