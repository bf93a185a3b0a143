/*
 * Builds a ranking screen whose tabs and pages depend on the integer index passed through
 * newInstance. initUI uses that index to choose how many pages the ViewPager2 holds, which type
 * string each RankChildFragment page receives and which title each tab shows. TabLayoutMediator
 * then ties tabs to pages, and a tab-selection listener moves a styled TextView onto the selected
 * tab and moves the pager to match. initData hides the tab strip when the index is 2, the case
 * with a single untitled page.
 */
package com.lorlara.dolphin.ui.home

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.BaseFragment
import com.lorlara.dolphin.R
import kotlinx.android.synthetic.main.fragment_rank.*

class RankFragment : BaseFragment(R.layout.fragment_rank) {

    override fun initUI() {

        // Null only when there is no arguments bundle; a missing key yields 0. A null index
        // matches none of the numbered branches below, so it falls to the else branches.
        val index = arguments?.getInt(EXTRA_INDEX, 0)

        val periodTitles = arrayOf(R.string.day, R.string.week, R.string.month)

        val weekTitles = arrayOf(R.string.this_week,   R.string.last_week)

        // Parallel to periodTitles by position: with index 0 or 1, page 2 is titled R.string.month
        // and gets type "total".
        val periodTypes = arrayOf("day", "week", "total")

        // Parallel to weekTitles: page 0 gets "week" and page 1 gets "total".
        val weekTypes = arrayOf("week", "total")

        tabLayout.run {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // One TextView is created lazily on the first selection and shared by every tab.
                private var text: TextView? = null

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (text == null) {
                        text = TextView(context).also {
                            it.textSize = 15F
                            it.setTextColor(
                                ContextCompat.getColor(
                                    it.context,
                                    R.color.PDE
                                )
                            )
                            it.setBackgroundResource(R.drawable.bg_r100)
                            it.gravity = Gravity.CENTER
                            it.layoutParams =
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            it.paint.isFakeBoldText = true
                        }
                    }
                    // Copies the tab's own text, since the custom view replaces the default label.
                    text?.text = tab?.text
                    tab?.customView = text
                    // Keeps the pager in step with the tab; a null tab sends it to page 0.
                    requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = tab?.position ?: 0
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Detaches the shared view so this tab shows its default label again.
                    tab?.customView = null
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}

            })
        }

        viewPager.adapter = object :
            FragmentStateAdapter(this@RankFragment) {
            // Index 0 or 1 gives three pages, 2 gives one, and any other value gives two. The type
            // and title arrays indexed by position must have at least this many entries.
            override fun getItemCount() = when (index) {
                0,
                1 -> {
                    periodTitles.size
                }
                2 -> {
                    1
                }
                else -> {
                    weekTitles.size
                }
            }

            override fun createFragment(position: Int): Fragment {
                // Reads the index again so the child receives the plain Int, with 0 when the
                // arguments are absent.
                val args = arguments?.getInt(EXTRA_INDEX, 0) ?: 0
                // Example: index 3 at position 1 gives type "total"; index 2 gives an empty type
                // for its only page.
                val type = when(index) {
                    0,
                    1 -> {
                        periodTypes[position]
                    }
                    2 -> {
                        ""
                    }
                    else -> {
                        weekTypes[position]
                    }
                }
                return RankChildFragment.newInstance(args, type)
            }

        }
        // Only index 0, 1 and 3 get titles; any other index leaves the tab text null.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = when(index) {
                0,
                1 -> {
                    getString(periodTitles[position])
                }
                3 -> {
                    getString(weekTitles[position])
                }
                else -> {
                    null
                }
            }
        }.attach()
    }

    override fun initData() {
        arguments?.let {
            val index = it.getInt(EXTRA_INDEX, 0)
            // Index 2 has a single page, so the tab strip is hidden.
            if (index == 2) {
                tabLayout.isGone = true
            }
        }
    }

    companion object {

        const val EXTRA_INDEX = "index"

        fun newInstance(position: Int): RankFragment =
            RankFragment().apply {
                // initUI and initData read this value back to shape the tabs and pages.
                arguments = bundleOf(EXTRA_INDEX to position)
            }
    }

}
