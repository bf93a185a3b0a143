/*
 * A dialog with two tabs, broadcast square and broadcast gift, each backed by a fragment page in a
 * ViewPager2. setHost must supply the context and a FragmentActivity before onCreate runs, because
 * the pager adapter is built from that activity and the tab titles are read through that context.
 * The tab listener bolds the selected tab by moving one shared TextView onto it and moves the
 * pager to match. TabLayoutMediator labels the tabs and keeps them in step with swipes.
 */
package com.lorlara.dolphin.popup.room

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.dolphin.R
import com.lorlara.dolphin.ui.home.BroadcastGiftFragment
import com.lorlara.dolphin.ui.home.BroadcastSquareFragment

class BroadcastSquarePopupWindow(context: Context) : Dialog(context) {
    private val title = arrayOf(R.string.broadcast_square, R.string.broadcast_gift)
    private var mContext: Context? = null
    private var mActivity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_broadcast)
        val tabLayout = findViewById<TabLayout>(R.id.gift_tablayout)
        val viewPager = findViewById<ViewPager2>(R.id.gift_viewpager)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // One TextView is created on first selection and reused for whichever tab is selected.
            private var text: TextView? = null
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (text == null) {
                    text = TextView(tabLayout.context).apply {
                        textSize = 20f
                        gravity = Gravity.CENTER
                        layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                        paint.isFakeBoldText = true
                    }
                }
                text?.text = tab?.text
                tab?.setCustomView(text)
                // A null tab falls back to page 0.
                viewPager?.currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view from the old tab frees the shared TextView so it can be
                // placed on the next selected tab.
                tab?.setCustomView(null)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // Throws if setHost was not called first or if its activity is not a FragmentActivity.
        viewPager.adapter = object : FragmentStateAdapter(mActivity as FragmentActivity) {
            override fun getItemCount() = title.size
            override fun createFragment(position: Int): Fragment {
                // Position 0 is the square page; any other position, here only 1, is the gift
                // page.
                return if (position == 0) BroadcastSquareFragment() else BroadcastGiftFragment()
            }
        }
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = mContext?.getString(title[position])
        }.attach()
    }


    /**
     * Call this before the dialog is first shown, since onCreate reads both values.
     */
    fun setHost(context: Context, activity: Activity) {
        mActivity = activity
        mContext = context
    }
}
