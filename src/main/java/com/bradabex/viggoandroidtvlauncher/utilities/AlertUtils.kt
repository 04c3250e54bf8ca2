/*
 * Builds and shows a titled message dialog whose only OK button dismisses it, and isCancelable
 * decides whether the back key can also close it.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.app.AlertDialog
import android.content.Context

object AlertUtils {

    /**
     * A dialog with one OK button that only closes it.
     */
    fun showAlertDialogOKButton(title: String, message: String, context: Context, isCancelable: Boolean) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(isCancelable)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }
}
