/*
 * Lists send records, each showing the sent code id, the recipient's name through
 * mine_send_format, and the send time formatted by TimeUtils.formatWithYMD.
 */
package com.lorlara.dolphin.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.utils.TimeUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.SendRecordData

class SendRecordAdapter : BaseQuickAdapter<SendRecordData, BaseViewHolder>(R.layout.item_send_record) {
    override fun convert(holder: BaseViewHolder, item: SendRecordData) {
        // code_id is converted with toString, so the format string always receives text.
        holder.setText(R.id.tv_send_id, context.getString(
            R.string.mine_id_format, item.code_id.toString()
        ))
            .setText(R.id.tv_send_by, context.getString(R.string.mine_send_format, item.recipient_user.name))
            .setText(R.id.tv_send_data, TimeUtils.formatWithYMD(item.add_time))

    }
}
