package com.bradabex.viggoandroidtvlauncher.ui.home

import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel

class HomeFragment : BaseFragment<MainViewModel>()
{

    // Resets the pressed and arrow states of the navigation hints when a key is released.
    override fun onKeyUp(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean
    {
        Log.d(
            TAG,
            "onKeyUp(int keyCode, KeyEvent event) keyCode=$keyCode event= ${event?.keyCode}"
        )

        // requireView() throws IllegalStateException if a key-up arrives while the fragment has no
        // view, such as before onCreateView or after onDestroyView.
        when (keyCode) {
            // Centre, Enter and Up share one hint, so releasing any of the three clears the same
            // indicator.
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER   ,
            KeyEvent.KEYCODE_DPAD_UP   -> {
                with(requireView().findViewById<ConstraintLayout>(R.id.tvIndecator)){
                    isPressed = false
                    requireView().findViewById<ImageView>(R.id.halp_arrow_up).apply {
                        // Full opacity is restored on every release, whatever the alpha was
                        // before.
                        alpha = 1.0f
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                with(requireView().findViewById<ConstraintLayout>(R.id.left)){
                    isPressed = false
                    requireView().findViewById<ImageView>(R.id.halp_arrow_left).apply {
                        alpha = 1.0f
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                with(requireView().findViewById<ConstraintLayout>(R.id.right)){
                    isPressed = false
                    requireView().findViewById<ImageView>(R.id.halp_arrow_right).apply {
                        alpha = 1.0f
                    }
                }
            }
            // Back is reset through the down hint and has no indicator of its own.
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BACK   -> {
                with(requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown)){
                    isPressed = false
                    requireView().findViewById<ImageView>(R.id.halp_arrow_down).apply {
                        alpha = 1.0f
                    }
                }
            }
            else -> return super.onKeyUp(keyCode, event)
        }
        // Handled keys still return the base result, so resetting the hints never consumes the
        // key-up itself.
        return super.onKeyUp(keyCode, event)
    }


    companion object
    {
        private var TAG = "BradabexScrollMainActivity"
    }
}
