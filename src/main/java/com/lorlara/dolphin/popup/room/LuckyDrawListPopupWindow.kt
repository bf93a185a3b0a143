/*
 * Shows a popup with a tab strip and a swipeable pager of lucky-draw pages, one page per entry in
 * tabTitles. The init block inflates the layout, and onViewCreated finds both views and sets how
 * tabs look when selected. updateUI must run after that: it gives the pager its adapter, then
 * links tabs to pages. If either view was not found, updateUI does nothing.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.dolphin.R
import com.lorlara.dolphin.ui.room.LuckyDrawFragment
import razerdp.basepopup.BasePopupWindow

class LuckyDrawListPopupWindow(context: Context) : BasePopupWindow(context) {
    var tabLayout: TabLayout? = null
    /**
     * Sets the page count and supplies tab labels by position, so two entries mean pages 0 and 1.
     */
    private val tabTitles = mutableListOf("今日榜", "昨日榜")
    var pager: ViewPager2? = null


    /**
     * Not an override; the init block calls it to inflate the popup layout.
     */
    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_lucky_draw_list)
    }


    override fun onViewCreated(contentView: View) {
        tabLayout = findViewById(R.id.tab_layout)
        pager = findViewById(R.id.pager)
        tabLayout?.apply {
            setSelectedTabIndicator(R.drawable.indicator_tab_order)
            // The selected tab gets an inflated custom view, and unselecting it clears that view
            // so the plain tab text shows again.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.apply {
                        val itemView = LayoutInflater.from(this@apply.view.context)
                            .inflate(R.layout.item_box_tab_selected, null)
                        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
                        // Indexing is in range because the mediator makes exactly tabTitles.size
                        // tabs.
                        tvTitle.text = tabTitles[this.position]
                        this.customView = itemView
                    }
                    pager?.apply {
                        // A null tab falls back to page 0.
                        setCurrentItem(tab?.position ?: 0)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.apply {
                        this.customView = null
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

            })
        }
    }

    fun updateUI(
        activity: FragmentActivity
    ){
        pager?.apply {
            adapter = object : FragmentStateAdapter(activity) {
                override fun getItemCount(): Int {
                    return tabTitles.size
                }

                override fun createFragment(position: Int): Fragment {
                    // Every branch returns the same call, so position 1 gives newInstance(1).
                    return when (position) {
                        0 -> LuckyDrawFragment.newInstance(position)
                        1 -> LuckyDrawFragment.newInstance(position)
                        else -> LuckyDrawFragment.newInstance(position)
                    }
                }
            }
        }

        tabLayout?.let { layout ->
            pager?.apply {
                // Runs after the adapter is set, since attach throws if the pager has no adapter.
                TabLayoutMediator(
                    layout,
                    this,
                    object : TabLayoutMediator.TabConfigurationStrategy {
                        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                            tab.text = tabTitles[position]
                        }
                    }).attach()
            }
        }
    }
    init {
        // Inflates the layout when the popup is constructed.
        setContentView(onCreateContentView())
    }
}
