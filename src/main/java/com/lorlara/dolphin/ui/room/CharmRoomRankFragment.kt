/*
 * Shows a room's charm ranking as a list with day, week and total tabs. initUI reads the room id
 * from the arguments, builds the three tabs and sets up the adapter. Selecting a tab sets type and
 * calls initData, which asks the view model for that period's ranking. The rows come back through
 * charmRankLiveData, observed in initViewModel, and tapping an avatar loads that user into a popup
 * and shows it.
 */
package com.lorlara.dolphin.ui.room

import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.widget.LevelView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.Rank
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.viewmodel.RoomRankViewModel

class CharmRoomRankFragment : ViewModelFragment<RoomRankViewModel>(R.layout.fragment_room_rank) {

  private var mAdapter: BaseQuickAdapter<Rank, BaseViewHolder>? = null

  var roomID: String? = null
  var position: Int = 0
  /**
   * Period key sent to getCharmRank; it starts as "day" and changes only when a tab is selected.
   */
  var type = "day"

  private val tabTitles = arrayOf("日榜", "周榜", "总榜")

  val userInfoWindow: UserInfoWindow by lazy {
    UserInfoWindow(requireContext()) { _, _, _ ->
    }
  }

  override val viewModel: Lazy<RoomRankViewModel> = viewModels()

  override fun initUI() {
    roomID = arguments?.getString(ROOM_ID)
    // The !! throws only when arguments is null; a missing key gives the default 1.
    position = arguments?.getInt(EXTRA_KEY, 1)!!

    requireView().apply {
      findViewById<TabLayout>(R.id.tabLayout).apply {
        addTab(
            newTab().apply {
              text = tabTitles[0]
            },
        )
        addTab(
            newTab().apply {
              text = tabTitles[1]
            },
        )
        addTab(
            newTab().apply {
              text = tabTitles[2]
            },
        )
        setSelectedTabIndicator(R.drawable.indicator_tab_order)

        // The listener is attached after the tabs are added, so the automatic selection of the
        // first tab does not reach it; only later selections swap in the custom view and reload.
        this.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
              override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.apply {
                  layoutInflater.inflate(R.layout.item_room_tab_selected, null).apply {
                    findViewById<TextView>(R.id.tvTitle).apply {
                      // Here position is the tab's own index, since Tab is the nearest receiver
                      // with that property, not the fragment field.
                      text = tabTitles[position]
                    }
                  }.also(tab::setCustomView)
                }
                // Maps the tab index to the period key, e.g. index 1 gives "week"; any other index
                // leaves type as it was.
                when (tab?.position) {
                  0 -> type = "day"
                  1 -> type = "week"
                  2 -> type = "total"
                }
                initData()
              }

              // Dropping the custom view brings back the tab's plain text title.
              override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.apply {
                  customView = null
                }
              }

              override fun onTabReselected(tab: TabLayout.Tab?) {
              }
            },
        )
      }
    }
    initRecyclerView()
  }

  private fun initRecyclerView() {
    object :
        BaseQuickAdapter<Rank, BaseViewHolder>(R.layout.item_room_rank) {
      init {
        // Registering the avatar lets setOnItemChildClickListener receive its taps.
        addChildClickViewIds(R.id.ivUserIcon)
      }

      override fun convert(holder: BaseViewHolder, item: Rank) {
        item.user_info?.avatar?.apply {
          holder.getView<ImageView>(R.id.ivUserIcon).loadCircleImage(this)
        }

        item.user_info?.charm?.apply {
          holder.getView<LevelView>(R.id.tvFanLevel).setLevel(this.level.toString(), this.image)
        }

        holder.setText(R.id.tvWealth, item.charm).setText(R.id.tvType, "魅力值")

        // Selected only when sex is "1"; any other value, or no user_info, leaves it unselected.
        holder.getView<TextView>(R.id.llSex).isSelected = item.user_info?.sex == "1"

        holder.setText(R.id.llSex, item.user_info?.age)
            .setText(R.id.tvTitle, item.user_info?.name)
            .setText(R.id.tvAccountID, "ID:" + item.user_info?.code?.code)
      }
    }.also { adapter ->
      adapter.setOnItemChildClickListener { _, view, position ->
        when (view.id) {
          R.id.ivUserIcon -> {
            userInfoWindow.apply {
              // Calls getUserInfo with the popup as receiver on the tapped row's user_id as a
              // string, then shows the popup.
              adapter.data[position].user_id.toString().getUserInfo()
            }.showPopupWindow()
          }
        }
      }
      mAdapter = adapter
    }

    // mAdapter was assigned just above, so this block runs and attaches it to the list.
    mAdapter?.apply {
      requireView().findViewById<RecyclerView>(R.id.rvRank).apply {
        layoutManager = LinearLayoutManager(requireContext())
        adapter = mAdapter
      }
    }
  }

  override fun initData() {
    // With no room id, no ranking is requested.
    roomID?.apply {
      viewModel.value.getCharmRank(type, "100", this)
    }
  }

  override fun initViewModel() {
    super.initViewModel()
    viewModel.value.charmRankLiveData.observe(
        this,
        Observer {
          // setList replaces every row with the new list.
          mAdapter?.setList(it)
        },
    )
  }

  companion object {
    val EXTRA_KEY = "EXTRA_KEY"
    var ROOM_ID = "room_id"

    /**
     * Stores position and roomId under the companion keys, which initUI reads back.
     */
    fun newInstance(
        position: Int,
        roomId: String,
    ): CharmRoomRankFragment =
        CharmRoomRankFragment().apply {
          arguments =
              bundleOf(
                  EXTRA_KEY to position,
                  ROOM_ID to roomId,
              )
        }
  }
}
