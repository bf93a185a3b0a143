/*
 * Sets horizontal spacing for single-span grid items so that every column's content has the same
 * width. Each column's cell is the parent width divided by spanCount. realItemWidth is what
 * remains after the two outer margins and the spanCount - 1 inner gaps are split evenly. The rest
 * of each cell becomes left and right spacing, chosen by the item's column. When padding is true,
 * that spacing is set as view padding instead of as decoration offsets. Only GridLayoutManager is
 * handled.
 */
package com.lorlara.common.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridItemDecoration(private val outDecorationPadding:Int,private val inDecorationPadding:Int,private val padding: Boolean = false):RecyclerView.ItemDecoration() {
    private var realItemWidth:Int = 0
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager){
            val spanSizeLookup = layoutManager.spanSizeLookup
            val position = layoutManager.getPosition(view)
            // Items spanning several columns, such as full-width headers, get no offsets.
            if (spanSizeLookup.getSpanSize(position) == 1){

                val spanCount = layoutManager.spanCount

                val availableWidth = parent.measuredWidth - outDecorationPadding * 2

                // Example: a width of 1080, out 30, in 20 and spanCount 3 give available 1020 and
                // realItemWidth (1020-40)/3 = 326, in cells 360 wide. Integer division rounds the
                // result down.
                realItemWidth = (availableWidth - inDecorationPadding * (spanCount - 1)) / spanCount
                val spanIndex = spanSizeLookup.getSpanIndex(position,spanCount)

                // With the numbers above, the first column gets 30 left and 4 right, and middle
                // columns get 17 on each side. The last column mirrors the first with 4 and 30, so
                // adjacent gaps come to 21, close to inDecorationPadding.
                when(spanIndex) {
                    0 -> {
                        if (padding) {
                            view.setPadding(outDecorationPadding, 0, parent.measuredWidth / spanCount - realItemWidth - outDecorationPadding, 0)
                        } else {
                            outRect.set(outDecorationPadding, 0, parent.measuredWidth / spanCount - realItemWidth - outDecorationPadding, 0)
                        }
                    }
                    spanCount - 1 -> {
                        if (padding) {
                            view.setPadding(parent.measuredWidth / spanCount - realItemWidth - outDecorationPadding, 0, outDecorationPadding, 0)
                        } else {
                            outRect.set(parent.measuredWidth / spanCount - realItemWidth - outDecorationPadding, 0, outDecorationPadding, 0)
                        }
                    }
                    else -> {
                        if (padding) {
                            view.setPadding((parent.measuredWidth / spanCount - realItemWidth) / 2, 0, (parent.measuredWidth / spanCount - realItemWidth) / 2, 0)
                        } else {
                            outRect.set((parent.measuredWidth / spanCount - realItemWidth) / 2, 0, (parent.measuredWidth / spanCount - realItemWidth) / 2, 0)
                        }
                    }
                }

            }

        }
    }
}
