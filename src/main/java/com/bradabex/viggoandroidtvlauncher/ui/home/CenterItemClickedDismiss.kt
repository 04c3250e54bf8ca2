/*
 * Dismisses the given parental-control popup when invoked; the popup must be non-null by then.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView

internal class CenterItemClickedDismiss(private val popup: BradabexParentalControlPopupView?) :
    () -> Unit {
    override fun invoke() {
        popup!!.dismiss()
    }
}
