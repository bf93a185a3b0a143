/*
 * RxJava consumer that accepts a Throwable and does nothing with it.
 */
package com.lorlara.dolphin.viewmodel

import io.reactivex.rxjava3.functions.Consumer

private object AddRtmpTaskSubscribeError : Consumer<Throwable>{

    override fun accept(t: Throwable?) {

    }

}
