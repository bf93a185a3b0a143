/*
 * A popup for changing the room topic: pressing confirm passes whatever is typed to onSend, clears
 * the field and closes the window.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.lorlara.dolphin.R

import razerdp.basepopup.BasePopupWindow

/**
 * 更改房间话题
 */
class UpRoomTopicWindow(context: Context, val onSend: (String) -> Unit) :
    BasePopupWindow(context) {

    private var tvConfirm: TextView? = null

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_room_topic)
    }


    override fun onViewCreated(contentView: View) {
        tvConfirm = contentView.findViewById(R.id.tvConfirm)
        val etTopic = contentView.findViewById<EditText>(R.id.etTopic)
        contentView.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // Text is passed on exactly as typed, even when empty, and is cleared before
            // dismissing so the field starts blank if the window is shown again.
            onSend.invoke(etTopic.text.toString())
            etTopic.setText("")
            dismiss()
        }
  }


    init {
        setContentView(onCreateContentView())
    }
}
