/*
 * Holds an item view that must itself be a RecyclerView. It shows a BrowBlurAdapter as a
 * four-column grid with 10 px spacing and passes each tapped position to itemSelected.
 */
package com.lorlara.dolphin.popup.room

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.extension.px
import com.lorlara.common.widget.GridItemDecoration

class SendBrowBlurViewHolder(view: View, private val itemSelected: (Int) -> Unit) :
    RecyclerView.ViewHolder(view) {
    val browAdapter = BrowBlurAdapter()

    init {
        view.run {
            // The cast throws a ClassCastException if the item view is not a RecyclerView. The
            // block returns the same view cast, which apply then configures.
            this@SendBrowBlurViewHolder.itemView as RecyclerView
        }.apply {
            isNestedScrollingEnabled = false
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            layoutManager = GridLayoutManager(context, 4)
            addItemDecoration(GridItemDecoration(0, 10.px))
            adapter = browAdapter
            // Turning off change animations stops items from cross-fading when they are updated in
            // place.
            itemAnimator?.apply {
                if (this is DefaultItemAnimator) {
                    supportsChangeAnimations = false
                }
            }
            browAdapter.setOnItemClickListener { _, _, position ->
                itemSelected(position)

            }
        }

    }
}
