/*
 * Binds fan rows into the same attention-item layout as the family list. It fills the name, age,
 * the code id formatted with mine_id_format, a gender badge and a circular avatar.
 */
package com.lorlara.dolphin.adapter.mine

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.FansData

class MyFansAdapter :
    BaseQuickAdapter<FansData, BaseViewHolder>(R.layout.item_message_attention) {
    override fun convert(holder: BaseViewHolder, item: FansData) {
        // sex "1" selects the male age badge; any other value selects the female one.
        holder.setText(R.id.tvUserName, item.name)
            .setText(R.id.tvGender, item.age)
            .setText(
                R.id.tvUserID, context.getString(
                    R.string.mine_id_format, item.code_id.toString()
                )
            )
            .setBackgroundResource(
                R.id.tvGender, if (item.sex == "1") R.mipmap.man_age else
                    R.mipmap.woman_age
            )
        holder.getView<ImageView>(R.id.imgHead).loadCircleImage(item.avatar)
    }
}
