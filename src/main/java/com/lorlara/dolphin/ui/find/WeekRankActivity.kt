/*
 * Shows two pages of weekly rankings, one per string in tabList, with a TabLayout kept in step
 * with a ViewPager2. initUI adds the tabs and registers the selection listener before initViewPage
 * sets the adapter and attaches the mediator. The listener moves the pager when a tab is picked,
 * and the mediator moves the tab when the pager is swiped. The selected tab shows a larger, bold
 * white label.
 */
package com.lorlara.dolphin.ui.find

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.BaseActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R

class WeekRankActivity : BaseActivity(R.layout.activity_find_rank) {

    /**
     * The order matters: each index is both a tab position and the position passed to
     * WeekRankFragment.newInstance, so index 0 is this week and index 1 is last week.
     */
    private val tabList = mutableListOf(R.string.this_week_star, R.string.last_week_star)

    override fun initUI() {
        findViewById<TabLayout>(R.id.tabLayout).apply {
            tabList.forEach {
                addTab(newTab().setText(getString(it)), false)
            }
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // One label view is shared by all tabs; a view can have only one parent, which is
                // why onTabUnselected detaches it before the next tab takes it.
                private var text: TextView? = null

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (text == null) {
                        text = TextView(context).apply {
                            textSize = 18f
                            setTextColor(Color.WHITE)
                            gravity = Gravity.CENTER
                            layoutParams =
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            paint.isFakeBoldText = true
                        }
                    }

                    text?.text = tab?.text
                    tab?.customView = text
                    // For example, picking the second tab sets the pager to page 1; a null tab
                    // falls back to page 0.
                    this@WeekRankActivity.findViewById<ViewPager2>(R.id.viewPager).currentItem = tab?.position ?: 0
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView = null
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

            })
        }

        initViewPage()
    }


    private fun initViewPage() {
        findViewById<ViewPager2>(R.id.viewPager).apply {
            // The adapter must be set before TabLayoutMediator.attach, which reads the item count
            // (two here) to build the tabs.
            adapter = object : FragmentStateAdapter(this@WeekRankActivity) {
                override fun getItemCount(): Int {
                    return tabList.size
                }

                override fun createFragment(position: Int): Fragment {
                    return WeekRankFragment.newInstance(position)
                }
            }
        }

        // The mediator rebuilds the tabs from the adapter and sets each title from tabList by
        // position.
        TabLayoutMediator(
            findViewById(R.id.tabLayout),
            findViewById(R.id.viewPager)
        ) { tab, position ->
            tab.text = getString(tabList[position])
        }.attach()
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, WeekRankActivity::class.java).singleTop())
        }
    }

}
