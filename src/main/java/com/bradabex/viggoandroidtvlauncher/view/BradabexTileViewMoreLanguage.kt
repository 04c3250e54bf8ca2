package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.adapter.LocalesAdapter
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import kotlinx.coroutines.GlobalScope
import java.util.Locale

/**
 * Menu tile with every language the system knows (more than the hotel's own language menu), with
 * a search field. Choosing a language other than the current one switches the launcher to it;
 * onDialogListener is told first, so the screen can show that the switch is under way.
 */
class BradabexTileViewMoreLanguage : BradabexTileView {

    interface OnDialogListener {
        fun onDialog()
    }

    var onDialogListener: OnDialogListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, tile: Tile?, size: Point, location: Point) : super(context, tile, size, location)

    override fun initView() {
        // Replaces the placeholder layout the base class inflated.
        removeAllViews()
        addView(createLanguageList(context) { locale ->
            if (LocaleManager.instance.getLocale(context) != locale) {
                onDialogListener?.onDialog()
                MultilangUtils.updateLanguageAndRefreshUI(context, locale, null, GlobalScope)
            }
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun loadView() {}

    override fun loadAnimGif(path: String) {}

    override fun simulateBuyClick(view: View) {}

    override fun HandleBackPressed(): Boolean = false

    override fun getSubViews(): Array<TextView>? = null

    companion object {

        /**
         * A search field over the list of the system's locales (language with country), each
         * shown in its own language; onChosen gets the chosen code, e.g. "de_DE".
         */
        fun createLanguageList(context: Context, onChosen: (String) -> Unit): View {
            val locales = Locale.getAvailableLocales()
                .filter { it.language.isNotEmpty() && it.country.isNotEmpty() && it.variant.isEmpty() && it.script.isEmpty() }
                .distinctBy { it.toString() }
                .sortedBy { it.getDisplayName(it).lowercase(it) }
            val localesAdapter = LocalesAdapter(locales)
            localesAdapter.mOnClickListener = object : LocalesAdapter.MyOnClickListener {
                override fun onClick(newLocale: String) = onChosen(newLocale)
            }
            val search = EditText(context)
            search.isSingleLine = true
            search.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    localesAdapter.filter.filter(s)
                }
            })
            val list = RecyclerView(context)
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = localesAdapter
            val column = LinearLayout(context)
            column.orientation = LinearLayout.VERTICAL
            column.addView(search, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            column.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            return column
        }
    }
}
