/*
 * Splits a flat gift list into pages of eight, and shows each page as an inner grid holder. A tap
 * inside a page is turned back into the gift's index in the whole list. setData replaces the list
 * and rebinds every page, and each bind hands that page's slice to the page's inner adapter.
 */
package com.lorlara.dolphin.popup.gift

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.extension.getPx
import com.lorlara.dolphin.entity.room.Gift
import kotlin.math.min

class GiftBannerBlurAdapter(private val itemSelected: (viewType: Int, pos: Int) -> Unit) :
    RecyclerView.Adapter<SendGiftBlurViewHolder>() {

    val data = mutableListOf<Gift>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SendGiftBlurViewHolder {
        val rv = RecyclerView(parent.context)
        val padding = getPx(15)
        rv.setPadding(padding, 0, padding, 0)
        rv.clipToPadding = false
        rv.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        (rv.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
        // The inner callback gives the index within the page, and the view type equals the page
        // number, so item 3 on page 1 reports 1 * 8 + 3 = 11.
        return SendGiftBlurViewHolder(rv) {
            itemSelected.invoke(viewType, viewType * 8 + it)
        }
    }

    /**
     * Integer division truncates, so 17 gifts give 16 / 8 + 1 = 3 pages, and an empty list gives
     * -1 / 8 + 1 = 1 page, which then binds empty.
     */
    override fun getItemCount() = data.lastIndex / 8 + 1

    override fun onBindViewHolder(holder: SendGiftBlurViewHolder, position: Int) {
        val start = position * 8
        // On the last page of 17 gifts, start is 16 and end is min(24, 17) = 17, so the slice
        // holds one gift.
        val end = min((position + 1) * 8, data.size)

        if (data.isNotEmpty()) {
            holder.giftAdapter.replaceData(data.subList(start, end))
        } else {
            holder.giftAdapter.setNewInstance(null)
        }

    }

    override fun getItemViewType(position: Int): Int {
        return position
    }


    fun setData(list: List<Gift>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }
}
