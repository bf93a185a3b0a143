package com.lorlara.dolphin.popup.room

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.extension.px
import com.lorlara.dolphin.entity.room.BrowList
import kotlin.math.min

/**
 * Page index doubles as the view type, so every page gets its own holder type.
 */
class BrowBannerBlurAdapter(private val itemSelected: (Int, Int) -> Unit) :
    RecyclerView.Adapter<SendBrowBlurViewHolder>() {

    val data: MutableList<BrowList> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SendBrowBlurViewHolder =
        RecyclerView(parent.context).apply {
            setPadding(
                15.px,
                0,
                15.px,
                0
            )
            clipToPadding = false
            layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            (itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
        }.run {
            SendBrowBlurViewHolder(
                this,
                { position -> itemSelected(viewType, viewType * 12 + position) })
        }

    // Each page holds 12 stickers
    override fun getItemCount(): Int = data.lastIndex / 12 + 1

    override fun onBindViewHolder(holder: SendBrowBlurViewHolder, position: Int) {
        // With an empty list there is still one page, bound to an empty sublist. With 25 stickers
        // there are 3 pages, and page 2 holds only index 24.
        val toIndex = min((position + 1) * 12, data.size)
        holder.browAdapter.replaceData(data.subList(position * 12, toIndex))
    }

    fun setData(list: List<BrowList>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Because the type is the page index, onCreateViewHolder can turn a slot into a sticker index:
     * page 2, slot 3 gives 2*12+3 = 27.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
