/*
 * Shows a tabbed pager of order lists, where a TabLayout and a ViewPager2 are linked by
 * TabLayoutMediator, with one OrderChildFragment page for each entry in title. The type given to
 * newInstance is kept in the arguments and passed, with the page position, to each child page.
 * Selecting a tab gives it a custom text view and moves the pager, and unselecting removes that
 * view. initUI uses requireView, so it needs the fragment's view to exist.
 */
package com.lorlara.dolphin.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.OrderViewModel

class OrderGroupFragment : ViewModelFragment<OrderViewModel>(R.layout.fragment_order_group) {

    companion object {
        /**
         * The type is read back in createFragment, which falls back to 0 if arguments are missing.
         */
        fun newInstance(type: Int = 1) = OrderGroupFragment().apply {
            val bundle = Bundle().apply {
                putInt("EXTRA_KEY", type)
            }
            arguments = bundle
        }
    }

    /**
     * Its size sets the page count, and each index is the label for the tab at that position.
     */
    val title = arrayOf("全部", "待完成", "待评价", "已评价", "待取消", "已取消")

    override val viewModel: Lazy<OrderViewModel> = viewModels()

    override fun initUI() {
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val view =
                        LayoutInflater.from(requireContext()).inflate(R.layout.item_tab_layout, null)
                    val textView = view.findViewById<TextView>(R.id.text_tab_layout_sub)?.apply {
                        this.text = tab?.text
                    }
                    tab?.customView = textView
                    // A null tab sends the pager to page 0.
                    requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem =
                        tab?.position ?: 0
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView = null
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
        // The adapter is set before TabLayoutMediator.attach, which needs an adapter to build the
        // tabs.
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter =
            object : FragmentStateAdapter(this@OrderGroupFragment) {
                override fun getItemCount() = title.size
                // For example, newInstance(2) and the third tab give
                // OrderChildFragment.newInstance(2, 2).
                override fun createFragment(position: Int): Fragment =
                    OrderChildFragment.newInstance(
                        arguments?.getInt("EXTRA_KEY") ?: 0,
                        position
                    )
            }
        TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.viewPager)
        ) { tab, position ->
            tab.text = title[position]
        }.attach()
    }

    override fun initViewModel() {
        super.initViewModel()
    }

    override fun initData() {

    }
}
