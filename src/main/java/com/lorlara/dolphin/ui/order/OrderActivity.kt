/*
 * Shows an order screen whose pages are linked to tabs by TabLayoutMediator, with swiping turned
 * off. The title array gives both the tab labels and the page count, and each page is an
 * OrderGroupFragment given a one-based index. When a tab is selected, the listener moves one
 * shared bold TextView onto that tab and switches the pager. Unselecting a tab clears its custom
 * view, so only the selected tab shows the bold label.
 */
package com.lorlara.dolphin.ui.order

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.OrderViewModel

class OrderActivity: ViewModelActivity<OrderViewModel>(R.layout.activity_order) {

    companion object {
        /**
         * Starts the screen from any context, using the intent returned by singleTop().
         */
        fun open(context: Context) {
            val intent = Intent(context, OrderActivity::class.java)
            context.startActivity(intent.singleTop())
        }
    }

    /**
     * These are string resource ids, and their order sets the tab order; getItemCount reads this
     * array, so adding an entry adds a page.
     */
    private val title = arrayOf(
        R.string.order_center_place,
        R.string.order_center_meet
    )

    override val viewModel: Lazy<OrderViewModel> = viewModels<OrderViewModel>()

    override fun initUI() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Created once and reused as the custom view of the selected tab
            private var text: TextView? = null
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The label is built on the first selection and then reused, which relies on
                // onTabUnselected detaching it from the previous tab.
                if(text == null) {
                    text = TextView(tabLayout.context).apply {
                        this.textSize = 20F
                        this.setTextColor(ContextCompat.getColor(this@OrderActivity, R.color.B20))
                        this.gravity = Gravity.CENTER
                        this.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        this.paint.isFakeBoldText = true
                    }
                }
                text?.text = tab?.text
                tab?.customView = text
                // If the tab is null, the pager falls back to page 0.
                findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(tab?.position ?: 0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        // Pages change only through tab selection.
        viewPager.isUserInputEnabled = false
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = title.size

            // Positions 0 and 1 become arguments 1 and 2.
            override fun createFragment(position: Int): Fragment =
                OrderGroupFragment.newInstance(position + 1)

        }
        // The adapter must be set before attach(), because the mediator builds one tab per adapter
        // item.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = getString(title[position])
        }.attach()
    }

    override fun initViewModel() {
        super.initViewModel()
    }

    override fun initData() {
    }
}
