/*
 * Shows a user's profile page, whose owner id arrives as an intent extra. initUI reads that id and
 * the signed-in user's id, then builds four tabs bound to a ViewPager2. initData asks
 * MineViewModel for the profile, and the result comes back through mineInfoLiveData into fillUI.
 * On one's own page, a long press on the background asks for storage permission and opens a
 * single-picture picker. onActivityResult uploads the chosen picture through FindViewModel, and
 * the first uploaded image goes to updateBg; each updateUserInfoData event then asks for the
 * profile again.
 */
package com.lorlara.dolphin.ui.mine.homepage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.loadCenterImage
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.setSex
import com.lorlara.common.extension.singleTop
import com.lorlara.common.utils.IMAGES_PICKER_CODE
import com.lorlara.common.utils.MatisseUtils
import com.lorlara.common.widget.LevelView
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.MineInfo
import com.lorlara.dolphin.ui.find.DynamicFragment
import com.lorlara.dolphin.ui.mine.MineEditActivity
import com.lorlara.dolphin.viewmodel.FindViewModel
import com.lorlara.dolphin.viewmodel.MineViewModel
import com.zhihu.matisse.Matisse

class MineActivity : ViewModelActivity<MineViewModel>(R.layout.activity_mine) {

    companion object {
        private const val USER_ID = "user_id"
        /**
         * The user id is put under USER_ID, the same key initUI reads back.
         */
        fun start(activity: Activity, userId: String) {
            val intent = Intent(activity, MineActivity::class.java).putExtra(USER_ID, userId)
            activity.startActivity(intent.singleTop())
        }
    }

    /**
     * Set by fillUI from the profile's room; null until a profile arrives or when the profile has
     * no room.
     */
    var roomID: String? = null
    /**
     * Id of the profile being shown; it stays empty until initUI fills it.
     */
    var userId = ""

    /**
     * Id of the signed-in user; it stays empty when getUserInfo finds no stored user. It is
     * compared with userId to decide who may change the background.
     */
    var myUserId = ""

    /**
     * The size of this array sets the page count, and its order gives the tab titles by position.
     * It must therefore match the position cases in createFragment.
     */
    private val tabList = arrayOf(R.string.my_data, R.string.superpower, R.string.dynamic, R.string.my_photo)

    private val findViewModel by viewModels<FindViewModel>()

    override val viewModel: Lazy<MineViewModel> = viewModels<MineViewModel>()

    override fun initData() {
        // This reads userId, so userId must already hold the value set in initUI. The profile
        // arrives later through mineInfoLiveData.
        viewModel.value.mineInfo(userId)
        val titleBar = findViewById<TitleBar>(R.id.tvTitle)
        titleBar.setRightClickListener {
            startActivity(Intent(this, MineEditActivity::class.java).singleTop())
        }
    }

