/*
 * Shows one day's gift records. The date comes in as a string extra, is appended to the title and
 * sent to FindOtherViewModel.roomGiftRecord. Each list that returns on giftLiveData replaces the
 * rows and ends the pull-to-refresh. Pulling down reruns the request for the same date. Each row
 * shows the gift name, count, sender and receiver, room ID and send time, with the gift image in
 * the round avatar slot and the tvLook link hidden.
 */
package com.lorlara.dolphin.ui.find

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.GiftTop
import com.lorlara.dolphin.viewmodel.FindOtherViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The gifts sent in my room on one day (a row of AmountActivity): who sent what to whom and when.
 */
class GiftActivity : ViewModelActivity<FindOtherViewModel>(R.layout.activity_recycler_view) {

    companion object {
        private const val EXTRA_DATE = "date"

        fun startActivity(context: Context, date: String) {
            // The date travels under EXTRA_DATE, and both initUI and initData read it back,
            // falling back to an empty string when it is missing.
            context.startActivity(singleTop(Intent(context, GiftActivity::class.java).putExtra(EXTRA_DATE, date)))
        }
    }

    override val viewModel: Lazy<FindOtherViewModel> = viewModels()

    private val pattern = SimpleDateFormat("HH:mm", Locale.getDefault())

    private val mAdapter = object : BaseQuickAdapter<GiftTop, BaseViewHolder>(R.layout.item_broadcast_gift) {
        override fun convert(holder: BaseViewHolder, item: GiftTop) {
            // A missing or non-numeric add_time leaves the time label null, because toLongOrNull
            // gives null and the let block is skipped. A value of 3600 becomes 3,600,000 ms before
            // formatting.
            holder.setText(R.id.tvBroadcastName, item.gift_name)
                .setText(R.id.tvBroadcastNum, getString(R.string.num_format, item.gift_num))
                .setText(R.id.tvBroadcastDirection,
                    getString(R.string.direction_format, item.send_user?.name, item.receive_user?.name))
                .setText(R.id.tvBroadcastRoomId, getString(R.string.mine_id_format, item.wy_room_id))
                // add_time is in seconds.
                .setText(R.id.tvBroadcastTime, item.add_time?.toLongOrNull()?.let { pattern.format(Date(it * 1000)) })
                .setGone(R.id.tvLook, true)
            // gift_image is treated as a server path and appended to Constant.baseUrl as it is.
            item.gift_image?.let {
                holder.getView<ImageView>(R.id.ivBroadcastAvatar).loadCircleImage(Constant.baseUrl + it)
            }
        }
    }

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(
            getString(R.string.gift_record_title) + " " + (intent.getStringExtra(EXTRA_DATE) ?: "")
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Refresh calls initData directly, so it reloads the same date, and the observer's
        // finishRefresh stops the spinner.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { initData() }
    }

    override fun initData() {
        viewModel.value.roomGiftRecord(intent.getStringExtra(EXTRA_DATE) ?: "")
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.giftLiveData.observe(this) {
            // finishRefresh also runs for the first load, which no pull started. A null list
            // clears the rows.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            mAdapter.setNewInstance(it?.toMutableList())
        }
    }
}
