/*
 * Loads a list through MineViewModel and shows it in a vertical RecyclerView. initData calls
 * fansList, and the fansListData observer set up in initViewModel hands each result to
 * MyFansAdapter.
 */
package com.lorlara.dolphin.ui.mine

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.mine.MyFansAdapter
import com.lorlara.dolphin.viewmodel.MineViewModel

class MyFansActivity : ViewModelActivity<MineViewModel>(R.layout.activity_my_fans) {
    private val mAdapter = MyFansAdapter().apply {
        setOnItemClickListener { _, _, _ ->

        }
    }
    override val viewModel: Lazy<MineViewModel> = viewModels<MineViewModel>()

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.fansListData.observe(this) {
            // Null emissions are skipped, so the previous rows stay; otherwise a mutable copy
            // replaces the adapter's whole data set.
            it?.let { mAdapter.setNewInstance(it.toMutableList()) }
        }
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    override fun initData() {
        viewModel.value.fansList()
    }
}
