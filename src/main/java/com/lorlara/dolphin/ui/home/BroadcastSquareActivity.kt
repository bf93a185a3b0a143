/*
 * Builds a two-tab screen whose pages are fragments held in a ViewPager2. TabLayoutMediator keeps
 * tabs and pages in step and names each tab from the title array, while a tab listener swaps the
 * selected tab's label for a bold custom view. Tapping the title bar's right side asks the view
 * model for the "broadcast" HTML. When that HTML arrives through htmlLiveData, the rules popup
 * shows it.
 */
package com.lorlara.dolphin.ui.home

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.popup.BroadcastingRulesWindow
import com.lorlara.dolphin.viewmodel.LoginViewModel

class BroadcastSquareActivity : ViewModelActivity<LoginViewModel>(R.layout.activity_broadcast) {

    /**
     * Its size sets the page count, and its order must match createFragment: index 0 is the square
     * page, any other index is the gift page.
     */
    private val title = arrayOf(R.string.broadcast_square, R.string.broadcast_gift)
    /**
     * Lazy, so the popup is built only on the first HTML delivery.
     */
    val broadcastingRulesWindow by lazy { BroadcastingRulesWindow(this) }
    override val viewModel: Lazy<LoginViewModel> = viewModels()

    override fun initUI() {
        findViewById<TabLayout>(R.id.tabLayout).apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Bold custom view shown in place of the selected tab's label
                private var text: TextView? = null

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // One TextView is built on the first selection only, then reused and moved
                    // from tab to tab.
                    text = text ?: TextView(context).apply {
                        textSize = 20f
                        setTextColor(ContextCompat.getColor(this@BroadcastSquareActivity, R.color.B20))
                        gravity = Gravity.CENTER
                        // MATCH_PARENT in both directions, so the label fills the tab.
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        paint.isFakeBoldText = true
                    }
                    text?.text = tab?.text
                    tab?.customView = text
                    // Keeps the pager on the chosen tab; a null tab falls back to page 0.
                    this@BroadcastSquareActivity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(tab?.position ?: 0)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Clearing the custom view brings back the default label and frees the shared
                    // TextView for the next selected tab.
                    tab?.customView = null
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
        }

        findViewById<ViewPager2>(R.id.viewPager).apply {
            adapter = object : FragmentStateAdapter(this@BroadcastSquareActivity) {
                override fun getItemCount(): Int {
                    return title.size
                }

                override fun createFragment(position: Int): Fragment {
                    // With two titles, positions are 0 and 1, so position 1 gets the gift
                    // fragment.
                    return if (position == 0) BroadcastSquareFragment() else BroadcastGiftFragment()
                }

            }
        }
        // attach needs the adapter already set, because the mediator builds its tabs from the
        // adapter.
        TabLayoutMediator(findViewById(R.id.tabLayout), findViewById(R.id.viewPager)) { tab, position ->
            tab.text = getString(title[position])
        }.attach()
        findViewById<TitleBar>(R.id.titleBar).setRightClickListener { viewModel.value.getHtml("broadcast") }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.htmlLiveData.observe(this) {
            // Each new emission reopens the popup, then fills it with that HTML.
            broadcastingRulesWindow.showPopupWindow()
            broadcastingRulesWindow.setContent(it)
        }
    }
}
