/*
 * Shows a two-tab pager of rank lists for the room the activity's shared view model reports
 * joining. initUI adds the tabs and a listener that gives the selected tab a custom view and moves
 * the pager to it. Each joinRoomLiveData emission stores the room id, then calls updateUI.
 * updateUI builds a new adapter whose pages receive that id, and a new TabLayoutMediator re-links
 * the tabs to the pager.
 */
package com.lorlara.dolphin.ui.room

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.RoomViewModel

class RoomListFragment : ViewModelFragment<RoomViewModel>(R.layout.fragment_room_list) {

    /**
     * Scoped to the host activity, so this fragment sees the join result of whatever the activity
     * started.
     */
    override val viewModel = activityViewModels<RoomViewModel>()
    /**
     * Filled only by the join observer, just before updateUI, so pages are always built with the
     * latest id.
     */
    var wy_room_id: String = ""
    val tabTitles = arrayOf("财富榜", "魅力榜")

    companion object {
        fun newInstance() = RoomListFragment()
    }

    override fun initUI() {
        val tabLayout: TabLayout = requireView().findViewById(R.id.tabLayout)
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]))
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]))
        tabLayout.setSelectedTabIndicator(R.drawable.indicator_tab_order)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // The selected tab gets its own layout; onTabUnselected clears it, so the tab
                    // falls back to its plain text.
                    val view = layoutInflater.inflate(R.layout.item_room_tab_selected, null)
                    val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
                    tvTitle.text = tabTitles[it.position]
                    tab.customView = view
                }
                val pager = requireView().findViewById<ViewPager2>(R.id.pager)
                // A null tab sends the pager to page 0.
                pager.currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

    }

    fun updateUI() {
        val pager = requireView().findViewById<ViewPager2>(R.id.pager)
        // Pages are owned by this fragment's child manager, so they go with this fragment.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return tabTitles.size
            }

            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    // With getItemCount returning 2, position 1 gets the charm page and position 0
                    // the other page; both get the position and current room id.
                    1 -> CharmRoomRankFragment.newInstance(position, wy_room_id)
                    else -> RoomRankFragment.newInstance(position, wy_room_id)
                }
            }
        }

        val tabLayout: TabLayout = requireView().findViewById(R.id.tabLayout)
        // attach() rebuilds the tab list from the adapter, replacing the two tabs added in initUI,
        // and titles each tab by position from tabTitles.
        TabLayoutMediator(tabLayout, pager, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = tabTitles[position]
            }

        }).attach()
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.joinRoomLiveData.observe(this, Observer {
            // A null room gives the text "null" through Kotlin's nullable toString.
            wy_room_id = it.room?.wy_room_id.toString()
            updateUI()
        })
    }
}
