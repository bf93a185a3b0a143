/*
 * A small action popup that reports the tapped entry to the caller as an index, 0 for tvUserInfo
 * and 1 for tvTheWheatIn, then closes. tvShut only closes.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

class MySofaWindow(context: Context, val onClick:(Int) -> Unit) : BasePopupWindow(context) {
    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_my_sofa)
    }

    override fun onViewCreated(contentView: View) {
        contentView.findViewById<TextView>(R.id.tvUserInfo).setOnClickListener {
            // The callback runs before dismiss, so the caller acts while the popup is still
            // showing.
            onClick.invoke(0)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tvTheWheatIn).setOnClickListener {
            onClick.invoke(1)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tvShut).setOnClickListener {
            dismiss()
        }
    }

    init {
        setContentView(onCreateContentView())
    }
}
