/*
 * Handles a failed stream request by printing the error's stack trace.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import io.reactivex.functions.Consumer

object FMActivityStreamErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        t!!.printStackTrace()
    }
}
