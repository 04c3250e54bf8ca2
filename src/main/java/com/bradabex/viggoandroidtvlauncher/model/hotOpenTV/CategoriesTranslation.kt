/*
 * Holds a map from string keys to MultilangString values for categories.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString

import java.util.HashMap

data class CategoriesTranslation(
    val categories: HashMap<String, MultilangString>
)
