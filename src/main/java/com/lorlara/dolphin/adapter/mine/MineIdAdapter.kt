/*
 * Lists the user's codes, each shown through mine_id_format. When is_use is 1, the send view is
 * hidden and the selected marker is shown; otherwise the marker keeps its space but is invisible.
 */
package com.lorlara.dolphin.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.CodeByUser

class MineIdAdapter : BaseQuickAdapter<CodeByUser, BaseViewHolder>(R.layout.item_mine_id) {
    override fun convert(holder: BaseViewHolder, item: CodeByUser) {
        holder.setText(
            R.id.tv_send_id,
            context.getString(R.string.mine_id_format, item.code)
        )
            .setGone(R.id.tv_send_send, item.is_use == 1)
            .setVisible(R.id.img_send_select, item.is_use == 1)
    }
}
