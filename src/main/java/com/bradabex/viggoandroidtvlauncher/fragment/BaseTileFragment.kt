package com.bradabex.viggoandroidtvlauncher.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

/**
 * Base of the fragments opened from a menu tile into the tile container. The home screens send
 * keys to such a fragment through default dispatch and close it on BACK.
 */
abstract class BaseTileFragment : Fragment() {

    var myViewModel: MyViewModel? = null

    protected abstract fun getResId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getResId(), container, false)
    }
}
