/*
 * Asks the view model for a match and shows the matched users in a list, switching between a
 * waiting text and the result frame. loadData shows tvMatch, hides frameMatch and calls fateMatch.
 * The matchLiveData observer reverses that visibility and replaces the adapter data, so the
 * results only reappear after the view model emits. The confirm button reruns the same sequence.
 * Each row shows a user's name, code, avatar and sex with age. Tapping the avatar fills and shows
 * a shared popup, and the greet view opens a chat with that user.
 */
package com.lorlara.dolphin.ui.find

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.setSex
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.UserInfo
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.ui.message.ChatActivity
import com.lorlara.dolphin.viewmodel.FindOtherViewModel

class FastMatchActivity : ViewModelActivity<FindOtherViewModel>(R.layout.activity_find_match) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, FastMatchActivity::class.java)))
        }
    }

    private var mAdapter = object :
        BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_find_match) {
        // Rows are recycled, so each bind sets a new avatar listener that captures the item
        // currently shown in that row.
        override fun convert(holder: BaseViewHolder, item: UserInfo) {
            holder.setText(R.id.tvName, item.name)
                .setText(R.id.tvNumber, "ID:${item.code?.code}")
                .getView<ImageView>(R.id.ivAvatar)
                .apply {
                    // With a null avatar no image is loaded, so a recycled view may still show the
                    // previous row's image.
                    item.avatar?.let { loadCircleImage(it) }
                    setOnClickListener {
                        // 展示用户详细信息
                        userPopup.getUserInfo(item.id.toString())
                        // The popup is filled for this user id before it is shown, and the same
                        // window is reused for every row.
                        userPopup.showPopupWindow()
                    }
                }
            holder.getView<TextView>(R.id.tvAge).setSex(item.sex, item.age)
        }
    }

    /**
     * Created lazily on the first avatar tap and kept for the activity's lifetime, so rows that
     * are never tapped never build the window.
     */
    private val userPopup: UserInfoWindow by lazy {
        UserInfoWindow(this) { _, uid, mikeNo -> }
    }

    override val viewModel: Lazy<FindOtherViewModel> = viewModels<FindOtherViewModel>()

    override fun initUI() {
        initRecyclerView()

        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            loadData()
        }
    }

    override fun initData() {
        loadData()
    }

    private fun loadData() {
        // Showing the waiting text before the request lets the user see that a new match is
        // running, including on repeated confirm taps.
        findViewById<TextView>(R.id.tvMatch).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.frameMatch).visibility = View.GONE
        viewModel.value.fateMatch()
    }

    private fun initRecyclerView() {
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        // The adapter only delivers child clicks for registered view ids, so tvGreet must be
        // registered here for the listener below to fire.
        mAdapter.addChildClickViewIds(R.id.tvGreet)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            ChatActivity.talkTo(this, mAdapter.data[position].id.toString())
        }
        recyclerView.adapter = mAdapter
    }

    override fun initViewModel() {
        super.initViewModel()
        // Both visibility changes run on every emission, so any result, even an empty or null
        // list, replaces the waiting text with the result frame.
        viewModel.value.matchLiveData.observe(this) {
            findViewById<TextView>(R.id.tvMatch).visibility = View.GONE
            findViewById<LinearLayout>(R.id.frameMatch).visibility = View.VISIBLE

            mAdapter.setNewInstance(it?.toMutableList())
        }
    }

}
