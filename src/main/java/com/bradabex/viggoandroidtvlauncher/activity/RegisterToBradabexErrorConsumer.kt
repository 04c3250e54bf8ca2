/*
 * Prints the error of a failed registration call and disposes whatever subscription the shared
 * reference holds at that moment, if any.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class RegisterToBradabexErrorConsumer(private val dHotelInfo: Ref.ObjectRef<Disposable?>?): Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        dHotelInfo?.element?.dispose()
    }
}
