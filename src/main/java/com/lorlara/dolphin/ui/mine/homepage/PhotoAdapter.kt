/*
 * Binds each Photo to a rounded image cell and caps the grid at IMAGE_COUNT_PHOTO cells; on the
 * viewer's own page the last cell turns into an add-photo image while space remains.
 */
package com.lorlara.dolphin.ui.mine.homepage

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.Photo

class PhotoAdapter(private val fragment: PhotoFragment, layoutResId: Int) :
    BaseQuickAdapter<Photo, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: Photo) {
        val imageView = holder.getView<ImageView>(R.id.ivPhoto)
        if(fragment.myUserId!= fragment.userId){
            item.photo?.let { imageView.loadRoundImage(it, 8) }
        }else{
            // Example: 8 photos plus the placeholder give size 9, so cell 8 shows the add image; 9
            // photos give size 10, and the cap then shows only photos.
            if ((holder.layoutPosition == itemCount - 1) && data.size <= IMAGE_COUNT_PHOTO) {
                imageView.loadRoundImage(R.mipmap.publish_default, 8)
            } else {
                item.photo?.let { imageView.loadRoundImage(it, 8) }
            }
        }

    }



    override fun getItemCount(): Int {
        if(data.size > IMAGE_COUNT_PHOTO){
            return IMAGE_COUNT_PHOTO
        }
        return super.getItemCount()
    }

}
