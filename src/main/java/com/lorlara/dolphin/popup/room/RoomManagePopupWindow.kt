/*
 * Offers seat-management actions for one mic seat. updateSofa stores the seat's MikeStatus and
 * relabels the toggle buttons. Each button except tvShut calls onClick with an action code and the
 * seat number as a string, then dismisses. The toggles send paired codes (21/22, 31/32, 61/62)
 * chosen from the same status values used for the labels.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.MikeStatus
import razerdp.basepopup.BasePopupWindow

class RoomManagePopupWindow(context: Context,val onClick: (type: Int,id: String) -> Unit) :
    BasePopupWindow(context) {

    /**
     * Null until updateSofa runs; in that case every callback receives the id "null", since
     * Kotlin's toString on null gives that string.
     */
    var mikeStatus: MikeStatus? = null
    var tvNotAllowed: TextView? = null
    var tvSeatIsForbidden: TextView? = null
    var tvMoveToSeat: TextView? = null

    fun onCreateContentView(): View = createPopupById(R.layout.popup_room_manage)

    override fun onViewCreated(contentView: View) {
        tvNotAllowed = findViewById(R.id.tvNotAllowed)
        tvSeatIsForbidden = findViewById(R.id.tvSeatIsForbidden)
        tvMoveToSeat = findViewById(R.id.tvMoveToSeat)
        findViewById<TextView>(R.id.tvTaOnWheat).setOnClickListener {
            onClick.invoke(1,mikeStatus?.mike_no.toString())
            dismiss()
        }
        findViewById<TextView>(R.id.tvNotAllowed).setOnClickListener {
            // Status 4 sends 21, any other status or no status sends 22, matching the label
            // updateSofa chose.
            if (mikeStatus != null && mikeStatus!!.status == 4){
                onClick.invoke(21,mikeStatus?.mike_no.toString())
            }else{
                onClick.invoke(22,mikeStatus?.mike_no.toString())
            }
            dismiss()
        }
         findViewById<TextView>(R.id.tvSeatIsForbidden).setOnClickListener {
             // Status 3 sends 31, otherwise 32.
             if (mikeStatus != null && mikeStatus!!.status == 3){
                 onClick.invoke(31,mikeStatus?.mike_no.toString())
             }else{
                 onClick.invoke(32,mikeStatus?.mike_no.toString())
             }
            dismiss()
        }
         findViewById<TextView>(R.id.tvLockAllSpaces).setOnClickListener {
             onClick.invoke(4,mikeStatus?.mike_no.toString())
            dismiss()
        }
         findViewById<TextView>(R.id.tvUnLockAllSpaces).setOnClickListener {
             onClick.invoke(5,mikeStatus?.mike_no.toString())
            dismiss()
        }
         findViewById<TextView>(R.id.tvMoveToSeat).setOnClickListener {
             // Decides by the button's current label: the text set when isAttendances was false
             // sends 62, any other text sends 61.
             if (tvMoveToSeat?.text.toString() == "上麦"){
                 onClick.invoke(62,mikeStatus?.mike_no.toString())
             }else{
                 onClick.invoke(61,mikeStatus?.mike_no.toString())
             }
             dismiss()
        }
         // Closes without calling onClick.
         findViewById<TextView>(R.id.tvShut).setOnClickListener {
            dismiss()
        }
    }
    /**
     * isAttendances only picks the move button's label; it is not stored.
     */
    fun updateSofa(mikeStatus: MikeStatus,isAttendances: Boolean){
        Log.e("isAttendance4", isAttendances.toString())
        this.mikeStatus = mikeStatus
        if (mikeStatus.status == 3){
            tvSeatIsForbidden?.setText("解封此座位")
        }else{
            tvSeatIsForbidden?.setText("封禁此座位")
        }
        if (mikeStatus.status == 4){
            tvNotAllowed?.setText("解麦此座位")
        }else{
            tvNotAllowed?.setText("禁麦此座位")
        }
        if (!isAttendances){
            tvMoveToSeat?.setText("上麦")
        }else{
            tvMoveToSeat?.setText("移动到此座位")
        }
    }
    init {
        setContentView(onCreateContentView())
    }
}
