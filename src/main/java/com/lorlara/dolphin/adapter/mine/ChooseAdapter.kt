/*
 * Binds a list of strings to rows, one per row, putting each string into tv_choose_item; the row
 * holds no other data and sets no click listener.
 */
package com.lorlara.dolphin.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.R

/**
 * One row per menu entry of ChoosePopup.
 */
class ChooseAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_choose) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_choose_item, item)
    }
}
