/*
 * Dismisses the wrapped parental control popup view each time it is invoked as a no-argument
 * callback.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView

class BradabexScrollMainActivityCenterItemClicked6Dismiss1(
  private val popupView: BradabexParentalControlPopupView
) : Function0<Unit> {
  override fun invoke() {
    popupView.dismiss()
  }
}