    override fun initUI() {
        // If the extra is missing, a null toString() yields the text "null", not an empty id.
        userId = intent.getStringExtra(USER_ID).toString()


        // If the stored user has no id, myUserId becomes "null" and will not match a real userId.
        getUserInfo(Application.instance)?.let { myUserId = it.user?.id.toString() }
        initTab()
        initViewPage()
        // Only the owner of the page may change its background picture
        findViewById<ImageView>(R.id.ivBg).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                if (myUserId == userId) {
                    // The picker opens in the first callback; the second callback shows the denial
                    // message.
                    getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), {
                        // This requests a single picture under IMAGES_PICKER_CODE, which
                        // onActivityResult checks to tell this result apart.
                        MatisseUtils.selectPicture(this@MineActivity, IMAGES_PICKER_CODE, true, 1)
                    }, {
                        showMessage(getString(R.string.permission_deny))
                    })
                }
                // Returning true consumes the long press even when the page belongs to someone
                // else.
                return true
            }
        })
    }

    private fun initTab() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setSelectedTabIndicator(R.drawable.indicator_tab_find)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clears any custom view from the tab being left; selecting or reselecting a tab
                // does nothing.
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
    }

    private fun initViewPage() {
        val viewPager2 = findViewById<ViewPager2>(R.id.viewPager)
        viewPager2.adapter = object : FragmentStateAdapter(this@MineActivity) {
            override fun getItemCount(): Int {
                return tabList.size
            }

            override fun createFragment(position: Int): Fragment {
                // Position 0 and any unlisted position fall to UserInfoFragment. DynamicFragment
                // gets -1 instead of its position, so page 2 calls DynamicFragment.newInstance(-1,
                // userId).
                return when (position) {
                    1 -> {
                        SuperPowerFragment.newInstance(position, userId)
                    }
                    2 -> {
                        DynamicFragment.newInstance(-1, userId)
                    }
                    3 -> {
                        PhotoFragment.newInstance(position, userId)
                    }
                    else -> {
                        UserInfoFragment.newInstance(position, userId)
                    }
                }
            }

        }

        // Tab titles come from tabList[position]. The index stays in range because getItemCount
        // returns the same tabList.size.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabLayout),
            findViewById<ViewPager2>(R.id.viewPager),
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    tab.text = getString(tabList[position])
                }
            }).attach()

    }

    private fun fillUI(mineInfo: MineInfo) {
        roomID = mineInfo.room?.wy_room_id
        // Images load only for non-null URLs, so a missing URL leaves the current picture in
        // place.
        mineInfo.bj_image?.let {
            findViewById<ImageView>(R.id.ivBg).loadCenterImage(it)
        }
        mineInfo.avatar?.let {
            findViewById<ImageView>(R.id.ivAvatar).loadCircleImage(it)
        }
        findViewById<TextView>(R.id.tvUserName).text = mineInfo.name
        // When the profile has no code, the text reads "ID:null".
        findViewById<TextView>(R.id.tvID).text = "ID:${mineInfo.code?.code}"
        findViewById<TextView>(R.id.tvFans).text = mineInfo.fans
        findViewById<TextView>(R.id.tvSex).setSex(mineInfo.sex?.toInt(), mineInfo.age?.toInt())
        findViewById<LevelView>(R.id.levelViewVip).setLevel(mineInfo.wealth_level, mineInfo.wealth?.image)
        findViewById<TextView>(R.id.tvConstellation).text = mineInfo.Star
        // The location view is hidden when city is null or empty.
        findViewById<TextView>(R.id.tvLocation).isGone = mineInfo.city.isNullOrEmpty()
        findViewById<TextView>(R.id.tvLocation).text = mineInfo.city

        // With no family the clan frame is hidden. The name and count lines below then still run
        // on null values.
        if (mineInfo.family == null) {
            findViewById<ConstraintLayout>(R.id.frameClan).visibility = View.GONE
        }
        mineInfo.family?.image?.let {
            findViewById<ImageView>(R.id.ivClan).loadRoundImage(it, 6)
        }
        findViewById<TextView>(R.id.tvName).text = mineInfo.family?.name
        findViewById<TextView>(R.id.tvClanNumber).text = "${mineInfo.family?.family_member_count}个成员"

    }

    override fun initViewModel() {
        super.initViewModel()
        // Every new profile value fills the whole header again.
        viewModel.value.mineInfoLiveData.observe(this, {
            fillUI(it)
        })
        findViewModel.imagesLiveData.observe(this, {
            // Only the first image of a non-empty result is used as the new background.
            if (!it.isNullOrEmpty() && it.size > 0) {
                viewModel.value.updateBg(it[0])
            }
        })

        viewModel.value.updateUserInfoData.observe(this, {
            // After user info changes, this asks for the profile again without passing userId.
            viewModel.value.mineInfo()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The same request code is passed to MatisseUtils.selectPicture on the background long
        // press. The chosen paths are uploaded, and the upload result is handled through
        // imagesLiveData in initViewModel.
        if (Activity.RESULT_OK == resultCode && IMAGES_PICKER_CODE == requestCode) {
            val images = Matisse.obtainPathResult(intent)
            findViewModel.uploadPictures(images)
        }
        super.onActivityResult(requestCode, resultCode, intent)

    }
}
