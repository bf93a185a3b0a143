/*
 * Shows a ranking list for the position passed in the fragment's arguments, with a header that
 * shows a number and rule text. initUI reads the position and builds the list, initData asks the
 * view model for that position's data, and the observer set up in initViewModel fills the rows and
 * the header. Tapping a row's tvFollow view asks the view model to follow that user. Tapping an
 * avatar loads that user's info into a popup and shows it.
 */
package com.lorlara.dolphin.ui.find

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.fragment.app.viewModels
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.find.Behave
import com.lorlara.dolphin.entity.find.RankInfo
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.viewmodel.FindOtherViewModel
import kotlinx.android.synthetic.main.fragment_pretty.*
import kotlinx.android.synthetic.main.item_find_pretty_header.view.*

class PrettyFragment : ViewModelFragment<FindOtherViewModel>(R.layout.fragment_pretty) {

    companion object {
        /**
         * The position is stored under "EXTRA_KEY" and read back in initUI; a fragment built
         * without this factory gets 0.
         */
        fun newInstance(position: Int): PrettyFragment {
            return PrettyFragment().apply {
                val bundle = Bundle()
                bundle.putInt("EXTRA_KEY", position)
                arguments = bundle
            }
        }
    }

    var position: Int = 0

    override val viewModel: Lazy<FindOtherViewModel> = viewModels()

    override fun initUI() {
        position = arguments?.getInt("EXTRA_KEY") ?: 0
        refreshLayout.setEnableRefresh(false)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView?.apply {
            mAdapter.addChildClickViewIds(R.id.tvFollow)
            // This lambda's position shadows the fragment field: it indexes mAdapter.data and is
            // passed on to follow, and rows whose user_id is null do nothing.
            mAdapter.setOnItemChildClickListener{ _, _, position ->
                val userID = mAdapter.data[position].user_id
                if (userID != null) {
                    viewModel.value.follow(userID, position)
                }
            }
            val layoutInflater = LayoutInflater.from(context)
            // attachToRoot is false so that the adapter, not the RecyclerView, places the header.
            val headerView = layoutInflater.inflate(R.layout.item_find_pretty_header, this,false)
            mAdapter.setHeaderView(headerView)
            adapter = mAdapter
        }
    }

    override fun initData() {
        viewModel.value.getPretty(position)
    }

    override fun initViewModel() {
        super.initViewModel()
        // Each emission replaces all rows; the header text changes only when activity is non-null,
        // so otherwise the earlier text stays.
        viewModel.value.prettyLiveData.observe(this@PrettyFragment) {
            mAdapter.setNewInstance(it.rank)
            it.activity?.let { activity ->
                fillUI(activity)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun fillUI(item: Behave) {
        requireView().tvNumber.text = item.nice_number
        requireView().tvRules.text = "1、本次活动获得一次第一名后，该帐号不再参与后面的排行。 \n2、本期活动时间：${item.start_date}~${item.end_date} \n3、获奖者请通过官方公众号联系工作人员领取靓号。 \n4、活动解释权归海豚官方所有"
    }

    private var mAdapter = object : BaseQuickAdapter<RankInfo, BaseViewHolder>(R.layout.item_find_pretty) {
        override fun convert(holder: BaseViewHolder, item: RankInfo) {
            holder.setText(R.id.tvName, item.user_info?.name)
                .setText(R.id.tvDiamondNum, item.diamond).getView<ImageView>(R.id.ivHeader)
                .apply {
                    item.user_info?.avatar?.let {
                        loadCircleImage(it)
                    }
                    setOnClickListener {
                        userPopup.getUserInfo(item.user_id.toString())
                        userPopup.showPopupWindow()
                    }
                }
        }
    }

    // Lazy, so requireContext runs on the first avatar tap, when the fragment is attached; the
    // popup's callback ignores its arguments.
    private val userPopup: UserInfoWindow by lazy {
        UserInfoWindow(requireContext()) { type, userID, mikeNo ->

        }
    }
}
