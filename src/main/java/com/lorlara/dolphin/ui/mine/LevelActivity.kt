/*
 * initData asks for the user's levels. Each answer on levelByUserData builds the pager: three
 * pages, each given its position and the same level object, with tabs labelled from titles.
 */
package com.lorlara.dolphin.ui.mine

import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.MineViewModel

/**
 * My levels: one LevelFragment page each for charm (0), wealth (1) and online (2), all filled from
 * the one getLevelByUser answer.
 */
class LevelActivity : ViewModelActivity<MineViewModel>(R.layout.activity_level) {

    /**
     * The order must match the page kind that LevelFragment reads from its position: charm, then
     * wealth, then online.
     */
    private val titles = arrayOf(R.string.level_tab_charm, R.string.level_tab_wealth, R.string.level_tab_online)

    override val viewModel: Lazy<MineViewModel> = viewModels()

    override fun initViewModel() {
        super.initViewModel()
        // Every answer replaces the adapter and attaches a new tab mediator, so the pages are
        // rebuilt from scratch.
        viewModel.value.levelByUserData.observe(this) { level ->
            val viewPager = findViewById<ViewPager2>(R.id.viewPager)
            viewPager.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int = titles.size
                override fun createFragment(position: Int): Fragment = LevelFragment.newInstance(position, level)
            }
            TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), viewPager) { tab, position ->
                tab.setText(titles[position])
            }.attach()
        }
    }

    override fun initData() {
        viewModel.value.getLevelByUser()
    }
}
