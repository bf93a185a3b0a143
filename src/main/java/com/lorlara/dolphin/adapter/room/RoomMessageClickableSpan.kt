/*
 * Link-styled text span whose tap handler performs no action.
 */
package com.lorlara.dolphin.adapter.room

import android.text.style.ClickableSpan
import android.view.View

class RoomMessageClickableSpan(): ClickableSpan() {

    override fun onClick(widget: View) {
    }
}
