/*
 * Shows a family's level detail from a family id carried in the launch intent. initData hands that
 * id to the shared MineViewModel. When familyLevelData emits, the header views and both lists are
 * filled from that one object. explain1 feeds the level adapter and explain2 the grow-value
 * adapter; both use the same row layout with different format strings. Callers open the screen
 * through start, which sets the extra that initData reads.
 */
package com.lorlara.dolphin.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.newTask
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.FamilyExplain
import com.lorlara.dolphin.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_family_level.*

class FamilyLevelActivity : ViewModelActivity<MineViewModel>(R.layout.activity_family_level) {
    override val viewModel = viewModels<MineViewModel>()

    override fun initUI() {
        rvLevel.adapter = levelAdapter
        rvGrow.adapter = growValueAdapter
        // The seek bar only displays level progress, so touch input is turned off.
        sbLevel.isEnabled = false
    }

    override fun initData() {
        // With no id extra, no request is made and the views keep their layout defaults.
        intent.getStringExtra("EXTRA_KEY")?.let { viewModel.value.getFamilyLevelDetail(it) }
    }

    override fun initViewModel() {
        super.initViewModel()

        with(viewModel.value) {
            familyLevelData.observe(
                this@FamilyLevelActivity,
                Observer {
                    tvLevelExp.text =
                        getString(R.string.size_format_2, it.level.influence, it.level.next)
                    sbLevel.progress = it.level.percent
                    tvCurrentLevel.text = it.level.level.toString()
                    tvWaterCount.text = it.level.water_hall.toString()

                    levelAdapter.setNewInstance(it.explain1)
                    growValueAdapter.setNewInstance(it.explain2)
                }
            )
        }
    }

    private val levelAdapter = object :
        BaseQuickAdapter<FamilyExplain, BaseViewHolder>(R.layout.item_family_level) {
        override fun convert(holder: BaseViewHolder, item: FamilyExplain) {
            holder.setText(
                R.id.tvContent,
                getString(R.string.level_desc_hint, item.level, item.water_hall)
            )
        }
    }

    private val growValueAdapter = object :
        BaseQuickAdapter<FamilyExplain, BaseViewHolder>(R.layout.item_family_level) {
        override fun convert(holder: BaseViewHolder, item: FamilyExplain) {
            holder.setText(
                R.id.tvContent,
                getString(R.string.grow_value_desc_hint, item.level - 1, item.level, item.exp)
            )
        }
    }

    companion object {
        fun start(context: Context, familyId: String) {
            val intent = Intent(context, FamilyLevelActivity::class.java)
                .putExtra("EXTRA_KEY", familyId)
                .singleTop()

            // Starting an activity from a non-Activity context such as an application context
            // needs a new task, so newTask is applied only in that case.
            if (context !is Activity) {
                intent.newTask()
            }

            context.startActivity(intent)
        }
    }
}
