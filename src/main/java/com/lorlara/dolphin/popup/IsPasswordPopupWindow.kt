/*
 * Asks for a room password and, once one is typed, opens the anchor room for the room ID given
 * earlier through setRoomId. The back button only closes the popup.
 */
package com.lorlara.dolphin.popup

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.lorlara.common.extension.toast
import com.lorlara.dolphin.R
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import razerdp.basepopup.BasePopupWindow

class IsPasswordPopupWindow(context: Context, val onClick: (position: Int) -> Unit) :
    BasePopupWindow(context) {
    var myRoomID: String? = null

    fun onCreateContentView(): View =
        createPopupById(R.layout.popup_is_password)

    override fun onViewCreated(contentView: View) {
        val etPassword = findViewById<EditText>(R.id.edtPassword)
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            // An empty field shows a toast and leaves the popup open.
            if (etPassword.text.isNullOrEmpty()) {
                toast("密码不能为空")
            } else {
                // With no room ID set, confirming does nothing and the popup stays open; otherwise
                // the room opens with the typed password and the popup closes.
                myRoomID?.apply {
                    AnchorRoomActivity.start(context, this, etPassword.text.toString())
                    dismiss()
                }
            }
        }
        findViewById<Button>(R.id.btnBack).setOnClickListener {
            dismiss()
        }
    }

    fun setRoomId(roomID: String) {
        myRoomID = roomID
    }
    init {
        setContentView(onCreateContentView())
    }
}
