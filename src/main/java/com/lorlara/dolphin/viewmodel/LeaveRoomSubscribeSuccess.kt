/*
 * RxJava consumer for a network Response of String that accepts the value and takes no action.
 */
package com.lorlara.dolphin.viewmodel

import com.lorlara.common.network.base.Response

import io.reactivex.rxjava3.functions.Consumer

private object LeaveRoomSubscribeSuccess : Consumer<Response<String>>{

    override fun accept(t: Response<String>?) {


    }

}
