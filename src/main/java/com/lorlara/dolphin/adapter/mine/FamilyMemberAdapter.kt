/*
 * Binds family member rows into the member layout. It fills the name, age, signature, gender badge
 * and circular avatar from the user info. It then styles a level tag from the member's type,
 * setting the tag's background, text color and text together for types "0", "1" and "2".
 */
package com.lorlara.dolphin.adapter.mine

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.MemberList

class FamilyMemberAdapter :
    BaseQuickAdapter<MemberList, BaseViewHolder>(R.layout.item_family_member) {
    override fun convert(holder: BaseViewHolder, item: MemberList) {
        // sex "1" picks the male age badge; any other value, including null, picks the female one.
        holder.setText(R.id.tvUserName, item.user_info.name)
            .setText(R.id.tvGender, item.user_info.age)
            .setText(R.id.tvUserID, item.user_info.sign)
            .setBackgroundResource(
                R.id.tvGender, if (item.user_info.sex == "1") R.mipmap.man_age else
                    R.mipmap.woman_age
            )
        holder.getView<ImageView>(R.id.imgHead).loadCircleImage(item.user_info.avatar)
        setLevel(holder, item.type)
    }

    private fun setLevel(holder: BaseViewHolder, type: String?) {
        // Any other type, including null, leaves tvLevel as it was, so a recycled view keeps the
        // tag of the row it showed before.
        when (type) {
            "0" -> {
                holder.setBackgroundResource(R.id.tvLevel, R.drawable.label_leader_stroke)
                    .setTextColorRes(R.id.tvLevel, R.color.PDE)
                    .setText(R.id.tvLevel, R.string.leader)
            }
            "1" -> {
                holder.setBackgroundResource(R.id.tvLevel, R.drawable.label_manager_stroke)
                    .setTextColorRes(R.id.tvLevel, R.color.OFB)
                    .setText(R.id.tvLevel, R.string.manager)
            }
            "2" -> {
                holder.setBackgroundResource(R.id.tvLevel, R.drawable.label_member_stroke)
                    .setTextColorRes(R.id.tvLevel, R.color.BL64)
                    .setText(R.id.tvLevel, R.string.member)
            }
        }
    }
}
