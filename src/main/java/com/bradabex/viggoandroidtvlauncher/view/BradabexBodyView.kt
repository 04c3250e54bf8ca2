/*
 * Supplies the body variant of BradabexView: getViewPart reports ViewPart.BODY through a private
 * helper, getSubViews reports null rather than an empty array, and the three constructors match
 * the View constructor overloads, each forwarding to the superclass and logging one debug line.
 * Anything that iterates the sub-views of a body part must check for null first.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.TextView

/**
 * Body part of a BradabexView. It has no text sub-views, and its load, GIF and init hooks do nothing.
 */
internal class BradabexBodyView : BradabexView {
    override fun getViewPart(): ViewPart {
        return bodyViewPart()
    }

    private fun bodyViewPart(): ViewPart {
        return ViewPart.BODY
    }

    override fun getSubViews(): Array<TextView>? {
        return bodySubViews()
    }

    private fun bodySubViews(): Array<TextView>? {
        return null
    }

    override fun loadView() {
    }

    override fun loadAnimGif(path: String) {
    }

    override fun initView() {
    }

    constructor(context: Context) : super(context) {
        Log.d("BradabexBodyView", "init")
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        Log.d("BradabexBodyView", "init")
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        Log.d("BradabexBodyView", "init")
    }
}
