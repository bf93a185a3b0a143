/*
 * Shows a centered popup listing option strings. Tapping an option dismisses the popup and reports
 * that option's position, while tapping the outer layout or cancel only dismisses. The last init
 * block inflates the layout, and onViewCreated wires up the list and the clicks.
 */
package com.lorlara.dolphin.popup.mine

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.mine.ChooseAdapter
import razerdp.basepopup.BasePopupWindow

@Suppress("DEPRECATION")
class ChoosePopup(
    context: Context?,
    selectList: List<String>,
    private val onConfirm: (type: Int) -> Unit
) : BasePopupWindow(context) {

    private var mAdapter: ChooseAdapter? = null
    private var selectList: List<String> = mutableListOf()

    init {
        this.selectList = selectList
        setPopupGravity(Gravity.CENTER)
        mAdapter?.setNewInstance(this.selectList.toMutableList())
        setOutSideDismiss(true)
        // The context must not be null here, or the !! throws.
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }


    fun onCreateContentView(): View {

        return createPopupById(R.layout.popup_choose)



    }


    override fun onViewCreated(contentView: View) {

        contentView.findViewById<RelativeLayout>(R.id.rl_choose_all).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_choose_cancel).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<RecyclerView>(R.id.rv_choose).apply {
            layoutManager = LinearLayoutManager(this@ChoosePopup.context)
            // The adapter gets its own mutable copy of the list passed to the constructor.
            mAdapter = ChooseAdapter().apply { setNewInstance(selectList.toMutableList()) }

            mAdapter?.setOnItemClickListener { _, _, position ->
                dismiss()
                // Dismisses first, then reports the position within selectList.
                onConfirm.invoke(position)
            }

            this.adapter = mAdapter
        }
    }
    /**
     * Runs after the first init block and the property initializers, so selectList already holds
     * the constructor's list when the content is created.
     */
    init {
        setContentView(onCreateContentView())
    }
}
