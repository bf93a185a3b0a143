/*
 * Wraps one page's RecyclerView as a holder, gives it a four-column grid with its own
 * GiftBlurAdapter, and forwards taps as the position within the page.
 */
package com.lorlara.dolphin.popup.gift

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.extension.getPx
import com.lorlara.common.widget.GridItemDecoration

class SendGiftBlurViewHolder(
    view: View,
    private val itemSelected: (pos: Int) -> Unit
) : RecyclerView.ViewHolder(view) {
    val giftAdapter: GiftBlurAdapter = GiftBlurAdapter()

    init {
        // The view passed in must be a RecyclerView; the cast throws otherwise, and after it the
        // view is used as one.
        view as RecyclerView
        view.isNestedScrollingEnabled = false
        view.overScrollMode = View.OVER_SCROLL_NEVER
        // With four columns, a full page of eight gifts fills two rows.
        view.layoutManager = GridLayoutManager(view.context, 4)
        view.addItemDecoration(GridItemDecoration(0, getPx(10), false))
        view.adapter = giftAdapter
        (view.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
        giftAdapter.setOnItemClickListener { _, _, pos ->
            itemSelected.invoke(pos)
        }
    }
}
