/*
 * Shows one of two box ranking lists, yesterday's or today's, chosen by the position argument
 * given to newInstance. initUI reads that argument and sets up the list, and initData asks
 * RoomBoxViewModel.boxRank for the chosen date. The observer from initViewModel replaces the
 * adapter contents whenever boxRankLiveData emits. initData depends on position already having
 * been set by initUI.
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
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.MessageViewHolder
import com.lorlara.dolphin.entity.room.BoxRank
import com.lorlara.dolphin.viewmodel.RoomBoxViewModel
import java.text.SimpleDateFormat
import java.util.Date

class LuckyDrawFragment : ViewModelFragment<RoomBoxViewModel>(R.layout.fragment_lucky_draw) {

    companion object {
        val EXTRA_KEY = "EXTRA_KEY"
        fun newInstance(position: Int): LuckyDrawFragment {
            return LuckyDrawFragment().apply {
                arguments = bundleOf(EXTRA_KEY to position)
            }
        }
    }

    var position: Int? = null

    override val viewModel: Lazy<RoomBoxViewModel> = viewModels()

    /**
     * Both date strings are formatted once, when the fragment object is built. today holds the
     * moment 24 hours (86,400,000 ms) before construction, so yesterday is the prior date and
     * toDay the current one, both as yyyy-MM-dd.
     */
    var today: Date = Date(System.currentTimeMillis() - 24 * 3600 * 1000)
    var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    var yesterday: String = simpleDateFormat.format(today)
    var toDay: String = simpleDateFormat.format(Date(System.currentTimeMillis()))

    private val mAdapter by lazy {
        object : BaseQuickAdapter<BoxRank, MessageViewHolder>(R.layout.item_lucky) {
            override fun convert(holder: MessageViewHolder, item: BoxRank) {
                holder.getView<ImageView>(R.id.ivAvater).loadRoundImage(item.avatar.toString())
                // tvAge gets its text and then its selected state, which is true only when sex
                // equals "1".
                holder.setText(R.id.tvNickname, item.name)
                    .setText(R.id.tvUserId, item.code_id)
                    .setText(R.id.tvQuantity, item.quantity)
                    .setText(R.id.tvAge, item.age)
                    .getView<TextView>(R.id.tvAge).isSelected = item.sex == "1"
            }
        }
    }

    override fun initUI() {
        // With no arguments, position stays null and initData falls to today's list; a missing key
        // gives 1.
        position = this.arguments?.getInt(RoomRankFragment.EXTRA_KEY, 1)
        view!!.findViewById<RecyclerView>(R.id.rvLucky).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
    }

    override fun initData() {
        //1昨日榜单，其他今日榜单
        if (position==1) {
            viewModel.value.boxRank(yesterday, "1")
        } else {
            viewModel.value.boxRank(toDay, "1")
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        // The fragment is the lifecycle owner here, and a null emission passes null on to
        // setNewInstance.
        viewModel.value.boxRankLiveData.observe(this, Observer { boxRankList ->
            mAdapter.setNewInstance(boxRankList?.toMutableList())
        })
    }

}
