/*
 * Shows the user's send records in a vertical list. initData asks MineViewModel to load them, and
 * each non-null emission of sendRecordData replaces the adapter's whole contents.
 */
package com.lorlara.dolphin.ui.mine

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.mine.SendRecordAdapter
import com.lorlara.dolphin.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_send_record.*

class SendRecordActivity : ViewModelActivity<MineViewModel>(R.layout.activity_send_record) {
    private val mAdapter = SendRecordAdapter()
    override val viewModel: Lazy<MineViewModel> = viewModels<MineViewModel>()

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.sendRecordData.observe(this) {
            it?.also {
                // toMutableList gives the adapter its own mutable copy instead of the emitted list
                // itself.
                mAdapter.setNewInstance(it.toMutableList())
            }
        }

    }

    override fun initUI() {
        rvCommon.run {
            layoutManager = LinearLayoutManager(this.context)
            adapter = mAdapter
        }
    }

    override fun initData() {
        viewModel.value.sendRecord()
    }

}
