/*
 * Shows the gift-level income details for one date, which ClanActivity passes in an intent extra.
 * initUI reads that date before initData uses it to request details from EarningsViewModel. Each
 * result on clanDetailLiveData replaces the list.
 */
package com.lorlara.dolphin.ui.mine.earnings

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.EarningsViewModel

class ClanDetailActivity : ViewModelActivity<EarningsViewModel>(R.layout.activity_recycler_view) {
    private val mAdapter = ClanDetailAdapter(R.layout.item_earnings_clan_detail)
    override val viewModel: Lazy<EarningsViewModel> = viewModels()
    private var date: String? = null

    override fun initUI() {
        // This key must match the one written in startActivity below.
        date = intent?.getStringExtra("EXTRA_KEY")

        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTitleTextContent("家族收益详情")

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        // If no date came with the intent, no request is made and the list stays empty.
        viewModel.value.getFamilyIncomeDetail(date ?: return)
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.clanDetailLiveData.observe(this) {
            // The whole list is swapped for each emission, with no appending or paging.
            mAdapter.setNewInstance(it?.toMutableList())
        }
    }

    companion object {

        fun startActivity(context: Context, date: String) {
            val intent = Intent(context, ClanDetailActivity::class.java).singleTop()
            intent.putExtra("EXTRA_KEY", date)
            context.startActivity(intent)
        }
    }
}
