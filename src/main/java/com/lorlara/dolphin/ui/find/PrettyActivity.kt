/*
 * Shows a two-page tabbed screen where tabList supplies both the page count and each tab's title
 * string. TabLayoutMediator links the tabs to a ViewPager2 whose pages are PrettyFragment
 * instances built from the page position. A selection listener gives the selected tab an inflated
 * custom view with larger text and removes it when the tab is deselected.
 */
package com.lorlara.dolphin.ui.find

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

class PrettyActivity : BaseActivity(R.layout.activity_tab_title) {

    /**
     * String resource ids, where a list index equals both the tab position and the page position,
     * so reordering them swaps titles and pages together.
     */
    val tabList = mutableListOf(R.string.this_pretty, R.string.last_pretty)
    override fun initUI() {
        initTab()
        initViewPage()
    }

    private fun initTab() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout).apply {
            setSelectedTabIndicator(R.drawable.indicator_tab_find)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view brings back the plain title that the mediator set.
                tab?.setCustomView(null)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Inflates a fresh view on every selection and sets a 20sp title looked up from
                // tabList by the tab's position.
                tab ?: return
                val tabView = layoutInflater.inflate(R.layout.item_find_tab_selected, null)
                tabView.findViewById<TextView>(R.id.tvTab).apply {
                    text = getString(tabList[tab.position])
                    textSize = 20F
                }
                tab.customView = tabView
            }
        })
    }

    private fun initViewPage() {
        val viewPage = findViewById<ViewPager2>(R.id.viewPager).apply {
            adapter = object : FragmentStateAdapter(this@PrettyActivity) {
                override fun getItemCount(): Int {
                    return tabList.size
                }

                override fun createFragment(position: Int): Fragment {
                    // The position, either 0 or 1 here, is the only thing that tells the fragment
                    // which page it is showing.
                    return PrettyFragment.newInstance(position)
                }

            }
        }
        // Sets each tab's title from tabList and, through attach, keeps the tab selection and the
        // current page in step.
        TabLayoutMediator(findViewById(R.id.tabLayout), viewPage) { tab, position ->
            tab.text = getString(tabList[position])
        }.attach()
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PrettyActivity::class.java).singleTop())
        }
    }
}
