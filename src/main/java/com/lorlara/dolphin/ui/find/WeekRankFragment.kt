/*
 * Shows a weekly star ranking: two ranked user lists, three featured gifts with a period label, a
 * horizontal row of rewards and a code text. initUI reads a position index from the arguments,
 * attaches the three adapters and checks the champion radio button. initData then sends five
 * view-model requests, all keyed by that index, so it relies on initUI having run first.
 * initViewModel's observers push each LiveData result into its adapter or views. Tapping an avatar
 * in either ranked list loads that user into one shared popup and shows it.
 */
package com.lorlara.dolphin.ui.find

import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.setSex
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.find.RankInfo
import com.lorlara.dolphin.entity.find.WeekGiftResult
import com.lorlara.dolphin.entity.find.WeekStar
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.ui.room.RoomRankFragment
import com.lorlara.dolphin.viewmodel.FindOtherViewModel

class WeekRankFragment : ViewModelFragment<FindOtherViewModel>(R.layout.fragment_week_rank) {

    override val viewModel: Lazy<FindOtherViewModel> = viewModels()

    companion object {
        // Stores the index under RoomRankFragment.EXTRA_KEY, the same key initUI reads back; with
        // no argument the index is 0.
        fun newInstance(index: Int = 0): WeekRankFragment {
            val fragment = WeekRankFragment()
            val args = Bundle()
            args.putInt(RoomRankFragment.EXTRA_KEY, index)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Index taken from the arguments and passed unchanged to every view-model request, including
     * the reward re-requests from the radio group.
     */
    private var position: Int = 0
    /**
     * The adapters are built along with the fragment and are later filled only by setNewInstance;
     * both ranked adapters bind the item_find_rank layout.
     */
    private var mAdapter: RankAdapter = RankAdapter(R.layout.item_find_rank)
    private var tycoonAdapter: TycoonRankAdapter = TycoonRankAdapter(R.layout.item_find_rank)
    private var rewardAdapter: RewardAdapter = RewardAdapter(R.layout.item_find_reward)

    /**
     * Being lazy, requireContext runs only on the first avatar tap, when the fragment is attached;
     * both ranked adapters share this one popup.
     */
    internal val userPopup: UserInfoWindow by lazy {
        // The popup's callback has no action on this screen
        UserInfoWindow(requireContext()) { _, _, _ ->

        }
    }

    override fun initUI() {
        // If there are no arguments, the elvis gives 0.
        position = arguments?.getInt(RoomRankFragment.EXTRA_KEY) ?: 0
        initRecyclerView()
        initRadio()
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = mAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewRank).apply {
            adapter = tycoonAdapter
        }

        // Only the reward list gets a layout manager in code, a horizontal one, so rewards scroll
        // sideways; the other two lists get none here.
        requireView().findViewById<RecyclerView>(R.id.rvReward).apply {
            layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = rewardAdapter
        }
    }

    override fun initData() {
        viewModel.value.getWeekStarRank(position)
        viewModel.value.getWeekStarRankTycoon(position)
        viewModel.value.weekStarGift(position)
        // The first reward request uses tier "1" to match radioChampion, which initRadio checks
        // without firing the listener.
        viewModel.value.weekStarPrice(position, "1")
        viewModel.value.getBeautifulCode(position)
    }

    /**
     * Gift index 0, 1 and 2 fill the fixed slots 1 to 3. A fourth gift or later is ignored, unused
     * slots keep their old content, and a null list skips the slots. A null image leaves that
     * ImageView untouched, but the name is always assigned.
     */
    private fun fillGiftUI(item: WeekGiftResult) {
        item.gift?.forEachIndexed { index, weekGift ->
            when (index) {
                0 -> {
                    weekGift.image?.let {
                        requireView().findViewById<ImageView>(R.id.ivGift1)
                            .loadRoundImage(Constant.baseUrl + it, 4)
                    }

                    requireView().findViewById<TextView>(R.id.tvGift1).text = weekGift.name
                }
                1 -> {
                    weekGift.image?.let {
                        requireView().findViewById<ImageView>(R.id.ivGift2)
                            .loadRoundImage(Constant.baseUrl + it, 4)
                    }

                    requireView().findViewById<TextView>(R.id.tvGift2).text = weekGift.name
                }
                2 -> {
                    weekGift.image?.let {
                        requireView().findViewById<ImageView>(R.id.ivGift3)
                            .loadRoundImage(Constant.baseUrl + it, 4)
                    }

                    requireView().findViewById<TextView>(R.id.tvGift3).text = weekGift.name
                }
            }
        }

        // If week_start or its period is null, the string template inserts "null" into the label.
        requireView().findViewById<TextView>(R.id.tvPeriod).text =
            "周星${item.week_start?.period}期"
    }

    override fun initViewModel() {
        // toMutableList copies the observed list into a new list for the adapter; a null result
        // reaches setNewInstance as null.
        viewModel.value.weekRankLiveData.observe(this) { items ->
            mAdapter.setNewInstance(items?.toMutableList())
        }

        viewModel.value.weekRankTycoonLiveData.observe(this) { items ->
            tycoonAdapter.setNewInstance(items?.toMutableList())
        }

        viewModel.value.weekGiftLiveData.observe(this) { result ->
            fillGiftUI(result)
        }

        viewModel.value.weekStarLiveData.observe(this) { items ->
            rewardAdapter.setNewInstance(items?.toMutableList())
        }

        // The text changes only when both the data and its code are non-null; otherwise the
        // previous text stays.
        viewModel.value.beautifulCodeLiveData.observe(this) { data ->
            data?.let {
                it.code?.let { code ->
                    requireView().findViewById<TextView>(R.id.tvNumberPick).text = code
                }
            }
        }
    }

    private fun fillUI() {}

    private fun initRadio() {
        // The button is checked before the listener is attached, so this initial check sends no
        // request; initData already asked for tier "1".
        requireView().findViewById<RadioButton>(R.id.radioChampion).isChecked = true

        requireView().findViewById<RadioGroup>(R.id.radioGroup)
            .setOnCheckedChangeListener { _, checkedId: Int ->
                when (checkedId) {
                    R.id.radioChampion -> {
                        viewModel.value.weekStarPrice(position, "1")
                    }
                    R.id.radioRunner -> {
                        viewModel.value.weekStarPrice(position, "2")
                    }
                    R.id.radioThird -> {
                        viewModel.value.weekStarPrice(position, "3")
                    }
                }
            }
    }

    inner class RankAdapter(layoutResId: Int) :
        BaseQuickAdapter<RankInfo, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: RankInfo) {
            // Rows 0 to 2 show the medal image and hide the numeric label, and later rows do the
            // reverse. Both setGone calls run on every bind because holders are recycled. The
            // label is 1-based, so layoutPosition 4 shows "5".
            holder.setGone(R.id.ivNumber, holder.layoutPosition > 2)
                .setGone(R.id.tvNumber, holder.layoutPosition < 3)
                .setText(R.id.tvNumber, (holder.layoutPosition + 1).toString())
                .setText(R.id.tvName, item.user_info?.name)
                .setText(R.id.tvDiamond, item.diamond)

            // The diamond icon is drawn left of the amount and reapplied on each bind.
            // TycoonRankAdapter does not set it.
            holder.getView<TextView>(R.id.tvDiamond).run {
                setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.diamond,
                    0, 0, 0
                )
            }

