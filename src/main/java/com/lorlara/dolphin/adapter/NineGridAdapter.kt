/*
 * Supplies a nine-grid view with one ImageView per stored string, reusing a passed ImageView when
 * there is one, and puts each string in the view's tag instead of loading an image here.
 */
package com.lorlara.dolphin.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lorlara.common.widget.ninegrid.NineGridView

class NineGridAdapter(val context: Context) : NineGridView.NineGridAdapter<String> {
    private var list: MutableList<String>? = null

    override fun getCount() = list?.size ?: 0

    override fun getItem(position: Int) = if (list?.get(position) != null) list!![position] else ""

    override fun getView(position: Int, itemView: View?) =
        (itemView as? ImageView ?: ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }).apply {
            tag = list?.get(position)
        }

    /**
     * Keeps a reference to the given list, so later changes to that list show up in getCount and
     * getItem.
     */
    fun setData(list: MutableList<String>) {
        this.list = list
    }
}
