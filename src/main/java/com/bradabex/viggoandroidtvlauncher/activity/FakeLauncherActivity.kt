/*
 * Declares an Activity subclass with no overridden behaviour, so it keeps the platform defaults.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.app.Activity

class FakeLauncherActivity : Activity()
