/*
 * Keeps at most one centred popup reference at a time, showing a message with a close button. show
 * builds a fresh ConfigPopup each call, displays it and only then sets the message text. dismiss
 * closes the current popup and clears the reference.
 */
package com.lorlara.dolphin.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

object ConfigDialog {

    private var configPopup: ConfigPopup? = null

    /**
     * setMessage works only if onViewCreated has already stored tvDialogMessage; otherwise the
     * safe call makes it a no-op.
     */
    fun show(context: Context, message: String? = null) {
        configPopup = ConfigPopup(context)
        configPopup?.run {
            showPopupWindow()
            setMessage(message)
        }
    }

    fun dismiss() {
        configPopup?.dismiss()
        configPopup = null
    }

    class ConfigPopup(context: Context) : BasePopupWindow(context) {

        init {
            popupGravity = Gravity.CENTER
        }

        fun onCreateContentView(): View {
            return createPopupById(R.layout.dialog_config_service)
        }

        /**
         * Property initializers and init blocks run in textual order, so this null is assigned
         * before the later init calls setContentView.
         */
        private var tvDialogMessage: TextView? = null

        override fun onViewCreated(contentView: View) {
            super.onViewCreated(contentView)
            findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
            tvDialogMessage = contentView.findViewById(R.id.tvDialogMessage)

        }

        fun setMessage(message: String?) {
            tvDialogMessage?.setText(message)
        }
        /**
         * Placed after tvDialogMessage, so anything onViewCreated assigns during setContentView is
         * not reset by that property's initializer.
         */
        init {
            setContentView(onCreateContentView())
        }
    }

}
