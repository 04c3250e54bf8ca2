/*
 * Messages screen whose view loading, setup, click and key hooks from BradabexActivity are all
 * empty, so it handles nothing itself.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.view.View

class BradabexMessagesActivity : BradabexActivity(), View.OnClickListener {
    override fun loadView() {
    }

    override fun initView() {
    }

    override fun onClick(v: View) {
    }

    override fun onKeyDown(keyCode: Int) {
    }
}
