/*
 * Drives the room's gift panel end to end against the test server. Each test seats the guest
 * through api calls and opens the owner's room with enterMyRoom. It then picks a gift and a
 * recipient through real view clicks and polls the server with waitUntil until the owner's
 * diamonds or backpack show the spend. The diamond numbers chain from a starting wallet of 10000,
 * so a changed gift price or box cost shifts every later expectation. The last test goes through
 * the profile editor instead and checks that a nickname change reaches the room's chat.
 */
package com.lorlara.dolphin.room

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.lorlara.dolphin.R
import com.lorlara.dolphin.api
import com.lorlara.dolphin.diamonds
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.mine.mineTab
import com.lorlara.dolphin.mine.open
import com.lorlara.dolphin.text
import com.lorlara.dolphin.titleRight
import com.lorlara.dolphin.type
import com.lorlara.dolphin.roomOf
import com.lorlara.dolphin.row
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Test

/** Job 25: gifts in a room. */
class RoomGiftTest : RoomTest() {

    @Test
    fun `job 25 - a gift to a seated user takes my diamonds and shows its trail, no recipient is refused`() {
        val wy = roomOf(OWNER)
        api(GUEST, "/api/room/joinRoom", "wy_room_id" to wy)
        api(GUEST, "/api/mike/up", "wy_room_id" to wy, "mike_no" to "4")
        val room = enterMyRoom()
        room.view(R.id.ivGift).performClick()
        val wallet = waitForView<TextView>(R.id.tvWallet)
        // The wallet must show the starting balance before anything is picked, giving the panel
        // time to load its data before the gift page is clicked.
        waitUntil { wallet.text == "10000" }
        pagedItem(waitForView<ViewPager2>(R.id.vpGift), 2).performClick() // 咖啡, 10 diamonds
        val send = waitForView<View>(R.id.tvSend)
        send.performClick()
        // With a gift picked but no seat chosen, sending is refused by toast and no diamonds move,
        // which the later 9990 check relies on.
        assertEquals("赠送对象不能为空", latestToast())

        waitForView<RecyclerView>(R.id.rvSofa).row(1).performClick() // 老王 on seat 4
        send.performClick()
        // 10000 minus the coffee's 10 diamonds gives 9990.
        waitUntil { (diamonds(OWNER) == "9990") }
        // The chat message list must gain an entry whose content holds the gift text, so the send
        // is seen in the room and not only on the server.
        waitUntil { room.fragment.msgAdapter.data.any { it.content?.contains("赠送了") == true } }
        // the trail flew (it closes itself when its flight ends)
        assertSame(room.fragment.giftTrailPopupWindow.popupWindow, shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }

    @Test
    fun `job 25 - from a user's card a backpack gift goes to that user alone`() {
        val wy = roomOf(OWNER)
        // Opening one box costs 20 diamonds, so the wallet drops from 10000 to 9980 before the
        // room opens, and the backpack holds one gift.
        api(OWNER, "/api/box/openBoxs", "id" to "1", "count" to "1", "diamond" to "20") // one gift in my backpack
        api(GUEST, "/api/room/joinRoom", "wy_room_id" to wy)
        api(GUEST, "/api/mike/up", "wy_room_id" to wy, "mike_no" to "3")
        val room = enterMyRoom()
        waitUntil { room.seatName(3) == "老王" }
        room.seat(3).performClick()
        waitForView<View>(R.id.tvGiving).performClick()
        val tabs = waitForView<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(1)!!.view.performClick() // 背包
        val gifts = waitForView<ViewPager2>(R.id.vpGift)
        waitUntil { pagedItem(gifts, 0).findViewById<TextView>(R.id.stv_gift_amount).text == "1" } // the backpack shows
        pagedItem(gifts, 0).performClick()
        waitForView<View>(R.id.tvSend).performClick()
        // A backpack gift is paid from the bag, not the wallet: the bag count goes from 1 to 0
        // while diamonds stay at the 9980 left after the box.
        waitUntil { bag() == 0 }
        assertEquals("9980", diamonds(OWNER))
    }

    @Test
    fun `job 25 - back from the backpack, the gift picked on the gift tab is the one sent`() {
        val wy = roomOf(OWNER)
        api(OWNER, "/api/box/openBoxs", "id" to "1", "count" to "1", "diamond" to "20") // one gift in my backpack
        api(GUEST, "/api/room/joinRoom", "wy_room_id" to wy)
        api(GUEST, "/api/mike/up", "wy_room_id" to wy, "mike_no" to "4")
        val room = enterMyRoom()
        room.view(R.id.ivGift).performClick()
        // 9980 is the wallet after the box bought above.
        waitUntil { waitForView<TextView>(R.id.tvWallet).text == "9980" }
        val gifts = waitForView<ViewPager2>(R.id.vpGift)
        pagedItem(gifts, 6).performClick() // 城堡, 1314 diamonds, which the box never draws
        val tabs = waitForView<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(1)!!.view.performClick() // 背包
        waitUntil { pagedItem(gifts, 0).findViewById<TextView>(R.id.stv_gift_amount).text == "1" }
        pagedItem(gifts, 0).performClick()
        tabs.getTabAt(0)!!.view.performClick() // back to 礼物, 城堡 still picked
        waitForView<RecyclerView>(R.id.rvSofa).row(1).performClick() // 老王 on seat 4
        waitForView<View>(R.id.tvSend).performClick()
        // The castle was charged, not the backpack gift: 9980 minus 1314 gives 8666, and the bag
        // still holds its one item.
        waitUntil { diamonds(OWNER) == "8666" }
        assertEquals(1, bag())
    }

    @Test
    fun `a nickname edited in the app and another user's gift reach my room through the two stand-ins' own link`() {
        // The guest changes the nickname through the real profile editor, and the editor finishing
        // marks the save as done.
        val edit = mineTab(GUEST).open(R.id.ivEdit)
        waitUntil { edit.text(R.id.et_mine_nickname) == "老王" }
        edit.type(R.id.et_mine_nickname, "王老板")
        edit.titleRight().performClick()
        waitUntil { edit.isFinishing }

        val room = enterMyRoom()
        // The gift is sent through the api rather than the UI, so the room learns of it only
        // through its chat link; the message must hold the new nickname directly before the
        // closing font tag and the gift text.
        api(GUEST, "/api/room/sendGift", "wy_room_id" to roomOf(OWNER), "gift_id" to "3", "gift_num" to "1", "receive_ids" to "1001")
        waitUntil { room.fragment.msgAdapter.data.any { it.content?.contains("王老板</font>赠送了") == true } }
    }

    /**
     * Sums the num field across all backpack entries, so it reads 0 for an empty data array and
     * counts stacked gifts of one kind by quantity.
     */
    private fun bag() = api(OWNER, "/api/room/roomGiftBackpack", get = true).getAsJsonArray("data").sumOf { it.asJsonObject.get("num").asInt }
}
