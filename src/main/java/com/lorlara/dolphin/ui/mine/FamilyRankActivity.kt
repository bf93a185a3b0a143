/*
 * Shows a two-tab ranking screen in which a TabLayout drives a ViewPager2 of RankChildFragment
 * pages, one page per entry in types. TabLayoutMediator labels each tab from titles and keeps tabs
 * and pages linked once attached. A selection listener swaps the selected tab's face for one
 * styled TextView and moves the pager to that tab. initUI also makes the title bar visible and
 * sets the rank background.
 */
package com.lorlara.dolphin.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.ui.home.RankChildFragment
import com.lorlara.dolphin.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.fragment_rank.*

class FamilyRankActivity : ViewModelActivity<MineViewModel>(R.layout.fragment_rank) {

    // Parallel to types: the tab at index i shows titles[i] and loads types[i], so both arrays
    // must stay the same length.
    private val titles: Array<Int> = arrayOf(R.string.this_week, R.string.family_all)

    private val types: Array<String> = arrayOf("week", "total")

    companion object {
        fun startActivity(context: Activity) {
            val intent = Intent(context, FamilyRankActivity::class.java)
            // The intent goes through the singleTop extension and is launched for a result with
            // request code 666.
            context.startActivityForResult(intent.singleTop(), 666)
        }
    }

    // Resolved lazily through viewModels(), so the MineViewModel is scoped to this activity.
    override val viewModel: Lazy<MineViewModel> = viewModels()

    override fun initUI() {
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.visibility = View.VISIBLE

        val rankBg = findViewById<LinearLayout>(R.id.ll_rank_bg)
        rankBg.setBackgroundResource(R.mipmap.rank_bg)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // One TextView is shared by every tab. It is built on the first selection and then
            // moved to whichever tab is selected, while onTabUnselected clears the previous tab's
            // customView so only one tab holds it at a time.
            private var text: TextView? = null
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (this.text == null) {
                    text = TextView(tabLayout.context).apply {
                        textSize = 15f
                        setTextColor(ContextCompat.getColor(context, R.color.PDE))
                        setBackgroundResource(R.drawable.bg_r100)
                        gravity = Gravity.CENTER
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        paint.isFakeBoldText = true
                    }
                }
                // The label comes from the mediator, which set it from titles. A null tab gives
                // the view null text and sends the pager to page 0.
                text?.text = tab?.text
                tab?.customView = text

                viewPager.currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        viewPager.adapter = object : FragmentStateAdapter(this) {
            // The page count comes from titles, but createFragment indexes types, so the two
            // arrays must match.
            override fun getItemCount(): Int = titles.size

            override fun createFragment(position: Int): Fragment {
                // Every page gets the same first and last arguments, 3 and 1. Only the type string
                // differs, for example position 1 loads "total".
                return RankChildFragment.newInstance(3, types[position], 1)
            }
        }
        // Tab i reads getString(titles[i]), and attach links swipes and tab selection in both
        // directions.
        TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.text = getString(titles[position])
        }).attach()
    }

    override fun initViewModel() {
        super.initViewModel()

    }

    override fun initData() {

    }

}
