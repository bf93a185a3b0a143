/*
 * Shows a room's wealth ranking as a list, with three tabs that choose the ranking period.
 * newInstance puts a position and a room id into the arguments, and initUI reads them back.
 * Selecting a tab updates the type string and calls initData, which asks RoomRankViewModel for
 * that room's ranking. The observer set up in initViewModel then replaces the adapter's whole list
 * with each emitted result. Tapping an avatar loads that user into a single shared UserInfoWindow
 * and shows it.
 */
package com.lorlara.dolphin.ui.room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.widget.LevelView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.Rank
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.viewmodel.RoomRankViewModel

class RoomRankFragment : ViewModelFragment<RoomRankViewModel>(R.layout.fragment_room_rank) {

    companion object {
        val EXTRA_KEY = "EXTRA_KEY"
        var ROOM_ID = "room_id"

        fun newInstance(position: Int, roomId: String) = RoomRankFragment().apply {
            arguments = bundleOf(EXTRA_KEY to position, ROOM_ID to roomId)
        }
    }

    var position = 0
    var roomID: String? = null
    override val viewModel: Lazy<RoomRankViewModel> = viewModels()
    /**
     * The first tab added to an empty TabLayout is selected before the listener below is attached,
     * so the first fetch uses this default value.
     */
    var type = "day"
    private val tabTitles = arrayOf("日榜", "周榜", "总榜")
    private var mAdapter: BaseQuickAdapter<Rank, BaseViewHolder>? = null
    /**
     * Created lazily on the first avatar tap and reused for every later tap.
     */
    val userInfoWindow by lazy {
        UserInfoWindow(requireContext()) { _, uid, mikeNo ->
            // The popup's callback needs no handling on this page
        }
    }

    override fun initUI() {
        roomID = arguments?.getString(ROOM_ID)
        // Falls back to 1 when the key is absent. The !! throws if the fragment was created
        // without arguments.
        position = arguments?.getInt(EXTRA_KEY, 1)!!
        view!!.findViewById<TabLayout>(R.id.tabLayout).apply {
            addTab(newTab().setText(tabTitles[0]))
            addTab(newTab().setText(tabTitles[1]))
            addTab(newTab().setText(tabTitles[2]))
            setSelectedTabIndicator(R.drawable.indicator_tab_order)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A custom view is inflated only for the selected tab and cleared again in
                    // onTabUnselected, so only one tab shows the selected layout at a time.
                    tab?.customView =
                        layoutInflater.inflate(R.layout.item_room_tab_selected, null).apply {
                            findViewById<TextView>(R.id.tvTitle).text = tabTitles[tab!!.position]
                        }
                    // Tab index 0, 1 and 2 maps to "day", "week" and "total". Any other index
                    // leaves type as it was.
                    when (tab?.position) {
                        0 -> {
                            type = "day"
                        }
                        1 -> {
                            type = "week"
                        }
                        2 -> {
                            type = "total"
                        }
                    }
                    // Every tab change fetches again. Reselecting the current tab does nothing,
                    // because onTabReselected is empty.
                    initData()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView = null
                }

                override fun onTabReselected(p0: TabLayout.Tab?) {}
            })
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        mAdapter = object : BaseQuickAdapter<Rank, BaseViewHolder>(R.layout.item_room_rank) {

            init {
                // Registering the avatar id is what makes the adapter send avatar taps to the
                // child-click listener below.
                addChildClickViewIds(R.id.ivAvatar)
            }

            override fun convert(holder: BaseViewHolder, item: Rank) {
                val userInfo = item.user_info
                userInfo?.avatar?.let {
                    holder.getView<ImageView>(R.id.ivAvatar).loadCircleImage(it)
                }
                userInfo?.wealth?.let {
                    holder.getView<LevelView>(R.id.tvFanLevel).setLevel(it.level.toString(), it.image)
                }
                holder.setText(R.id.tvWealth, item.wealth)
                    .setText(R.id.tvType, "财富值")
                    .getView<TextView>(R.id.tvAge).isSelected = userInfo?.sex == "1"
                holder.setText(R.id.tvAge, userInfo?.age)
                    .setText(R.id.tvTitle, userInfo?.name)
                    .setText(R.id.tvCode, "ID:${userInfo?.code?.code}")
            }
        }.apply {
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    if (view.id == R.id.ivAvatar) {
                        val window = userInfoWindow
                        // position is the adapter position, so it indexes the adapter's current
                        // data list to get the tapped user's id.
                        window.getUserInfo(data[position].user_id.toString())
                        window.showPopupWindow()
                    }
                }
            })
        }
        view!!.findViewById<RecyclerView>(R.id.rvRank).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
    }

    override fun initData() {
        // No request is made when the arguments carried no room id. The string "100" is passed
        // through unchanged.
        roomID?.let {
            viewModel.value.getWealthRank(type, "100", it)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        // Observed with the fragment as lifecycle owner, so updates arrive only while it is
        // active.
        viewModel.value.wealthRankLiveData.observe(this, object : Observer<List<Rank>> {
            override fun onChanged(t: List<Rank>) {
                mAdapter?.setList(t)
            }
        })
    }
}
