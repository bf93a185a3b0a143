/*
 * Shows the user's family screen: a header with the family name, level and population, a member
 * list, and a title-bar menu whose options depend on the user's position. initData asks the view
 * model for family info. When the info arrives, the header is filled and the members are
 * requested. The member list is then replaced in the adapter, with each row's edit flag copied
 * from isEdit. Menu and row actions go to the view model, and any emission on familyStateData
 * closes the menu and restarts that same load chain.
 */
package com.lorlara.dolphin.ui.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.config.MANAGE_SELECT
import com.lorlara.common.config.STAFF_SELECT
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.mine.FamilyInfoAdapter
import com.lorlara.dolphin.entity.mine.FamilyInfoData
import com.lorlara.dolphin.entity.mine.MemberList
import com.lorlara.dolphin.popup.IsPasswordPopupWindow
import com.lorlara.dolphin.popup.mine.ChoosePopup
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.viewmodel.MineViewModel

class MyFamilyActivity : ViewModelActivity<MineViewModel>(R.layout.activity_my_family) {

    /**
     * viewModels() gives a lazily created view model scoped to this activity, so every
     * viewModel.value call below reaches the same instance.
     */
    override val viewModel: Lazy<MineViewModel> = viewModels()

    private val mAdapter = FamilyInfoAdapter()

    /**
     * Last family info received, or null when there is no family. Its position picks the menu, and
     * its family id or the whole object is passed to the settings and edit screens.
     */
    private var familyInfo: FamilyInfoData? = null

    /**
     * Reassigned on each member load rather than refilled, so the adapter must be handed the new
     * instance each time.
     */
    private var memberList: MutableList<MemberList> = mutableListOf()

    val isPasswordPopupWindow by lazy { IsPasswordPopupWindow(this) {} }

    private var choosePopup: ChoosePopup? = null

    /**
     * True while rows show management controls; the title bar then shows cancel text instead of
     * the more icon.
     */
    private var isEdit = false

