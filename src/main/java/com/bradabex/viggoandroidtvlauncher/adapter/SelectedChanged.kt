/*
 * Declares a singleton object with no members or state.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

object SelectedChanged
