/*
 * Binds service tiles to a name and a picture. The -1 id that HomeFragment gives its "更多" tile
 * gets a fixed local image instead.
 */
package com.lorlara.dolphin.ui.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCenterImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.HomeItem

class HomeServiceAdapter(layoutResId: Int) :
    BaseQuickAdapter<HomeItem, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: HomeItem) {
        holder.setText(R.id.tvServiceChildName, item.name)
        // The check is made on every bind, so recycled views switch back to loading pic for real
        // items.
        if (item.id == -1) {
            holder.getView<ImageView>(R.id.ivServiceChildPic)
                .setImageResource(R.mipmap.home_sevice_more)
        } else {
            holder.getView<ImageView>(R.id.ivServiceChildPic).loadCenterImage(item.pic)
        }

    }
}
