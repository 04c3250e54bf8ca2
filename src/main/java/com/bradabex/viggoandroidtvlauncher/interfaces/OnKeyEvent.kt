/*
 * Routes a remote-control key event to one typed callback. processKeyEvents first asks
 * preProcessCondition whether to handle the event at all, logs it, then picks a handler by key
 * code from this interface and the four it extends. Implementers supply every callback, and the
 * only default logic is the dispatch itself. Whatever the chosen handler returns, including null,
 * goes back to the caller.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces

import android.util.Log
import android.view.KeyEvent

interface OnKeyEvent: OnPageUpDown, OnChannelUpDown, OnDPadControl, OnKeyControl {
    /**
     * This gate runs before any logging or dispatch; returning false makes processKeyEvents return
     * false without calling any handler.
     */
    fun preProcessCondition(event: KeyEvent?): Boolean
    fun onElsePress(event: KeyEvent?): Boolean?
    fun onCaptionsPress(event: KeyEvent?): Boolean?
    fun onNumericPress(event: KeyEvent?): Boolean?


    fun processKeyEvents(event: KeyEvent?): Boolean?{
        var result: Boolean?
        if(!preProcessCondition(event)) return false
        Log.d("OnKeyDown"," event.keyCode " + event)

        // A null event gives a null key code, which matches no branch and falls through to
        // onElsePress(null).
        when (event?.keyCode) {
            // Enter is handled the same way as the D-pad center key.
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER ->{
                result = onCenterPress(event)
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                result = onUpPress(event)
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                result = onDownPress(event)
            }
            KeyEvent.KEYCODE_BACK -> {
                result = onBackPress(event)
            }
            KeyEvent.KEYCODE_DPAD_RIGHT ->{
                result = onRightPress(event)
            }
            KeyEvent.KEYCODE_DPAD_LEFT ->{
                result = onLeftPress(event)
            }
            // Three separate menu key codes all go to onMenuPress.
            KeyEvent.KEYCODE_MENU,
            KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU,
            KeyEvent.KEYCODE_TV_CONTENTS_MENU->{
                result = onMenuPress(event)
            }
            KeyEvent.KEYCODE_CHANNEL_UP -> {
                result = onChannelUpPress(event)
            }
            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                result = onChannelDownPress(event)
            }
            KeyEvent.KEYCODE_PAGE_UP -> {
                result = onPageUpPress(event)
            }
            KeyEvent.KEYCODE_PAGE_DOWN -> {
                result = onPageDownPress(event)
            }
            // Digits 0 through 9 share one handler, which has to read event.keyCode to tell them
            // apart.
            KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_1,
            KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4,
            KeyEvent.KEYCODE_5,
            KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9-> {
                result = onNumericPress(event)
            }
            KeyEvent.KEYCODE_CAPTIONS-> {
                result = onCaptionsPress(event)
            }
            else ->{
                result = onElsePress(event)
            }
        }

        return result

    }
}
