/*
 * A popup that lays out sound names in a five-column grid and passes the tapped cell's position to
 * the onClick callback given at construction. init inflates and sets the content view,
 * onViewCreated attaches the adapter to rvSound, and updateUI swaps in a new list at any time.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

/** The sound-effect board (调音台): a grid of effect names; a tap sends that effect's index. */
class ControlStationWindow(context: Context, val onClick: (index: Int) -> Unit) : BasePopupWindow(context) {

    private val soundAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_control_station) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tvSound, item)
        }
    }.apply {
        // The position indexes the list last given to updateUI, so the caller must read it against
        // those same sounds.
        setOnItemClickListener { _, _, position -> onClick(position) }
    }

    fun onCreateContentView(): View = createPopupById(R.layout.popup_control_station)

    override fun onViewCreated(contentView: View) {
        contentView.findViewById<RecyclerView>(R.id.rvSound).apply {
            layoutManager = GridLayoutManager(context, 5)
            adapter = soundAdapter
        }
    }

    fun updateUI(sounds: MutableList<String>) {
        soundAdapter.setNewInstance(sounds)
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so soundAdapter is
     * already built when the content view is set here.
     */
    init {
        setContentView(onCreateContentView())
    }
}
