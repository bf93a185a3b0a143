/*
 * Shows a comment input with the soft keyboard opened automatically. The two init blocks run in
 * order, so the keyboard flag is set before the content view. Send trims the text and, if anything
 * remains, passes it to onSend, clears the field and dismisses.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

class SendMsgPopupWindow(context: Context, val onSend: (String) -> Unit) :
    BasePopupWindow(context) {
    private var etComment: EditText? = null
    private var frameComment: View? = null

    init {
        setAutoShowInputMethod(true)
    }

    fun onCreateContentView(): View =
        createPopupById(R.layout.popup_comment)


    override fun onViewCreated(contentView: View) {
        etComment = contentView.findViewById(R.id.etComment)
        frameComment = contentView.findViewById(R.id.frameComment)

        //发送
        contentView.findViewById<ImageView>(R.id.ivSend).setOnClickListener {

            // Input made only of spaces trims to empty. It is ignored and the popup stays open.
            val message = etComment?.text.toString().trim()
            if (!TextUtils.isEmpty(message)) {
                onSend(message)
                // Clearing the field before dismissing means the next opening starts with an empty
                // field.
                etComment?.setText("")
                dismiss()
            }
        }
    }

    /**
     * Only step 1 changes anything: it sets the hint, the text colours and a white background. Any
     * other step keeps the layout's own styling.
     */
    fun setViewStep(step: Int) {

        if (step == 1) {
            etComment?.hint = context.getString(R.string.text_hint)
            etComment?.setHintTextColor(ContextCompat.getColor(context, R.color.BB5))
            etComment?.setTextColor(ContextCompat.getColor(context, R.color.B33))
            frameComment?.setBackgroundResource(R.color.white)
        }
    }
    init {
        setContentView(onCreateContentView())
    }
}