            // The avatar loads only when the URL is non-null.
            holder.getView<ImageView>(R.id.ivAvatar).let {
                item.user_info?.avatar?.let { avatar ->
                    it.loadCircleImage(avatar)
                }

                // The listener is set again on every bind, so a recycled row opens the popup for
                // the user it now shows; user_id is passed as a string.
                it.setOnClickListener {
                    userPopup.getUserInfo(item.user_id.toString())
                    userPopup.showPopupWindow()
                }
            }

            holder.getView<TextView>(R.id.tvSex).setSex(item.user_info?.sex, item.user_info?.age)

            // No branch covers rows 3 and above because their ivNumber was hidden above.
            when (holder.layoutPosition) {
                0 -> {
                    holder.setImageResource(R.id.ivNumber, R.mipmap.find_week_first)
                }
                1 -> {
                    holder.setImageResource(R.id.ivNumber, R.mipmap.find_week_second)
                }
                2 -> {
                    holder.setImageResource(R.id.ivNumber, R.mipmap.find_week_third)
                }
            }
        }
    }

    /**
     * Binds the same rank numbering, medal, name, amount, avatar popup and sex fields as
     * RankAdapter, with the avatar handled at the end of the same call chain.
     */
    inner class TycoonRankAdapter(layoutResId: Int) :
        BaseQuickAdapter<RankInfo, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: RankInfo) {
            holder.setGone(R.id.ivNumber, holder.layoutPosition > 2)
                .setGone(R.id.tvNumber, holder.layoutPosition < 3)
                .setText(R.id.tvNumber, (holder.layoutPosition + 1).toString())
                .setText(R.id.tvName, item.user_info?.name)
                .setText(R.id.tvDiamond, item.diamond)
                .getView<ImageView>(R.id.ivAvatar).let {
                    item.user_info?.avatar?.let { avatar ->
                        it.loadCircleImage(avatar)
                    }

                    it.setOnClickListener {
                        userPopup.getUserInfo(item.user_id.toString())
                        userPopup.showPopupWindow()
                    }
                }

            holder.getView<TextView>(R.id.tvSex).setSex(item.user_info?.sex, item.user_info?.age)

            when (holder.layoutPosition) {
                0 -> {
                    holder.setImageResource(R.id.ivNumber, R.mipmap.find_week_first)
                }
                1 -> {
                    holder.setImageResource(R.id.ivNumber, R.mipmap.find_week_second)
                }
                2 -> {
                    holder.setImageResource(R.id.ivNumber, R.mipmap.find_week_third)
                }
            }
        }
    }

    /**
     * A nested class rather than an inner one, since it reads no fragment state; each reward shows
     * a round image and a name.
     */
    class RewardAdapter(layoutResId: Int) : BaseQuickAdapter<WeekStar, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: WeekStar) {
            holder.getView<ImageView>(R.id.ivRewardAvatar).let {
                // The image path is appended to Constant.baseUrl with no null check.
                it.loadRoundImage(Constant.baseUrl + item.image)
            }

            holder.setText(R.id.tvRewardName, item.name)
        }
    }
}
