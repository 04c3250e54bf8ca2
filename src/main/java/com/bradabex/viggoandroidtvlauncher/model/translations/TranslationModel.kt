/*
 * Holds a full translation response: status code and details, the main responseData and a list of
 * matches.
 */
package com.bradabex.viggoandroidtvlauncher.model.translations

data class TranslationModel(
    val exception_code: Any?,
    val matches: List<Matche>,
    val mtLangSupported: Any?,
    val quotaFinished: Boolean?,
    val responderId: String?,
    val responseData: ResponseData,
    val responseDetails: String,
    val responseStatus: Int
)
