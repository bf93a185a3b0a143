/*
 * Shows a popup with the jackpot's prize list and a highlight for the current box mode.
 * onViewCreated wires the close button and finds the views. updateUI then fills the list and sets
 * the highlight, so it must be called after the views exist.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.BoxListJackpot
import com.lorlara.dolphin.entity.room.BoxType

import razerdp.basepopup.BasePopupWindow

class FindingJackpotWindow(context: Context): BasePopupWindow(context) {

    private var rvJackpotList: RecyclerView? =null
    private val jackpotListAdapter = JackpotListAdapter(R.layout.item_box_jackpot)
    var clOne: View? = null

    fun onCreateContentView(): View = createPopupById(R.layout.popup_finding_jackpot)

    override fun onViewCreated(contentView: View) {
        findViewById<ImageView>(R.id.ivJackpotClose).setOnClickListener { dismiss() }
        clOne= findViewById(R.id.clOne)

        rvJackpotList = findViewById(R.id.rvJackpotList)
    }

    fun updateUI(listJackpot: List<BoxListJackpot>, boxType: BoxType) {

        // The highlight is on only when box_type is exactly the string "2", and it is cleared
        // otherwise.
        clOne?.isSelected = boxType.box_type == "2"

        // The adapter is attached here rather than in onViewCreated. If rvJackpotList is still
        // null, the adapter gets its data but is not shown.
        rvJackpotList?.adapter = jackpotListAdapter

        jackpotListAdapter.setNewInstance(listJackpot.toMutableList())
    }
    init {
        setContentView(onCreateContentView())
    }
}
