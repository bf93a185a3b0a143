/*
 * Shows service groups, each row holding its brief and a nested four-column grid of its children.
 * A click on a child goes to one listener set from outside, with the clicked view, the child's
 * position within its own group and the child itself.
 */
package com.lorlara.dolphin.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.service.ServiceChild
import com.lorlara.dolphin.entity.service.ServiceGroup

class ServiceGroupAdapter :
    BaseQuickAdapter<ServiceGroup, BaseViewHolder>(R.layout.item_service_group) {
    private var onItemClickServiceChildListener: ((View, Int, ServiceChild) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: ServiceGroup) {
        holder.setText(R.id.tvServiceGroupBrief, item.brief)
            .getView<RecyclerView>(R.id.rvServiceGroupChild).apply {
                layoutManager = GridLayoutManager(context, 4)
                // A new child adapter is made on every bind, so a recycled row shows only this
                // group's list.
                adapter = ServiceChildAdapter().apply {
                    setNewInstance(item.list)
                    // The listener field is read at click time, so a listener set after binding
                    // still receives clicks; this.data is the child adapter's list, not the group
                    // list.
                    setOnItemClickListener { adapter, view, position ->
                        onItemClickServiceChildListener?.invoke(
                            view,
                            position,
                            this.data[position]
                        )
                    }
                }
            }
    }

    fun setOnItemClickServiceChildListener(onItemClickServiceChildListener: (View, Int, ServiceChild) -> Unit) {
        this.onItemClickServiceChildListener = onItemClickServiceChildListener
    }
}
