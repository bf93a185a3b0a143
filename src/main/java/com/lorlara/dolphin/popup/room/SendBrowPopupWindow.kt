/*
 * Shows emoji pages in a ViewPager2 backed by BrowBannerBlurAdapter. The popup slides up over 500
 * ms and slides back down on dismiss. setData loads a list and resets the selection, and tapping
 * an item sends that item's id to onSend. dismiss empties the adapter, so every showing needs a
 * new setData call.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.BrowList
import razerdp.basepopup.BasePopupWindow
import razerdp.util.SimpleAnimationUtils

class SendBrowPopupWindow(context: Context, val onSend: (String) -> Unit) :
    BasePopupWindow(context) {
    private var itemAdapter: BrowBannerBlurAdapter? = null //每个分页的适配器
    /**
     * -1 means no item has been chosen yet. setData resets it to -1.
     */
    private var currentPosition = -1


    fun onCreateContentView(): View =
        createPopupById(R.layout.popup_send_brow)

    override fun onCreateShowAnimation(): Animation? {
        return SimpleAnimationUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation? {
        return SimpleAnimationUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }

    override fun onViewCreated(contentView: View) {
        upView()
    }

    private fun upView() {
        val vp = findViewById<ViewPager2>(R.id.vpBrow)
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child. This cast
        // reaches that RecyclerView to turn off overscroll and change animations.
        val recyclerView = vp.getChildAt(0) as RecyclerView
        recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        // position indexes the adapter's data. An item with a null id sends nothing, and the guard
        // returns while itemAdapter is still unassigned.
        itemAdapter = BrowBannerBlurAdapter(itemSelected = { _, position ->
            itemAdapter ?: return@BrowBannerBlurAdapter
            currentPosition = position
            itemAdapter?.data?.get(currentPosition)?.let { item ->
                item.id?.let {
                    onSend(it)
                }
            }
        })
        vp.adapter = itemAdapter
        (vp.getChildAt(0) as RecyclerView).itemAnimator?.apply {
            if (this is DefaultItemAnimator) {
                supportsChangeAnimations = false
            }
        }
    }

    /**
     * 设置数据
     */
    fun setData(list: List<BrowList>): SendBrowPopupWindow {
        // If this runs before upView has created the adapter, the list is dropped. The method
        // returns this so calls can be chained.
        currentPosition = -1
        itemAdapter?.setData(list)
        itemAdapter?.notifyDataSetChanged()

        return this
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the data right after dismissing means a stale list is never shown at the next
        // opening.
        itemAdapter?.setData(mutableListOf())
        itemAdapter?.notifyDataSetChanged()
    }
    init {
        setContentView(onCreateContentView())
    }
}
