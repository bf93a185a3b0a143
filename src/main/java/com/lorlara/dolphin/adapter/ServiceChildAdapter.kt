/*
 * Binds each service child row to its name and centred picture in the item_service_child layout;
 * ServiceGroupAdapter creates one of these adapters every time it binds a group row.
 */
package com.lorlara.dolphin.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCenterImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.service.ServiceChild

class ServiceChildAdapter :
    BaseQuickAdapter<ServiceChild, BaseViewHolder>(R.layout.item_service_child) {
    override fun convert(holder: BaseViewHolder, item: ServiceChild) {
        holder.setText(R.id.tvServiceChildName, item.name)
            .getView<ImageView>(R.id.ivServiceChildPic)
            .loadCenterImage(item.pic)
    }
}
