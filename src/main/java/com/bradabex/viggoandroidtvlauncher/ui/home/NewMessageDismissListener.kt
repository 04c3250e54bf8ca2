/*
 * Dialog button listener for new messages that dismisses its dialog whichever button was pressed.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.content.DialogInterface

internal object NewMessageDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

}
