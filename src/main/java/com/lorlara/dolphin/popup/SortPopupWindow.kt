/*
 * Dropdown of sort choices on a transparent background. setData installs the layout manager, the
 * shared adapter, the list and the click handler; tapping a row hands that row's SortData to
 * confirm and then dismisses. Both header texts only dismiss.
 */
package com.lorlara.dolphin.popup

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

class SortPopupWindow(context: Context, val confirm: (SortData) -> Unit) :
    BasePopupWindow(context) {
    fun onCreateContentView(): View = createPopupById(R.layout.popup_sort)

    init {
        setAutoShowInputMethod(false)
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Declared above the final init block, so its null initializer runs before onViewCreated
     * assigns it.
     */
    private var recyclerView: RecyclerView? = null

    override fun onViewCreated(contentView: View) {
        contentView.findViewById<TextView>(R.id.textView1).setOnClickListener { dismiss() }
        contentView.findViewById<TextView>(R.id.textView2).setOnClickListener { dismiss() }
        recyclerView = contentView.findViewById(R.id.rvPopupSort)
    }

    /**
     * Each call replaces the list and the listener; a click at position 2 maps to
     * sortAdapter.data[2], which is the list given here.
     */
    fun setData(sortTypeList: MutableList<SortData>) {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = sortAdapter
        sortAdapter.setNewInstance(sortTypeList)
        sortAdapter.setOnItemClickListener { adapter, view, position ->
            confirm.invoke(sortAdapter.data[position])
            dismiss()
        }
    }

    private val sortAdapter by lazy {
        object : BaseQuickAdapter<SortData, BaseViewHolder>(R.layout.item_popup_sort) {
            override fun convert(holder: BaseViewHolder, item: SortData) {
                holder.setText(R.id.tvPopupSortName, item.name)
            }
        }
    }


    /**
     * Only name is drawn in a row; type and desc reach the caller unchanged through confirm.
     */
    data class SortData(val type: SortType, val name: String, val desc: Int)

    enum class SortType {
        ORDER, SEX, SPECS
    }
    init {
        setContentView(onCreateContentView())
    }
}
