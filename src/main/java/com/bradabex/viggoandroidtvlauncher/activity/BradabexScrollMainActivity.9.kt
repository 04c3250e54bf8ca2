package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

// Key-up handling: logs the key event, resets the pressed state and arrow hint alpha
// for the matching direction view, and passes every key on to the superclass.
class BradabexScrollMainActivity : BaseActivity<MyViewModel>(){

    companion object {
        private var TAG = "BradabexScrollMainActivity"
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d(TAG, "onKeyUp(int keyCode, KeyEvent event) keyCode=$keyCode event= ${event?.keyCode}")
        // Every branch ends in super.onKeyUp, so the returned value always comes from the
        // superclass; the view resets are side effects only.
        return when (keyCode) {
            // Center and Enter release the same indicator as Up.
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                // These ids must exist in the current content view, or the property assignment
                // throws.
                findViewById<ConstraintLayout>(R.id.tvIndecator).isPressed = false
                findViewById<ImageView>(R.id.halp_arrow_up).alpha = 1f;
                super.onKeyUp(keyCode, event)
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                findViewById<ConstraintLayout>(R.id.left).isPressed = false
                findViewById<ImageView>(R.id.halp_arrow_left).alpha = 1f;
                super.onKeyUp(keyCode, event)
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                findViewById<ConstraintLayout>(R.id.right).isPressed = false
                findViewById<ImageView>(R.id.halp_arrow_right).alpha = 1f;
                super.onKeyUp(keyCode, event)
            }

            // Back releases the down indicator, the same as D-pad down.
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BACK -> {
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).isPressed = false
                findViewById<ImageView>(R.id.halp_arrow_down).alpha = 1f;
                super.onKeyUp(keyCode, event)
            }

            else -> {
                super.onKeyUp(keyCode, event)
            }
        }
    }

}
