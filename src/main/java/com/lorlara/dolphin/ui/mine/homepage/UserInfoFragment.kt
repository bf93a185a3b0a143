/*
 * Shows a user's profile: a gift list plus avatar, signature and hobby. initData reads the user id
 * from the arguments and asks MineViewModel for that user's gifts. The observers set up in
 * initViewModel feed the gift results into GiftAdapter and the profile result into fillUI. Tapping
 * the signature opens MineEditActivity, and tapping the hobby opens HobbyPopup.
 */
package com.lorlara.dolphin.ui.mine.homepage

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.MineInfo
import com.lorlara.dolphin.popup.room.HobbyPopup
import com.lorlara.dolphin.ui.mine.MineEditActivity
import com.lorlara.dolphin.ui.room.RoomRankFragment
import com.lorlara.dolphin.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.fragment_mine_userinfo.*

class UserInfoFragment : ViewModelFragment<MineViewModel>(R.layout.fragment_mine_userinfo) {
    // activityViewModels() shares one MineViewModel with the host activity, so profile data can
    // arrive from requests made outside this fragment.
    override val viewModel: Lazy<MineViewModel> = activityViewModels()

    var userId: String? = null

    private var mAdapter = GiftAdapter(R.layout.item_mine_gift)

    // Reloads the profile once the hobby selection has been saved
    private val hobbyPopup by lazy {
        // userId is read when the callback runs, not when the popup is built, so the callback uses
        // the value set in initData.
        HobbyPopup(this@UserInfoFragment.requireContext()) { viewModel.value.mineInfo(userId) }
    }

    companion object {
        private const val USER_ID = "user_id"
        fun newInstance(index: Int = 0, userId: String): UserInfoFragment {
            return UserInfoFragment().apply {

                val bundle = Bundle()

                bundle.putInt(RoomRankFragment.EXTRA_KEY, index)
                bundle.putString(USER_ID, userId)
                arguments = bundle
            }
        }
    }

    // Attaches the adapter before any data arrives, so early gift results have a place to show.
    override fun initUI() {
        initRecyclerView()

        frameSign.setOnClickListener {
            startActivity(
                Intent(
                    this@UserInfoFragment.requireContext(),
                    MineEditActivity::class.java
                ).singleTop()
            )
        }


        tvHobby.setOnClickListener {
            hobbyPopup.showPopupWindow()
        }
    }

    private fun fillUI(item: MineInfo) {
        item.avatar?.let {
            ivAvatar.loadCircleImage(it)
        }
        tvSign.text = item.sign
        tvHobby.text = item.hobby
    }


    override fun initData() {
        // Without a user_id argument, userId stays null and no gift request is sent.
        userId = arguments?.getString(USER_ID)

        userId?.let {
            viewModel.value.getGiftByUserId(it)
        }

    }


    private fun initRecyclerView() {
        recyclerView.adapter = mAdapter
    }

    override fun initViewModel() {
        // A null result is passed on as null to setNewInstance.
        viewModel.value.giftLiveData.observe(this) { result ->
            mAdapter.setNewInstance(result?.toMutableList())
        }

        viewModel.value.mineInfoLiveData.observe(this) {
            fillUI(item = it)
        }

    }

}
