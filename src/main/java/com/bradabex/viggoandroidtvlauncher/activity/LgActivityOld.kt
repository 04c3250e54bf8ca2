package com.bradabex.viggoandroidtvlauncher.activity

import android.app.Activity
import android.os.Bundle
import com.bradabex.viggoandroidtvlauncher.fragment.LgConnectTileFragment

/**
 * The system settings' "check-in TV on" screen: the LG TV connection form as a screen of its own;
 * it closes once the address is saved and the TV woken.
 */
class LgActivityOld : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LgConnectTileFragment.createForm(this) { finish() })
    }
}
