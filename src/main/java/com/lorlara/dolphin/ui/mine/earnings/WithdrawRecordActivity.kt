/*
 * Shows a withdrawal history screen: a header with an amount and four tabs, each backed by a
 * fragment listing records for one status. The tab index also serves as the status code, so the
 * order of tabList is what ties tab titles to the fragments' queries. The activity's own view
 * model loads the summary through allWithdrawal, and each value that withdrawLiveData emits writes
 * its amount into the header. Each tab's fragment loads its own records.
 */
package com.lorlara.dolphin.ui.mine.earnings

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.earnings.Withdraw
import com.lorlara.dolphin.viewmodel.EarningsViewModel

class WithdrawRecordActivity : ViewModelActivity<EarningsViewModel>(R.layout.activity_withdraw_record) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, WithdrawRecordActivity::class.java).singleTop())
        }
    }

    /**
     * Order matters: a title's index is both its tab position and the status handed to
     * WithdrawRecordFragment.newInstance, so reordering this array changes which records each tab
     * shows.
     */
    val tabList = arrayOf(
        R.string.all,
        R.string.earnings_transfer,
        R.string.earnings_fail,
        R.string.earnings_success
    )

    override val viewModel: Lazy<EarningsViewModel> = viewModels()

    override fun initUI() {
        initTab()
        initViewPage()
    }

    override fun initData() {
        viewModel.value.allWithdrawal()
    }

    private fun fillUI(item: Withdraw) {
        findViewById<TextView>(R.id.tvAvailable).text = item.amount
    }

    private fun initTab() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setSelectedTabIndicator(R.drawable.indicator_tab_find)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // Clearing the custom view on unselect and inflating one on select means only the
            // current tab shows the selected layout; the other tabs show the plain text set by the
            // mediator.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) return
                // The inflated title is looked up by the tab's position, so tab 2 shows
                // getString(R.string.earnings_fail).
                val view = layoutInflater.inflate(R.layout.item_find_tab_selected, null)
                view.findViewById<TextView>(R.id.tvTitle).text = getString(tabList[tab.position])
                tab.customView = view
            }

        })
    }

    private fun initViewPage() {
        findViewById<ViewPager2>(R.id.viewPager).apply {
            adapter = object : FragmentStateAdapter(this@WithdrawRecordActivity) {
                override fun getItemCount(): Int {
                    return tabList.size
                }

                override fun createFragment(position: Int): Fragment {
                    return WithdrawRecordFragment.newInstance(position)
                }

            }
        }
        // Runs after the adapter is set, because attaching the mediator to a ViewPager2 that has
        // no adapter throws; it keeps tabs and pages in step and labels each tab from tabList.
        TabLayoutMediator(
            findViewById(R.id.tabLayout),
            findViewById(R.id.viewPager),
            { tab, position -> tab.text = getString(tabList[position]) }).attach()
    }

    override fun initViewModel() {
        super.initViewModel()
        // Each emitted Withdraw refreshes the header, and fillUI shows only its amount.
        viewModel.value.withdrawLiveData.observe(this, { fillUI(it) })
    }
}
