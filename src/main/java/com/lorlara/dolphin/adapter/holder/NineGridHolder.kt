/*
 * Item holder that builds its own NineGridAdapter from the view's context, one per holder.
 */
package com.lorlara.dolphin.adapter.holder

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.adapter.NineGridAdapter

class NineGridHolder(view: View) : BaseViewHolder(view) {
    val nineGridAdapter = NineGridAdapter(view.context)
}
