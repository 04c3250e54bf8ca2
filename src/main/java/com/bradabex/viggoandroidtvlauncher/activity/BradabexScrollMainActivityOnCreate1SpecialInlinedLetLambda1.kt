/*
 * Runs andSetScreenIDFromBundle on the activity when executed; the stored config is never read.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import com.bradabex.viggoandroidtvlauncher.`object`.Config

class BradabexScrollMainActivityOnCreate1SpecialInlinedLetLambda1(
  private val mainActivity: BradabexScrollMainActivity,
  private val config: Config
) : Runnable {
  override fun run() {
    mainActivity.andSetScreenIDFromBundle()
  }
}