    /**
     * Listeners are registered at construction but read viewModel.value only when a row is
     * clicked, so the lazy view model is not created here.
     */
    init {
        mAdapter.setOnClickListener(object : FamilyInfoAdapter.OnClickListener {
            override fun onManage(item: MemberList) {
                // A manager loses the role; anyone else is made a manager.
                if (item.type == "1") {
                    viewModel.value.cancelManage("${item.user_id}")
                } else {
                    viewModel.value.setManage("${item.user_id}")
                }

            }

            override fun onKick(item: MemberList) {
                viewModel.value.getOut("${item.user_id}")
            }

            // Passes the member's room id to the view model's password check before the room is
            // entered.
            override fun onFind(item: MemberList) {
                viewModel.value.isPassword(item.user_info.room.wy_room_id)
            }
        })
    }

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setRightClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap while editing leaves edit mode: every row's flag is cleared and the more
                // icon returns with empty text.
                if (isEdit) {
                    isEdit = false
                    memberList.forEach { it.isEdit = false }
                    mAdapter.notifyDataSetChanged()
                    findViewById<TitleBar>(R.id.titleBar).setRightIcon(R.mipmap.ic_family_more)
                    findViewById<TitleBar>(R.id.titleBar).setRightTextContent("")
                } else {
                    // Position "0" or "1" gets the manage menu. Any other position, including a
                    // null familyInfo, gets the staff menu, whose callback ignores the chosen item
                    // and always leaves the family.
                    if (familyInfo?.position == "0" || familyInfo?.position == "1") {
                        choosePopup = ChoosePopup(this@MyFamilyActivity, MANAGE_SELECT) {
                            when (it) {
                                0 -> FamilySetActivity.startActivity(
                                    this@MyFamilyActivity,
                                    "${familyInfo?.family?.id}"
                                )
                                1 -> {
                                    isEdit = true
                                    memberList.forEach { it.isEdit = true }
                                    mAdapter.notifyDataSetChanged()
                                    // A transparent icon hides the more icon while the title bar's
                                    // right text reads cancel.
                                    findViewById<TitleBar>(R.id.titleBar).setRightIcon(R.color.transparent)
                                    findViewById<TitleBar>(R.id.titleBar).setRightTextContent(
                                        getString(
                                            R.string.cancel
                                        )
                                    )
                                }
                                2 -> FamilyEditActivity.startActivity(
                                    this@MyFamilyActivity,
                                    familyInfo
                                )
                                3 -> FamilyTransferActivity.startActivity(this@MyFamilyActivity)
                                4 -> viewModel.value.getFamilyLeave()
                            }
                        }
                        choosePopup?.showPopupWindow()
                    } else {
                        choosePopup = ChoosePopup(this@MyFamilyActivity, STAFF_SELECT) {
                            viewModel.value.getFamilyLeave()
                        }
                        choosePopup?.showPopupWindow()
                    }

                }
            }
        })

        val memberRecyclerView = findViewById<RecyclerView>(R.id.rvCommon)
        memberRecyclerView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        // On failure the header falls back to the generic title and the list shows the join/create
        // empty view. The emitted value decides whether the title bar's right button is shown.
        viewModel.value.familyFailData.observe(this) {
            findViewById<TextView>(R.id.tv_family_level).visibility = View.GONE
            findViewById<TextView>(R.id.tv_family_how).visibility = View.GONE
            findViewById<TextView>(R.id.tv_family_name).text = getString(R.string.mine_family_title)
            findViewById<TitleBar>(R.id.titleBar).setRightButtonShow(it)
            mAdapter.setEmptyView(createEmptyView())
        }

        viewModel.value.familyInfoData.observe(this) {
            if (it == null) {
                familyInfo = null
                findViewById<TextView>(R.id.tv_family_level).visibility = View.GONE
                findViewById<TextView>(R.id.tv_family_how).visibility = View.GONE
                findViewById<TextView>(R.id.tv_family_name).text = getString(R.string.mine_family_title)
                findViewById<TitleBar>(R.id.titleBar).setRightButtonShow(false)
                // After leaving, the former members go, so the empty view can show.
                mAdapter.setNewInstance(null)
                mAdapter.setEmptyView(createEmptyView())
            } else {
                familyInfo = it
                // Members are requested only after info arrives, so the list is never filled
                // without a header.
                findViewById<TitleBar>(R.id.titleBar).setRightButtonShow(true)
                findViewById<TextView>(R.id.tv_family_level).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_family_how).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_family_name).text = it.family.name
                findViewById<TextView>(R.id.tv_family_level).text =
                    getString(R.string.level_format, it.family.level)
                findViewById<TextView>(R.id.tv_family_how).text =
                    getString(R.string.family_how, "${it.family.population}", it.family.level_info.population)
                viewModel.value.getFamilyMember()
            }
        }

        viewModel.value.familyMemberData.observe(this) {
            if (it != null) {
                memberList.clear()
                // clear() empties the old list object, which is the one the adapter was given last
                // time, before a new copy replaces it.
                memberList = it.toMutableList()
                // A reload after a manage action keeps the rows in edit mode.
                memberList.forEach { member -> member.isEdit = isEdit }
                mAdapter.setNewInstance(memberList)
            }
        }

        // Whenever familyStateData emits, the open menu closes and the whole screen reloads: info
        // first, then members through the info observer.
        viewModel.value.familyStateData.observe(this) {
            choosePopup?.dismiss()
            initData()
        }

        viewModel.value.isPswLiveData.observe(this) {
            // A protected room opens the password popup with its id. Otherwise the room opens
            // directly, with an empty second argument.
            if (it.is_password) {
                isPasswordPopupWindow.setRoomId("${it.wy_room_id}")
                isPasswordPopupWindow.showPopupWindow()
            } else {
                AnchorRoomActivity.start(this, "${it.wy_room_id}", "")
            }
        }
    }

    /**
     * Also called from the familyStateData observer and after a successful result with request
     * code 666.
     */
    override fun initData() {
        viewModel.value.getFamilyInfo()
    }

    /**
     * Builds a fresh view on each call: the add button opens the family ranking and the create
     * button opens family creation.
     */
    private fun createEmptyView(): View {
        val view = layoutInflater.inflate(R.layout.layout_family_empty, null)
        view.findViewById<View>(R.id.tv_mine_family_add).setOnClickListener {
            FamilyRankActivity.startActivity(this)
        }
        view.findViewById<View>(R.id.tv_mine_family_create).setOnClickListener {
            FamilyCreateActivity.startActivity(this)
        }
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 666 reloads the screen; any other result is ignored.
        if (resultCode != RESULT_OK) return
        if (requestCode == 666)
            initData()
    }
}
