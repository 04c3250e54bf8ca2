/*
 * A single shared listener that closes its dialog whichever button was pressed.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.DialogInterface

object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
