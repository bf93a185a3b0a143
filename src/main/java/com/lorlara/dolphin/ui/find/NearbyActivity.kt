/*
 * Shows two pages under tabs, a nearby list and a map, with titles taken from tabList. The pager's
 * adapter creates the pages by position, and TabLayoutMediator links the tabs to them. A separate
 * listener gives the selected tab a larger custom title and removes it when the tab loses
 * selection. Swiping is turned off, so pages change only through the tabs.
 */
package com.lorlara.dolphin.ui.find

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.BaseActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import kotlinx.android.synthetic.main.activity_tab_title.*

class NearbyActivity : BaseActivity(R.layout.activity_tab_title) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, NearbyActivity::class.java).singleTop())
        }
    }

    // The order must match createFragment: index 0 is the nearby list and index 1 is the map. The
    // size also sets the page count.
    val tabList = mutableListOf<Int>(R.string.find_nearby_n, R.string.find_map)

    override fun initUI() {
        initTab()
        initViewPage()
    }

    private fun initTab() {
        tabLayout.setSelectedTabIndicator(R.drawable.indicator_tab_find)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab is ignored.
                tab ?: return
                val tabItemView =
                    layoutInflater.inflate(
                        R.layout.item_find_tab_selected,
                        null
                    )
                val titleTv = tabItemView.findViewById<TextView>(R.id.titleTv)
                // The title is found by the tab's position, so tabList must cover every page.
                titleTv.text = getString(tabList[tab.position])
                // The size is in sp.
                titleTv.textSize = 20f
                tab.customView = tabItemView
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // With the custom view gone, the tab shows the plain text set by the mediator
                // again.
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun initViewPage() {
        viewPager.adapter = object :
            FragmentStateAdapter(this) {
            override fun getItemCount(): Int = tabList.size

            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    // Any position other than 0 gets the map.
                    0 -> NearbyFragment.newInstance()
                    else -> MapFragment.newInstance()
                }
            }
        }
        viewPager.isUserInputEnabled = false
        TabLayoutMediator(tabLayout, viewPager, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = getString(tabList[position])
            }
        }).attach()
    }

}
