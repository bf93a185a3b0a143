/*
 * Lists withdrawal records for one status inside a tab of the withdrawal screen. newInstance
 * stores the status in the arguments, initUI reads it back, and initData asks the view model for
 * records. The observer replaces the adapter's list whenever withdrawRecordLiveData emits.
 */
package com.lorlara.dolphin.ui.mine.earnings

import android.os.Bundle
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.EarningsViewModel

class WithdrawRecordFragment : ViewModelFragment<EarningsViewModel>(R.layout.fragment_recycler_view) {

    companion object {
        fun newInstance(status: Int): WithdrawRecordFragment {
            return WithdrawRecordFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_KEY", status)
                }
            }
        }
    }

    /**
     * Scoped to this fragment's own ViewModelStore, so each tab gets a separate EarningsViewModel
     * rather than sharing the activity's.
     */
    override val viewModel: Lazy<EarningsViewModel> = createViewModelLazy(
        EarningsViewModel::class,
        { viewModelStore })

    private var mAdapter = WithdrawRecordAdapter(R.layout.item_withdraw_record)
    /**
     * Becomes null when the fragment has no arguments, in which case loadData requests nothing.
     */
    private var status: Int? = 0
    override fun initUI() {
        // The tab index (0 all, 1 paying out, 2 failed, 3 paid) is the status asked for.
        status = arguments?.getInt("EXTRA_KEY")
        initRecyclerView()
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = mAdapter
        }
    }

    override fun initData() {
        loadData(true)
    }


    private fun loadData(refresh: Boolean) {
        status?.let {
            viewModel.value.withdrawalRecord(refresh, it)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.withdrawRecordLiveData.observe(this, {
            // setNewInstance swaps in the whole list, and a null value is passed on as null.
            mAdapter.setNewInstance(it?.toMutableList())
        })
    }
}
