/*
 * Singleton callback object taking one Int argument, usable as an (Int) -> Unit.
 */
package com.lorlara.dolphin.ui.room

internal object DrawRecordPopupCallback : Function1<Int, Unit> {
    override fun invoke(p1: Int) {

    }
}
