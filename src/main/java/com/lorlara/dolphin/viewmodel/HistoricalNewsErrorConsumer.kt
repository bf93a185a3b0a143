/*
 * RxJava error consumer that only prints the received Throwable's stack trace.
 */
package com.lorlara.dolphin.viewmodel

import io.reactivex.rxjava3.functions.Consumer

private object HistoricalNewsErrorConsumer : Consumer<Throwable>{
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
