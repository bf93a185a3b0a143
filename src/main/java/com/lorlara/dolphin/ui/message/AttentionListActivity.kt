/*
 * Shows a paged list of followed users whose rows are backed directly by MessageViewModel's
 * attentionList, so the view model fills the list and this screen only refreshes views.
 * Pull-to-refresh and load-more both call attentionList, and listStatusLiveData then reports the
 * outcome so the matching spinner is finished and the changed rows are redrawn. Tapping a row
 * opens a chat, the avatar opens a user-info popup, and the enter icon asks SearchViewModel
 * whether the user's room needs a password. Its isPswLiveData answer then shows either the
 * password popup or AnchorRoomActivity.
 */
package com.lorlara.dolphin.ui.message

import android.widget.ImageView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.Attention
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.popup.IsPasswordPopupWindow
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.viewmodel.MessageViewModel
import com.lorlara.dolphin.viewmodel.SearchViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * describe : 关注列表
 */
class AttentionListActivity : ViewModelActivity<MessageViewModel>(R.layout.activity_attention_list) {
    /**
     * Mixing in LoadMoreModule gives the adapter the loadMoreModule used for paging below.
     */
    private val attentionAdapter = object : BaseQuickAdapter<Attention, BaseViewHolder>(
        R.layout.item_message_attention
    ), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: Attention) {
            holder.setText(R.id.tvName, item.name)
                .setText(R.id.tvGender, item.age)
                .setText(R.id.tvUserID, getString(R.string.mine_id_format, item.code_id))
                .setBackgroundResource(
                    R.id.tvGender,
                    if (item.sex == "1") R.mipmap.man_age else R.mipmap.woman_age
                )
            val avatar = item.avatar
            // When avatar is null the image view is left as it is.
            if (avatar != null) {
                holder.getView<ImageView>(R.id.ivHeader).loadCircleImage(avatar)
            }
        }

    }
    /**
     * The popup is lazy, so it is only built on the first avatar tap.
     */
    private val userPopup by lazy {
        UserInfoWindow(this) { v, uid, mikeNo ->

        }
    }

    override fun initUI() {
        // The true argument asks for a fresh load, while false asks for the next page.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { viewModel.value.attentionList(true) }
        val rvAttention = findViewById<RecyclerView>(R.id.rvAttention)
        rvAttention.adapter = attentionAdapter
        attentionAdapter.run {
            // setNewInstance keeps the view model's list itself rather than a copy. Appends made
            // by the view model therefore reach the adapter, which is why the observer only
            // notifies.
            setNewInstance(viewModel.value.attentionList)
            loadMoreModule.setOnLoadMoreListener {
                viewModel.value.attentionList(false)
            }
            // Nothing happens for a row whose id is null.
            setOnItemClickListener { adapter, view, position ->
                attentionAdapter.data[position].id?.let { ChatActivity.talkTo(this@AttentionListActivity, it) }
            }
            // The child click listener below only fires for views registered here.
            addChildClickViewIds(R.id.ivHeader, R.id.ivEnter)
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.ivHeader) {
                    val id = attentionAdapter.data[position].id
                    if (id != null) {
                        userPopup.getUserInfo(id)
                        userPopup.showPopupWindow()
                    }
                } else if (view.id == R.id.ivEnter) {
                    // When room or wy_room_id is null, the tap is ignored.
                    attentionAdapter.data[position].room?.wy_room_id?.let { joinViewModel.isPassword(it) }
                }

            }
        }
    }

    override fun initData() {
        viewModel.value.attentionList(true)
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.listStatusLiveData.observe(this, {
            when {
                // On failure, a restart marks the refresh as failed and a load-more shows the
                // retry state.
                !it.fetchSuccess -> {
                    if (it.type == ListStatusParams.TYPE.RESTART) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    } else if (it.type == ListStatusParams.TYPE.LOAD_MORE) {
                        attentionAdapter.loadMoreModule.loadMoreFail()
                    }
                }
                it.fetchSuccess -> {
                    when (it.type) {
                        ListStatusParams.TYPE.RESTART -> {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            attentionAdapter.notifyDataSetChanged()
                        }
                        ListStatusParams.TYPE.LOAD_MORE -> {
                            if (it.hasMore) {
                                attentionAdapter.loadMoreModule.loadMoreComplete()
                            } else {
                                // The flag hides the end footer while the list holds fewer than 10
                                // items. For example, with 7 items no "no more" footer appears,
                                // but with 25 it shows.
                                attentionAdapter.loadMoreModule.loadMoreEnd(
                                    viewModel.value.attentionList.size < 10
                                )
                            }
                            // Only the new rows are redrawn. For example, startPosition 20 and
                            // size 10 update rows 20 to 29.
                            attentionAdapter.notifyItemRangeInserted(it.startPosition, it.size)
                        }
                        else -> {}
                    }
                }
            }
        })

        // The room is entered directly unless the answer says a password is needed.
        joinViewModel.isPswLiveData.observe(this, {
            if (it.is_password) {
                isPasswordPopupWindow.setRoomId(it.wy_room_id.toString())
                isPasswordPopupWindow.showPopupWindow()
            } else {
                AnchorRoomActivity.start(this, it.wy_room_id.toString(),"")
            }
        })
    }

    /**
     * Both view models come from viewModels(), so they are scoped to this activity.
     */
    override val viewModel: Lazy<MessageViewModel> = viewModels()
    val joinViewModel: SearchViewModel by viewModels()

    val isPasswordPopupWindow by lazy {
        IsPasswordPopupWindow(this) {

        }
    }


}
