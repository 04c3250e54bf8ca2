/*
 * Dialog button listener that dismisses its dialog whichever button was pressed.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.content.DialogInterface

internal object DismissOnClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

}
