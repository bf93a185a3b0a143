/*
 * Builds the message hub screen. Once the layout view exists, it wires four rows to open the
 * notification screen, the friend list, the attention list and the black list.
 */
package com.lorlara.dolphin.ui.message

import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorlara.common.base.BaseFragment
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R

class MessageFragment : BaseFragment(R.layout.fragment_message) {
    override fun initUI() {
        // requireView throws until the fragment's view is created, so initUI must only run after
        // the layout has been inflated.
        requireView().findViewById<ConstraintLayout>(R.id.viewNotification).setOnClickListener {
            startActivity(singleTop(Intent(context, NotificationActivity::class.java)))
        }
        requireView().findViewById<ConstraintLayout>(R.id.viewFriends).setOnClickListener {
            // Friends and the black list both open through BlackListActivity, each using its own
            // companion function.
            BlackListActivity.friendList(requireContext())
        }
        requireView().findViewById<ConstraintLayout>(R.id.viewAttention).setOnClickListener {
            startActivity(singleTop(Intent(context, AttentionListActivity::class.java)))
        }
        requireView().findViewById<ConstraintLayout>(R.id.viewBlack).setOnClickListener {
            BlackListActivity.blackList(requireContext())
        }
    }
}
