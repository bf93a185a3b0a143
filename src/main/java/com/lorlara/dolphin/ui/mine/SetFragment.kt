/*
 * Lists a family's members for one of two week ranges and lets each row toggle that member's
 * water-hall state. newInstance puts the range selector and family id in the arguments, initUI
 * reads them and wires the list and refresh layout, and initData asks MineViewModel for members.
 * Results arrive through familySetData, and any familyStateData emission triggers a fresh fetch.
 */
package com.lorlara.dolphin.ui.mine

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.utils.TimeUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.mine.FamilySetAdapter
import com.lorlara.dolphin.viewmodel.MineViewModel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_set.*
import kotlin.Lazy

class SetFragment : ViewModelFragment<MineViewModel>(R.layout.fragment_set),OnRefreshListener, OnLoadMoreListener {
    /**
     * Range selector: 0 picks the TimeUtils "Now" pair, and any other value picks the "Next" pair,
     * including null when the fragment has no arguments.
     */
    private var index: Int? = 0
    private var familyId:String? =""
    override val viewModel: Lazy<MineViewModel> = viewModels()


    override fun initViewModel() {
        super.initViewModel()
        // A non-null result ends refresh and load-more as successful and replaces the whole list
        // with its members. Null ends both as failed and leaves the list as it was.
        viewModel.value.familySetData.observe(this){
            it?.let {
                smRefreshLayout.finishRefresh(true)
                smRefreshLayout.finishLoadMore(true)
                mAdapter.setNewInstance(it.member.toMutableList())
            }?:let {
                smRefreshLayout.finishRefresh(false)
                smRefreshLayout.finishLoadMore(false)
            }
        }

        // The posted value is ignored, because any emission just repeats the request.
        viewModel.value.familyStateData.observe(this){
            initData()
        }
    }

    override fun initUI() {
        index = arguments?.getInt("EXTRA_KEY")
        familyId =arguments?.getString("common_key")

        rvCommon.apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = mAdapter
        }
        mAdapter.setHeaderView(layoutInflater.inflate(R.layout.item_set_head,null))

        smRefreshLayout.setEnableLoadMore(true)
        smRefreshLayout.setOnRefreshListener(this)
        smRefreshLayout.setOnLoadMoreListener(this)

    }

    override fun initData() {
        // Sends the family id, then the chosen pair's "LastWeek" and "FirstWeek" values as text. A
        // null familyId becomes the text "null".
        viewModel.value.getFamilyWaterGpUid(familyId.toString(),
            (if (index ==0) TimeUtils.getNowLastWeek() else TimeUtils.getNextLastWeek()).toString(),
            (if (index ==0) TimeUtils.getNowFirstWeek() else TimeUtils.getNextFirstWeek()).toString())
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        initData()
    }

    /**
     * The observer replaces the list rather than appending to it, so load-more only re-fetches the
     * same members.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        initData()
    }

    /**
     * Built when the fragment is constructed, so it exists before initUI attaches it. viewModel is
     * read only when a row is clicked.
     */
    private val mAdapter = FamilySetAdapter().apply {
            addChildClickViewIds(R.id.tv_set_set)
            // A row whose InWaterHall is 0 is added to the water hall; any other value removes it.
            setOnItemChildClickListener { _, _, position ->
               val member = data[position]
               if (member.InWaterHall==0){
                   viewModel.value.setWaterHall(member.uid.toString())
               }else{
                   viewModel.value.cancelWaterHall(member.uid.toString())
               }
            }
        }


    companion object {
        /**
         * These keys must match the ones initUI reads.
         */
        fun newInstance(index: Int = 0,family_id:String): SetFragment {
            val fragment = SetFragment()
            val args = Bundle()
            args.putInt("EXTRA_KEY", index)
            args.putString("common_key", family_id)
            fragment.arguments = args
            return fragment
        }
    }

}
