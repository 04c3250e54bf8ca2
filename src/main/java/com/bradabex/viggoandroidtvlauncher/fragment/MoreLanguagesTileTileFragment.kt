package com.bradabex.viggoandroidtvlauncher.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewMoreLanguage
import kotlinx.coroutines.GlobalScope

/**
 * The "more languages" tile of the circular menu: every language the system knows, with a search
 * field. Choosing one other than the current language shows a progress dialog and switches the
 * launcher to it.
 */
class MoreLanguagesTileTileFragment : BaseTileFragment() {

    /** No layout file: the list is built in code (onCreateView). */
    override fun getResId(): Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return BradabexTileViewMoreLanguage.createLanguageList(requireContext()) { locale -> changeLanguage(locale) }
    }

    private fun changeLanguage(locale: String) {
        if (LocaleManager.instance.getLocale(requireContext()) == locale) return
        val dialog = AlertDialog.Builder(requireContext())
            .setView(R.layout.progress)
            .setCancelable(false)
            .create()
        dialog.show()
        MultilangUtils.updateLanguageAndRefreshUI(requireContext(), locale, dialog, GlobalScope)
    }
}
