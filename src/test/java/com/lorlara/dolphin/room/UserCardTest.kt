/*
 * Tests a seated user's card from the room owner's side. The guest joins the owner's room and
 * takes seat 2 through the backend, then the owner opens her card once for each of its four
 * actions. Follow is confirmed on the server, private chat and homepage by the next started
 * activity, and "find her" by a toast.
 */
package com.lorlara.dolphin.room

import android.widget.TextView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.api
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.roomOf
import com.lorlara.dolphin.ui.message.ChatActivity
import com.lorlara.dolphin.ui.mine.homepage.MineActivity
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 26: a user's card in a room (the way into her room is in RoomEnterTest). */
class UserCardTest : RoomTest() {

    @Test
    fun `job 26 - a seated user's card - follow, private chat, homepage, and find her in this room`() {
        val wy = roomOf(OWNER)
        // The guest is seated through the API before the owner enters, so seat 2 is filled without
        // any in-room steps.
        api(GUEST, "/api/room/joinRoom", "wy_room_id" to wy)
        api(GUEST, "/api/mike/up", "wy_room_id" to wy, "mike_no" to "2")
        val room = enterMyRoom()
        val window = room.fragment.userInfoWindow
        // Waits for the previous round's card to close before tapping seat 2 again, then for the
        // new card to show the guest's name.
        fun card() {
            waitUntil { room.seatName(2) == "老王" && !window.isShowing }
            room.seat(2).performClick()
            waitUntil { window.isShowing && waitForView<TextView>(R.id.tvNickName).text == "老王" }
        }
        card()
        waitForView<TextView>(R.id.tvFocusOn).performClick()
        // Polls the server, as the follow request finishes later; uid 1004 is the guest.
        waitUntil {
            api(OWNER, "/api/user/userCard", "uid" to "1004", get = true)
                .getAsJsonObject("data").get("is_follow").asBoolean
        }
        card()
        waitForView<TextView>(R.id.tvPrivateChat).performClick()
        // Only the started intent's target is checked; the chat screen is never launched.
        assertEquals(ChatActivity::class.java.name, nextStarted(room).component?.className)
        card()
        waitForView<TextView>(R.id.tvHomepage).performClick()
        assertEquals(MineActivity::class.java.name, nextStarted(room).component?.className)
        card()
        waitForView<TextView>(R.id.tvLook).performClick()
        waitUntil { latestToast() == "已经和他在同一个房间" }
    }
}
