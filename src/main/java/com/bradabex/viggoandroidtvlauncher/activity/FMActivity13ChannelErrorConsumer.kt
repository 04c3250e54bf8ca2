/*
 * Handles a failed request by printing the error's stack trace.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import io.reactivex.functions.Consumer

object FMActivity13ChannelErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        t!!.printStackTrace();
    }

}
