/*
 * Shows a two-button confirm dialog. setUpUI fills in the message and both button labels. Confirm
 * runs onConfirm and then dismisses, while cancel only dismisses.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

class RoomTipsWindow(context: Context, val onConfirm:()-> Unit) : BasePopupWindow(context) {

    private var tvTitle: TextView? = null

    private var tvCancel: TextView? = null
    private var tvConfirm: TextView? = null

    fun onCreateContentView(): View {
       return createPopupById(R.layout.popup_room_tips)
    }

    override fun onViewCreated(contentView: View) {
        tvCancel = contentView.findViewById(R.id.tvCancel)
        tvTitle = contentView.findViewById(R.id.tvTitle)
        tvConfirm = contentView.findViewById(R.id.tvConfirm)
        tvConfirm?.setOnClickListener {
            onConfirm()
            dismiss()
        }
        tvCancel?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * left_name labels the cancel button and right_name the confirm button. A call made before the
     * views are found changes nothing.
     */
    fun setUpUI(message: String,left_name: String,right_name: String){
        tvTitle?.text = message
        tvCancel?.text = left_name
        tvConfirm?.text = right_name
    }
    init {
        setContentView(onCreateContentView())
    }
}
