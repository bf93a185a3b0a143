/*
 * RxJava consumer for a network Response whose nullable value is accepted and left untouched.
 */
package com.lorlara.dolphin.viewmodel

import com.lorlara.common.network.base.Response

import io.reactivex.rxjava3.functions.Consumer

private object CloseMikeSubscribeSuccess : Consumer<Response<Any>>{

    override fun accept(t: Response<Any>?) {

    }

}
