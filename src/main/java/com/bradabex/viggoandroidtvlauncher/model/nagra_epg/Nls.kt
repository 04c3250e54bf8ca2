/*
 * Wrapper carrying a single title string, referenced by the nls field of Editorial.
 */
package com.bradabex.viggoandroidtvlauncher.model.nagra_epg

data class Nls(
    val Title: String
)
