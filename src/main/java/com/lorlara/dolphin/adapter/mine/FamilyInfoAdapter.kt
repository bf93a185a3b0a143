/*
 * Binds family member rows into the attention-item layout and switches each row between a find
 * view and a manage view by the member's edit flag. The member's type string picks the role label,
 * its text color and its background together. The user info fills the name, age, signature, gender
 * badge and avatar. Click handlers on the find, manage and kick views pass the row's item to the
 * single listener set through setOnClickListener; with no listener, clicks do nothing.
 */
package com.lorlara.dolphin.adapter.mine

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.MemberList

class FamilyInfoAdapter :
    BaseQuickAdapter<MemberList, BaseViewHolder>(R.layout.item_message_attention) {
    /**
     * One listener is shared by all rows and read at click time, so a listener set after binding
     * still gets clicks.
     */
    private var itemListener: OnClickListener? = null
    override fun convert(holder: BaseViewHolder, item: MemberList) {
        // isEdit true hides the find view and shows the manage view; false does the reverse.
        holder.setGone(R.id.ll_attention_find, item.isEdit)
        holder.setGone(R.id.ll_attention_manage, !item.isEdit)
        // Type "0" maps to leader, "1" to manager, and any other value, including null, to member;
        // the text, color and background choices below all use this mapping.
        holder.setVisible(R.id.tvMemberType, true)
        holder.setText(
            R.id.tvMemberType,
            if (item.type == "0") context.getString(R.string.family_leader) else if (item.type == "1") context.getString(
                R.string.family_manage
            ) else
                context.getString(R.string.family_people)
        )
            .setTextColor(
                R.id.tvMemberType, ContextCompat.getColor(
                    context, if (item.type == "0") R.color.PDE else if (item.type == "1") R.color.OFB
                    else
                        R.color.BL64
                )
            )
            .setBackgroundResource(
                R.id.tvMemberType,
                if (item.type == "0")
                    R.drawable.box_r0_pink
                else if (item.type == "1")
                    R.drawable.box_r0_orange
                else
                    R.drawable.box_r0_blue
            )
            .setText(R.id.tvUserName, item.user_info.name)
            .setText(R.id.tvGender, item.user_info.age)
            .setText(
                R.id.tvUserID,
                item.user_info.sign
            )
            .setBackgroundResource(
                R.id.tvGender, if (item.user_info.sex == "1") R.mipmap.man_age
                else
                    R.mipmap.woman_age
            )
        // sex "1" gives the male age badge and any other value gives the female one, before the
        // avatar is loaded as a circle.
        val icon = item.user_info.avatar
        holder.getView<ImageView>(R.id.imgHead).loadCircleImage(icon)

        // Listeners are set again on every bind, so a recycled view reports the item it now shows.
        holder.getView<LinearLayout>(R.id.ll_attention_find).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                itemListener?.onFind(item)
            }
        })

        holder.getView<LinearLayout>(R.id.ll_attention_manage).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                itemListener?.onManage(item)
            }
        })

        holder.getView<TextView>(R.id.tv_attention_kick).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                itemListener?.onKick(item)
            }
        })
    }

    fun setOnClickListener(listener: OnClickListener?) {
        this.itemListener = listener
    }

    /**
     * Each callback gets the MemberList of the row that was clicked.
     */
    interface OnClickListener {
        fun onFind(item: MemberList)
        fun onKick(item: MemberList)
        fun onManage(item: MemberList)
    }
}
