/*
 * Singleton item-click listener for BaseQuickAdapter lists; each click passes in the adapter, the
 * clicked view and the position.
 */
package com.lorlara.dolphin.ui.room

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

internal object MikeItemClickListener : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }
}
