/*
 * Hosts two pages of gift records in a ViewPager2 linked to a TabLayout, one page for each entry
 * in tabList. initUI runs initTab before initViewPage, so the selection listener is registered
 * before the mediator adds the tabs. Each page is a GiftRecordFragment built with its position.
 * The tab titles and the enlarged selected-tab view both read the tabList entry at that same
 * position.
 */
package com.lorlara.dolphin.ui.mine.earnings

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.BaseActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R

class GiftRecordActivity : BaseActivity(R.layout.activity_tab_title) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(context, GiftRecordActivity::class.java).singleTop()
            )
        }
    }

    /**
     * Each index here is used as the tab index, as the title lookup and as the position given to
     * the fragment. Reordering the entries swaps all three together.
     */
    val tabList = mutableListOf(R.string.earnings_gift_receive, R.string.earnings_gift_send)

    override fun initUI() {
        initTab()
        initViewPage()
    }

    private fun initTab() {
        with(findViewById<TabLayout>(R.id.tabLayout)) {
            setSelectedTabIndicator(R.drawable.indicator_tab_find)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab ?: return
                    // On selection, the tab's plain label is replaced by an inflated custom view
                    // whose title is 20sp. With a null parent, the inflated view gets no layout
                    // params from a container.
                    val customView = layoutInflater.inflate(R.layout.item_find_tab_selected, null)
                    with(customView.findViewById<TextView>(R.id.tvTitle)) {
                        text = getString(tabList[tab.position])
                        textSize = 20f
                    }
                    tab.customView = customView
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Removing the custom view brings back the plain text label that the mediator
                    // set.
                    tab?.customView = null
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
        }
    }

    private fun initViewPage() {
        findViewById<ViewPager2>(R.id.viewPager).apply {
            adapter = object : FragmentStateAdapter(this@GiftRecordActivity) {

                // The page count follows tabList, so pages and tabs stay equal in number.
                override fun getItemCount(): Int = tabList.size

                override fun createFragment(position: Int): Fragment {
                    return GiftRecordFragment.newInstance(position)
                }
            }
        }

        // attach must run after the pager's adapter is set, because the mediator reads it to build
        // one tab per page and keep the selection in sync.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabLayout),
            findViewById<ViewPager2>(R.id.viewPager)
        ){tab, position ->
            tab.text = getString(tabList[position])
        }.attach()
    }
}
