/*
 * Shows a room action menu. Its content view is created in the init block. The three entries are
 * wired in onViewCreated: room settings sends 0 to onClick, leaving the room sends 1, and each of
 * these then dismisses. The shut entry only dismisses.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

class RoomMoreWindow(context: Context, val onClick:(Int)->Unit) : BasePopupWindow(context) {

    var tvRoomSet: TextView? = null

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_room_more)
    }

    override fun onViewCreated(contentView: View) {
        findViewById<TextView>(R.id.tvRoomSet).setOnClickListener {
            onClick(0)
            dismiss()
        }

        findViewById<TextView>(R.id.tvLeaveRoom).setOnClickListener {
            onClick(1)
            dismiss()
        }

        findViewById<TextView>(R.id.tvShut).setOnClickListener {
            dismiss()
        }

        tvRoomSet = findViewById(R.id.tvRoomSet)

    }

    /**
     * Only type 1 shows the settings entry. Any other value, such as 0 or 2, hides it. While
     * tvRoomSet is still null the call has no effect.
     */
    fun updateUI(type: Int){
        when(type){
            1->{
                tvRoomSet?.visibility = View.VISIBLE
            }
            else->{
                tvRoomSet?.visibility = View.GONE
            }
        }
    }
    init {
        setContentView(onCreateContentView())
    }
}
