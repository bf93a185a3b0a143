/*
 * Wraps a popup's dismissal in a Runnable so it can be run later.
 */
package com.lorlara.dolphin.ui.room

import android.widget.PopupWindow

internal class DismissPopupRunnable(
        private val popup: PopupWindow) : Runnable {
    override fun run() {
        popup.dismiss()
    }
}
