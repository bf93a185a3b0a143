/*
 * Lists the members of one family and lets the user join it. The family id from the launch intent
 * drives two viewModel requests in initData. Three LiveData streams feed the header, the member
 * list and the join result back into the views. Tapping a member's wealth emblem loads that member
 * into a lazily built user popup. Tapping the level view opens FamilyLevelActivity with the same
 * id.
 */
package com.lorlara.dolphin.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.newTask
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.mine.FamilyMemberAdapter
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_family_member.*

class FamilyMemberActivity : ViewModelActivity<MineViewModel>(R.layout.activity_family_member) {
    override val viewModel = viewModels<MineViewModel>()

    private val memberAdapter = FamilyMemberAdapter()

    // Built on first tap, so the popup is not created on visits where no emblem is pressed.
    val userPopup: UserInfoWindow by lazy {
        UserInfoWindow(this) { _, _, _ ->

        }
    }

    override fun initUI() {
        ivBack.setOnClickListener { onBackPressed() }

        rvFamily.adapter = memberAdapter
        // Child clicks are only delivered for registered view ids, so without this the emblem
        // listener below never fires.
        memberAdapter.addChildClickViewIds(R.id.ivWealthEmblem)
        memberAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ivWealthEmblem) {
                val memberId = memberAdapter.data[position].user_info.id
                userPopup.getUserInfo(memberId)
                userPopup.showPopupWindow()
            }
        }

        btnEnter.setOnClickListener {
            // The join result comes back through familyStateData, observed below, rather than from
            // this call.
            intent.getStringExtra("EXTRA_KEY")?.let { viewModel.value.getFamilyJoin(it) }
        }
        tvLevel.setOnClickListener {
            intent.getStringExtra("EXTRA_KEY")?.let {
                FamilyLevelActivity.start(this, it)
            }
        }
    }

    override fun initData() {
        intent.getStringExtra("EXTRA_KEY")?.let {
            viewModel.value.familyMembers(it)
            viewModel.value.getFamilyInfo(it)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        with(viewModel.value) {
            memberLiveData.observe(this@FamilyMemberActivity, Observer {
                // toMutableList copies the list into the mutable form the adapter takes.
                memberAdapter.setNewInstance(it?.toMutableList())
            })
            familyInfoData.observe(this@FamilyMemberActivity, Observer {
                tvFamilyName.text = it.family.name
                tvFamilySize.text =
                    getString(R.string.size_format, it.family.population, it.family.level_info.population)
                tvLevel.setLevel(getString(R.string.level_format, it.family.level), it.family.level_info.image)
            })
            familyStateData.observe(this@FamilyMemberActivity, Observer {
                // The value is a nullable Boolean: only true shows the message and closes the
                // screen, while false or null leave it open.
                if (it == true) {
                    showMessage(R.string.family_join_success)
                    finish()
                }
            })
        }
    }

    companion object {
        fun visit(context: Context, familyId: String) {
            val intent = Intent(context, FamilyMemberActivity::class.java)
                .putExtra("EXTRA_KEY", familyId)
                .singleTop()

            if (context !is Activity) {
                intent.newTask()
            }

            context.startActivity(intent)
        }
    }
}
