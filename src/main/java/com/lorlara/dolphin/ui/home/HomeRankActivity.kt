/*
 * Shows a ranking screen with one tab and one ViewPager page per TYPE entry, kept in step both
 * ways: selecting a tab moves the pager, and the page-change listener moves the tab. Tabs are
 * added unselected, so nothing is selected until initData picks the first tab, which fires
 * onTabSelected and sets the pager to page 0. A single bold white TextView is shared as the custom
 * view of whichever tab is selected.
 */
package com.lorlara.dolphin.ui.home

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorlara.common.base.BaseActivity
import com.lorlara.dolphin.R

class HomeRankActivity : BaseActivity(R.layout.activity_home_rank) {

    override fun initUI() {
        findViewById<TabLayout>(R.id.tabLayout).let {
            enumValues<TYPE>().forEach { type ->
                it.addTab(
                    it.newTab().setText(getString(type.titleRes)), false
                )
            }
            it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Created once on the first selection and then moved from tab to tab;
                // onTabUnselected detaches it from the old tab.
                private var text: TextView? = null
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (text == null) {
                        text = TextView(it.context).apply {
                            textSize = 18f
                            setTextColor(Color.WHITE)
                            gravity = Gravity.CENTER
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            paint.isFakeBoldText = true
                        }
                    }
                    text?.text = tab?.text
                    tab?.customView = text
                    // Tab index equals enum ordinal and pager page index; a null tab falls back to
                    // page 0.
                    findViewById<ViewPager>(R.id.viewPager).currentItem = tab?.position ?: 0
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView = null
                }
            })
        }
        findViewById<ViewPager>(R.id.viewPager).let {
            it.adapter = object : FragmentStatePagerAdapter(
                supportFragmentManager,
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getItem(position: Int): Fragment {
                    // The page index is passed as-is, so page 1 builds the fragment for TREASURE,
                    // matching the second tab.
                    return RankFragment.newInstance(position)
                }

                override fun getCount(): Int {
                    return enumValues<TYPE>().size
                }
            }
            it.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.tabLayout)))
        }
    }

    override fun initData() {
        // Needed because every tab was added with setSelected false, so no tab or page highlight
        // exists before this call.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select()
    }

    enum class TYPE(@StringRes val titleRes: Int) {
        CHARM(R.string.rank_charm),
        TREASURE(R.string.rank_treasure),
        GIFT(R.string.rank_gift),
        FAMILY(R.string.rank_family)
    }
}
