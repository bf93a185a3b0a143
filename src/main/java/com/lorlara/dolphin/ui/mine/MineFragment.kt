/*
 * Shows the signed-in user's profile page and sends taps on its rows to other screens. initUI sets
 * up the click handlers, and initData asks MineViewModel for the profile. initViewModel observes
 * three LiveData streams: profile, certification and config. The profile is fetched again when the
 * fragment resumes while shown, or when it becomes unhidden. Certification and customer-service
 * config are fetched on demand. The settledTapped flag carries the tvSettled tap from its click
 * handler to the certification observer.
 */
package com.lorlara.dolphin.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import androidx.fragment.app.viewModels
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.extension.toast
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.Identity
import com.lorlara.dolphin.ui.accompany.AccompanyCenterActivity
import com.lorlara.dolphin.ui.accompany.IdentityActivity
import com.lorlara.dolphin.ui.dialog.ConfigDialog
import com.lorlara.dolphin.ui.mine.earnings.MyEarningsActivity
import com.lorlara.dolphin.ui.mine.homepage.MineActivity
import com.lorlara.dolphin.ui.order.OrderActivity
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.fragment_mine.*
import kotlin.Lazy

class MineFragment : ViewModelFragment<MineViewModel>(R.layout.fragment_mine),
    View.OnClickListener {

    /**
     * Holds the most recent certification result delivered by getIdentityLiveData.
     */
    private var identity: Identity? = null

    private var settledTapped = false

    /**
     * viewModels() scopes MineViewModel to this fragment, and the Lazy creates it on the first
     * .value access.
     */
    override val viewModel: Lazy<MineViewModel> = viewModels()

    override fun initUI() {
        tvSetting.setOnClickListener {
            startActivity(Intent(requireContext(), SettingActivity::class.java).singleTop())
        }

        myRoom.setOnClickListener {
            // Opens the room only when the loaded profile has a room with a non-null wy_room_id,
            // so a tap before the profile arrives does nothing.
            viewModel.value.mineInfoLiveData.value?.room?.wy_room_id?.let {
                AnchorRoomActivity.start(requireContext(), it, "")
            }
        }

        tvMineHome.setOnClickListener {
            // If no stored user info is found, the tap does nothing.
            getUserInfo(Application.instance)?.let {
                MineActivity.start(requireActivity(), "${it.user?.id}")
            }
        }

        ivEdit.setOnClickListener {
            startActivity(Intent(requireContext(), MineEditActivity::class.java).singleTop())
        }

        tvOrder.setOnClickListener {
            OrderActivity.open(requireActivity())
        }

        tvSettled.setOnClickListener {
            // The flag must be set before the request so the observer treats the reply as a tap
            // and navigates.
            settledTapped = true
            viewModel.value.getAccountCertification()
        }

        tvService.setOnClickListener {
            // The reply reaches the configLiveData observer, which shows it in a dialog.
            viewModel.value.getConfig()
        }

        tvMyDynamic.setOnClickListener {
            MyDynamicActivity.startActivity(requireContext())
        }

        frameEarnings.setOnClickListener {
            MyEarningsActivity.startActivity(requireContext())
        }

        // These six views share onClick below, which dispatches on view id.
        viewUserLevel.setOnClickListener(this)
        viewCharmLevel.setOnClickListener(this)
        viewLevel.setOnClickListener(this)
        viewFans.setOnClickListener(this)
        tvFamily.setOnClickListener(this)
        tvRecharge.setOnClickListener(this)
    }

    override fun initData() {
        viewModel.value.mineInfo()
    }

    override fun onResume() {
        super.onResume()
        // Certification is refreshed on every resume so the tvSettled label stays current. Without
        // a pending tap, the reply only updates that label.
        viewModel.value.getAccountCertification()
        // The profile reloads here only when the fragment is visible and hasLoaded is true; a
        // hidden fragment is refreshed through onHiddenChanged when shown.
        if (!isHidden && hasLoaded) {
            initData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Showing or hiding a fragment does not resume it, so becoming visible triggers the
            // reload here.
            initData()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViewModel() {
        super.initViewModel()

        viewModel.value.mineInfoLiveData.observe(this) {
            if (it == null) return@observe
            it.avatar?.let { avatar ->
                ivAvatar.loadCircleImage(avatar)
            }
            tvUserName.text = it.name
            // A sex of "1" selects the male background; any other value, including null, selects
            // the female one.
            tvAge.setBackgroundResource(if (it.sex == "1") R.mipmap.man_age else R.mipmap.woman_age)
            tvAge.text = it.age
            tvID.text = getString(R.string.mine_id_format, it.code?.code)

            // INVISIBLE keeps the label row's space, and the row is hidden only when both Star and
            // city are null or blank.
            if (it.Star.isNullOrBlank() && it.city.isNullOrBlank()) {
                viewLabel.visibility = View.INVISIBLE
            } else {
                viewLabel.visibility = View.VISIBLE
                if (!it.Star.isNullOrBlank()) {
                    tvConstellation.text = it.Star
                    tvConstellation.visibility = View.VISIBLE
                }
                if (!it.city.isNullOrBlank()) {
                    tvLocation.text = it.city
                    tvLocation.visibility = View.VISIBLE
                }
            }
            tvTreasure.text = getString(R.string.level_format, it.wealth_level)
            tvCharm.text = getString(R.string.level_format, it.charm_level)
            tvUserLevel.text = getString(R.string.level_format, it.user_level)
            tvFans.text = it.fans
            // The VIP badge shows only when is_vip is exactly "1"; a null code hides it.
            if (it.code?.is_vip == "1") {
                ivVip.visibility = View.VISIBLE
            } else {
                ivVip.visibility = View.GONE
            }
        }

        // The certification result also comes in from onResume refreshes. It only navigates when
        // settledTapped shows the user tapped tvSettled. The flag is cleared afterwards, so later
        // refreshes just update the label.
        viewModel.value.getIdentityLiveData.observe(this) {
            identity = it
            // A user_id of 0 or status 2 leads to IdentityActivity, and status 1 leads to
            // AccompanyCenterActivity and relabels tvSettled. Any other status, say 0 with user_id
            // 5, toasts status_text or the built-in fallback text.
            if (it.user_id == 0 || it.status == 2) {
                if (settledTapped) {
                    IdentityActivity.open(requireActivity())
                }
            } else if (it.status == 1) {
                tvSettled.setText(R.string.accompany_center)
                if (settledTapped) {
                    AccompanyCenterActivity.open(requireContext())
                }
            } else {
                if (settledTapped) {
                    toast(it.status_text ?: "审核中")
                }
            }
            settledTapped = false
        }

        viewModel.value.configLiveData.observe(this) { bean ->
            bean?.let {
                val stringBuilder = StringBuilder()
                // Each entry is followed by two newlines, so ["a","b"] becomes "a\n\nb\n\n".
                for (index in it.customer_service.indices) {
                    stringBuilder.append(it.customer_service[index])
                        .append("\n")
                        .append("\n")
                }
                ConfigDialog.show(requireContext(), stringBuilder.toString())
            }
        }

    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        // A null view or an unmatched id does nothing; the three level views all open
        // LevelActivity.
        when (v?.id) {
            R.id.viewLevel, R.id.viewUserLevel, R.id.viewCharmLevel -> {
                startActivity(Intent(requireContext(), LevelActivity::class.java).singleTop())
            }
            R.id.viewFans -> {
                startActivity(Intent(requireContext(), MyFansActivity::class.java).singleTop())
            }
            R.id.tvFamily -> {
                startActivity(Intent(requireContext(), MyFamilyActivity::class.java).singleTop())
            }
            R.id.tvRecharge -> {
                startActivity(Intent(requireContext(), RechargeActivity::class.java).singleTop())
            }
        }
    }

}
