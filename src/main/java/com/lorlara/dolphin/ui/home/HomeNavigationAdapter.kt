/*
 * Binds each Navigation tag to its name and an icon with rounded corners, radius 8. A null pic is
 * passed on as an empty string, so a tag can have no image.
 */
package com.lorlara.dolphin.ui.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.Navigation

class HomeNavigationAdapter(layoutResId: Int) :
    BaseQuickAdapter<Navigation, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: Navigation) {
        holder.setText(R.id.textView, item.name)
        holder.getView<ImageView>(R.id.ivIcon).loadRoundImage(item.pic ?: "", 8)
    }

}
