/*
 * Singleton callback object receiving one Int per call, usable as an (Int) -> Unit.
 */
package com.lorlara.dolphin.ui.room

internal object SequencePopupCallback : Function1<Int, Unit> {
    override fun invoke(p1: Int) {

    }
}
