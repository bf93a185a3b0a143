/*
 * Binds each carousel entry to a banner page by loading its image, cropped, into the page's
 * ImageView from the item_image layout.
 */
package com.lorlara.dolphin.adapter.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.fungo.banner.holder.BaseBannerHolder
import com.lorlara.common.extension.loadCropImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.Carousel

class BannerHolder(context: Context) : BaseBannerHolder<Carousel> {
    private var mContext: Context? = null

    init {
        this.mContext = context
    }

    override fun onBindData(itemView: View, data: Carousel) {
        // itemView must contain an ImageView with the id image, or findViewById returns null.
        val imageView = itemView.findViewById<ImageView>(R.id.image)
        loadCropImage(imageView, data.img.toString())
    }

    override fun onPageClick(itemView: View, position: Int, data: Carousel) {
    }

    override fun getHolderResId(): Int {
        return R.layout.item_image
    }
}
