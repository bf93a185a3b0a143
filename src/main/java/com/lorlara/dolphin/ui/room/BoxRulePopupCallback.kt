/*
 * Singleton callback object accepting one Int, usable as an (Int) -> Unit.
 */
package com.lorlara.dolphin.ui.room

internal object BoxRulePopupCallback : Function1<Int, Unit> {
    override fun invoke(p1: Int) {

    }
}
