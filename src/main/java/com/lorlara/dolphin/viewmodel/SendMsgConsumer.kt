/*
 * Accepts responses and discards them; accept does nothing, even with null.
 */
package com.lorlara.dolphin.viewmodel

import com.lorlara.common.network.base.Response

import io.reactivex.rxjava3.functions.Consumer

internal object SendMsgConsumer : Consumer<Response<Any>> {
    override fun accept(t: Response<Any>?) {

    }
}
