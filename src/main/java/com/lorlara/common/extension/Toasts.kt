/*
 * Shows short toasts through ToastUtils from a string, a string resource or a String receiver.
 */
package com.lorlara.common.extension

import androidx.annotation.StringRes
import com.blankj.utilcode.util.ToastUtils

/**
 * 提示扩展方法
 */

fun toast(message: String) {
    ToastUtils.showShort(message)
}

fun toast(@StringRes resId: Int) {
    ToastUtils.showShort(resId)
}

@JvmName("toastText")
fun String.toast() {
    toast(this)
}
