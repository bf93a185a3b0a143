package com.lorlara.dolphin.adapter.mine

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.SetMember

class FamilySetAdapter :
    BaseQuickAdapter<SetMember, BaseViewHolder>(R.layout.item_set_family) {
    /**
     * InWaterHall 0 shows the set label; any other value shows the cancel label.
     */
    override fun convert(holder: BaseViewHolder, item: SetMember) {
        holder.setText(R.id.tv_set_room, item.user_info.name)
            .setText(R.id.tv_set_id, item.user_info.code.code.toString())
            .setText(R.id.tv_set_flow, item.price)
            .setText(
                R.id.tv_set_set,
                if (item.InWaterHall == 0) context.getString(R.string.family_flow_set) else
                    context.getString(R.string.family_flow_cancel)
            )
        // Uses the same InWaterHall test as the label: deep-pink border for 0, purple for anything
        // else.
        holder.getView<TextView>(R.id.tv_set_set).background = context.getDrawable(
            if (item.InWaterHall  == 0) R.drawable.border_pink_deep else
                R.drawable.border_cir_purple
        )
    }
}
