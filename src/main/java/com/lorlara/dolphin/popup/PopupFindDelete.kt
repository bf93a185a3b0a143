/*
 * A tip popup with cancel and confirm buttons that hands a stored position back through confirm.
 * setData records the position and an optional message. setCancel relabels both buttons and adds a
 * cancel callback. Both work on views found in onViewCreated.
 */
package com.lorlara.dolphin.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

class PopupFindDelete(context: Context, val confirm: (position: Int) -> Unit) :
    BasePopupWindow(context) {
    private var position: Int? = null
    private var tvContent: TextView? = null
    private var tvCancel: TextView? = null
    private var tvConfirm: TextView? = null

    fun onCreateContentView(): View =
        createPopupById(R.layout.popup_tips)

    override fun onViewCreated(contentView: View) {
        tvContent = contentView.findViewById(R.id.tvContent)
        tvCancel = contentView.findViewById(R.id.tvCancel)
        tvConfirm = contentView.findViewById(R.id.tvConfirm)
        contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // If setData was never called, confirm is skipped but the popup still closes.
            position?.apply {
                confirm(this)
            }
            dismiss()
        }
    }

    fun setData(item: Int, content: String? = null) {
        position = item
        // A null content keeps whatever text the layout or an earlier call set.
        content?.apply {
            tvContent?.text = this
        }
    }

    fun setCancel(cancel: () -> Unit) {
        tvCancel?.text = context.getText(R.string.float_cancel)
        tvConfirm?.text = context.getText(R.string.float_confirm)
        // This listener replaces the plain dismiss set in onViewCreated, so the cancel callback
        // runs before the popup closes.
        tvCancel?.setOnClickListener {
            cancel()
            dismiss()
        }
    }
    init {
        setContentView(onCreateContentView())
    }
}
