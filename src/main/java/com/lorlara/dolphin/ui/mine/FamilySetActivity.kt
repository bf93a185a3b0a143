/*
 * Shows a family's level summary above a tabbed pager of SetFragment pages, one page per
 * WEEK_SELECT entry. The family id arrives as the "common_key" extra and is read in initUI, then
 * passed to every page and to getFamilyLevelDetail in initData. The view model's familyLevelData
 * feeds setInfo, which fills four text views. Tabs and pages are linked by hand in both
 * directions: selecting a tab sets currentItem, and a TabLayoutOnPageChangeListener selects the
 * tab when a page is swiped.
 */
package com.lorlara.dolphin.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.config.WEEK_SELECT
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.FamilyRankData
import com.lorlara.dolphin.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_family_set.*

class FamilySetActivity : ViewModelActivity<MineViewModel>(R.layout.activity_family_set) {

    // Replaced from the "common_key" extra in initUI. If the extra is absent, getStringExtra gives
    // null, and familyId.toString() then yields the text "null".
    private var familyId: String? = ""
    override val viewModel: Lazy<MineViewModel> = viewModels()

    companion object {
        fun startActivity(context: Activity, familyId: String?) {
            // The id is stored under "common_key", the key initUI reads back, and the result is
            // requested with code 666.
            val intent = Intent(context, FamilySetActivity::class.java).singleTop().putExtra("common_key", familyId)
            context.startActivityForResult(intent, 666)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        // Null emissions are skipped, so the text views keep whatever they last showed.
        viewModel.value.familyLevelData.observe(this, { data ->
            if (data != null) setInfo(data)
        })
    }

    override fun initUI() {
        familyId = intent.getStringExtra("common_key")
        WEEK_SELECT.forEach {
            // Tabs are added unselected and before the listener is registered, so this loop never
            // builds the custom tab view.
            tabLayout.addTab(tabLayout.newTab().setText(it), false)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // One styled TextView is reused across tabs, since onTabUnselected detaches it from
            // the previous tab before it is set on the new one.
            private var text: TextView? = null
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (this.text == null) {
                    text = TextView(tabLayout.context).apply {
                        textSize = 18f
                        setTextColor(ContextCompat.getColor(this@FamilySetActivity, R.color.B1E))
                        gravity = Gravity.CENTER
                        layoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        paint.isFakeBoldText = true
                    }
                }
                text?.text = tab?.text
                tab?.customView = text

                // A null tab falls back to page 0.
                viewPager.currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        viewPager.adapter =
            object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    // The page position is the fragment's first argument, so page i matches
                    // WEEK_SELECT[i].
                    return SetFragment.newInstance(position, familyId.toString())
                }
                override fun getCount(): Int = WEEK_SELECT.size
            }
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
    }

    private fun setInfo(data: FamilyRankData?) {
        // Each value passes through safe calls and toString, so a missing level shows "null"
        // instead of throwing.
        tv_set_rank.text = data?.level?.rank.toString()
        tv_family_effect.text = data?.level?.influence.toString()
        tv_family_last.text = data?.level?.first_gap.toString()
        tv_family_next.text = data?.level?.last_gap.toString()
    }

    override fun initData() {
        // Depends on familyId having been read in initUI, and the reply comes back through
        // familyLevelData.
        viewModel.value.getFamilyLevelDetail(familyId.toString())
    }
}
