/*
 * Observes the join answer with the view's lifecycle. Each answer builds a new two-page pager from
 * the room's wy_room_id and the viewer's role, then attaches the tabs. Until an answer arrives,
 * the pager has no adapter and shows no pages.
 */
package com.lorlara.dolphin.ui.room

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.RoomViewModel

/**
 * Page 2 of the room pager: the room's online users and its administrators, one tab each. The
 * pages are built once the join data gives the room id and the viewer's role.
 */
class PeopleFragment : ViewModelFragment<RoomViewModel>(R.layout.fragment_people) {

    companion object {
        fun newInstance() = PeopleFragment()
    }

    override val viewModel: Lazy<RoomViewModel> = activityViewModels()

    private val tabTitles = arrayOf("在线用户", "管理员")

    override fun initUI() {}

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.joinRoomLiveData.observe(viewLifecycleOwner) {
            // When room is missing, the safe call gives null, and toString turns it into the
            // string "null".
            val roomId = it.room?.wy_room_id.toString()
            val role = it.role
            val pager = requireView().findViewById<ViewPager2>(R.id.pager)
            // Creating the adapter from this fragment places the pages under its child fragment
            // manager.
            pager.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int = tabTitles.size

                // Position 1 is the administrators tab. Every other position, in practice 0, is
                // the online users tab; this matches the order of tabTitles.
                override fun createFragment(position: Int): Fragment = when (position) {
                    1 -> RoomManagementFragment.newInstance(role, roomId)
                    else -> OnlineNumberFragment.newInstance(role, roomId)
                }
            }
            TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tabLayout), pager) { tab, position ->
                tab.text = tabTitles[position]
            }.attach()
        }
    }
}
