/*
 * A message menu popup whose four entries each open a screen. tvSystemNotice opens
 * NotificationActivity, tvFan opens AttentionListActivity, and tvRoomCutOff and tvBlackList go
 * through BlackListActivity's friendList and blackList helpers. A tap does not dismiss the popup.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.content.Intent
import android.view.View
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.ui.message.AttentionListActivity
import com.lorlara.dolphin.ui.message.BlackListActivity
import com.lorlara.dolphin.ui.message.NotificationActivity
import razerdp.basepopup.BasePopupWindow

class MessagePopupWindow(context: Context, val onClick:() -> Unit) : BasePopupWindow(context) {

    fun onCreateContentView(): View {
       return createPopupById(R.layout.popup_message)
    }

    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.tvSystemNotice).setOnClickListener {
            context.startActivity(Intent(context, NotificationActivity::class.java).singleTop())
        }
        findViewById<View>(R.id.tvRoomCutOff).setOnClickListener {
            // Both of these entries open BlackListActivity and differ only in which of its helpers
            // starts it.
            BlackListActivity.friendList(context)
        }
        findViewById<View>(R.id.tvFan).setOnClickListener {
            context.startActivity(Intent(context, AttentionListActivity::class.java).singleTop())
        }
        findViewById<View>(R.id.tvBlackList).setOnClickListener {
            BlackListActivity.blackList(context)
        }
    }
    init {
        setContentView(onCreateContentView())
    }
}
