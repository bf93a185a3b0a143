/*
 * Shows one sticker page as grid cells, each with the sticker image loaded through Glide with disk
 * caching and a circle crop, and its name below. Clicks are handled by SendBrowBlurViewHolder,
 * which owns this adapter, not here.
 */
package com.lorlara.dolphin.popup.room

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.BrowList

class BrowBlurAdapter : BaseQuickAdapter<BrowList, BaseViewHolder>(R.layout.item_send_brow) {

    override fun convert(helper: BaseViewHolder, item: BrowList) {
        val imageView = helper.getView<ImageView>(R.id.iv)
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        // optionalTransform applies the circle crop only where the decoded resource supports it,
        // and skips it otherwise instead of failing the load.
        Glide.with(imageView).load(item.image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .optionalTransform(CircleCrop())
            .apply(options)
            .into(imageView)
        // The name is set right away, while Glide fills the image later on its own.
        helper.setText(R.id.tv_name, item.name)
    }
}
