package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context
import com.bradabex.viggoandroidtvlauncher.manager.TvCategoryManager

/**
 * Отдельный модуль: функция для сохранения TV-категорий
 */
public suspend fun saveTvCategories(context: Context): Unit {
    // Suspends until TvCategoryManager.saveCategories returns; no other work happens here.
    TvCategoryManager.saveCategories(context)
}
