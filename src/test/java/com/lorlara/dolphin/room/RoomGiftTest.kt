package com.lorlara.dolphin.room

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorlara.dolphin.R
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 25: gifts in a room. */
class RoomGiftTest : RoomTest() {

    private fun diamonds(phone: String) =
        api(phone, "/api/user/getBasicInfo").getAsJsonObject("data").getAsJsonObject("user").get("diamond").asString

    @Test
    fun `job 25 - a gift to a seated user takes my diamonds and shows its trail, no recipient is refused`() {
        val wy = roomOf(OWNER)
        api(GUEST, "/api/room/joinRoom", "wy_room_id" to wy)
        api(GUEST, "/api/mike/up", "wy_room_id" to wy, "mike_no" to "4")
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver::class.java)
            .observeReceiveMessage(com.netease.nimlib.sdk.Observer<List<com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage>> { l -> println("DBG recv " + l.map { it.remoteExtension.toString() + " from " + it.fromAccount }) }, true)
        val room = enterMyRoom()
        room.viewModel.value.messageListData.observeForever { println("DBG msg ${it.content} ${it.type}") }
        room.view(R.id.ivGift).performClick()
        val wallet = waitForView<TextView>(R.id.tvWallet)
        waitUntil { wallet.text == "10000" }
        pagedItem(waitForView<ViewPager2>(R.id.vpGift), 2).performClick() // 咖啡, 10 diamonds
        val send = waitForView<View>(R.id.tvSend)
        send.performClick()
        assertEquals("赠送对象不能为空", latestToast())

        row(waitForView<RecyclerView>(R.id.rvSofa), 1).performClick() // 老王 on seat 4
        send.performClick()
        waitUntil { (diamonds(OWNER) == "9990").also { if (!it) println("DBG toast ${latestToast()}") } }
        println("DBG history " + com.netease.nimlib.standin.NimCloud.chatRoomHistory(room.wy_room_id).map { it.remoteExtension })
        waitUntil { room.fragment.msgAdapter.data.any { it.content?.contains("赠送了") == true }.also { if (!it) println("DBG msgs " + room.fragment.msgAdapter.data.map { m -> m.content + "/" + m.type }) } }
        waitUntil { room.fragment.giftTrailPopupWindow.isShowing }
    }
}
