/*
 * Shows the user's room records as a list under a fixed header row. Loading starts in initData,
 * which asks FindOtherViewModel for the records. The observer set up in initViewModel gets them
 * through myRecordLiveData and hands each new list to the adapter, replacing what was shown. Each
 * row shows a date, a start-to-end time range and a pass/fail label.
 */
package com.lorlara.dolphin.ui.find

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.find.RecommendRecord
import com.lorlara.dolphin.viewmodel.FindOtherViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class RecordActivity : ViewModelActivity<FindOtherViewModel>(R.layout.activity_recycler_view) {

    override fun initUI() {
        titleBar.setTitleTextContent("房间流水")
        initRecyclerView()
    }

    override fun initData() {
        viewModel.value.getOwnRecommendRecord()
    }

    private val mAdapter =
        object : BaseQuickAdapter<RecommendRecord, BaseViewHolder>(R.layout.item_find_record) {
            override fun convert(holder: BaseViewHolder, item: RecommendRecord) {
                holder.setText(R.id.tvDay, item.date)
                    .setText(R.id.tvHour, "${item.start_time}-${item.end_time}")
                    .setText(R.id.tvStatus, if (item.status == "1") "已通过" else "未通过")
            }

        }

    private fun initRecyclerView() {
        recyclerView.adapter = mAdapter.apply {
            // The header is inflated with no parent, so LayoutInflater ignores the layout_
            // attributes on its root. It stays above the rows when the data is replaced.
            setHeaderView(layoutInflater.inflate(R.layout.item_find_record_header, null))
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.myRecordLiveData.observe(this, object : Observer<List<RecommendRecord>> {
            override fun onChanged(t: List<RecommendRecord>?) {
                // Each emission replaces the adapter's whole list rather than appending to it.
                mAdapter.setNewInstance(t as MutableList<RecommendRecord>?)
            }

        })
    }

    override val viewModel: Lazy<FindOtherViewModel> = viewModels<FindOtherViewModel>()

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, RecordActivity::class.java)))
        }
    }
}
