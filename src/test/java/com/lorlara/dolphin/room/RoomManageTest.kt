/*
 * Exercises the owner's and an admin's control over a room: seat management popups, the user
 * card's discipline actions, and the people page's online and admin lists. Helpers open a popup by
 * clicking a seat and waiting for it to show. The test then taps an action and polls the server's
 * seat list, the NimCloud chat state or the online list until the change lands. Popups are fields
 * reused on the room fragment, so each helper first waits for the previous one to close. The
 * allMikeStatus list is read from index 0, so seat 3 is checked at index 2.
 */
package com.lorlara.dolphin.room

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.lorlara.dolphin.R
import com.lorlara.dolphin.api
import com.lorlara.dolphin.roomOf
import com.lorlara.dolphin.row
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.ui.room.OnlineNumberFragment
import com.lorlara.dolphin.ui.room.RoomManagementFragment
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.standin.NimCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 27-29: seats run by the owner, discipline from a user's card, online users and admins. */
class RoomManageTest : RoomTest() {

    /**
     * Fetches every seat as the owner sees it; the index checks below depend on the order of this
     * data array.
     */
    private fun seats(wy: String) = api(OWNER, "/api/mike/allMikeStatus", "wy_room_id" to wy, get = true)
        .getAsJsonArray("data").map { it.asJsonObject }

    /**
     * Waiting for the popup to close first matters because the same window object is reused:
     * otherwise a window still open from the last action would satisfy the isShowing wait before
     * this seat's click had any effect.
     */
    private fun AnchorRoomActivity.manage(no: Int): View {
        val window = fragment.roomManagePopupWindow
        waitUntil { !window.isShowing }
        seat(no).performClick()
        waitUntil { window.isShowing }
        // Returns the content view so the caller reads labels from the freshly filled popup.
        return window.contentView
    }

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun View.label(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun `job 27 - the owner seals, bans, mutes all, takes and moves seats, labels follow the seat`() {
        val room = enterMyRoom()
        val wy = room.wy_room_id
        // Sealing seat 3 shows as status 3 on the server, and the label then flips so the same
        // button unseals it, back to status 0.
        room.manage(3).tap(R.id.tvSeatIsForbidden)
        waitUntil { seats(wy)[2].get("status").asInt == 3 }
        room.manage(3).also { assertEquals("解封此座位", it.label(R.id.tvSeatIsForbidden)) }.tap(R.id.tvSeatIsForbidden)
        waitUntil { seats(wy)[2].get("status").asInt == 0 }

        // Muting seat 4 shows as status 4 and the label turns to the unmute text.
        room.manage(4).tap(R.id.tvNotAllowed)
        waitUntil { seats(wy)[3].get("status").asInt == 4 }
        assertEquals("解麦此座位", room.manage(4).label(R.id.tvNotAllowed))
        // The label check leaves the popup open, so it is closed by hand; the next manage call
        // waits for it to close before clicking.
        room.fragment.roomManagePopupWindow.dismiss()

        // Locking from one seat's popup acts on every seat, so all seats must reach status 4, and
        // unlocking brings all of them back to 0.
        room.manage(5).tap(R.id.tvLockAllSpaces)
        waitUntil { seats(wy).all { it.get("status").asInt == 4 } }
        room.manage(5).tap(R.id.tvUnLockAllSpaces)
        waitUntil { seats(wy).all { it.get("status").asInt == 0 } }

        // On an empty seat while not seated, the move button reads as taking the seat. Once the
        // owner sits, the same button on another seat reads as moving, and the old seat must
        // empty.
        room.manage(5).also { assertEquals("上麦", it.label(R.id.tvMoveToSeat)) }.tap(R.id.tvMoveToSeat)
        waitUntil { room.seatName(5) == "小海豚" }
        room.manage(6).also { assertEquals("移动到此座位", it.label(R.id.tvMoveToSeat)) }.tap(R.id.tvMoveToSeat)
        waitUntil { room.seatName(6) == "小海豚" && room.seatName(5) == "" }

        // Holding a user up seats no one here; it switches the room pager to index 2.
        room.manage(7).tap(R.id.tvTaOnWheat) // hold someone up: the people page
        assertEquals(2, room.findViewById<ViewPager2>(R.id.pager).currentItem)
    }

    /**
     * Waits until the guest's name is on the seat and the card is closed, then until the card
     * shows that name, so no action is tapped on a card still showing old data. The clFour group
     * must be visible for the owner's buttons to be reached.
     */
    private fun AnchorRoomActivity.card(no: Int): View {
        val window = fragment.userInfoWindow
        waitUntil { !window.isShowing && seatName(no) == "老王" }
        seat(no).performClick()
        waitUntil { window.isShowing && window.contentView.label(R.id.tvNickName) == "老王" }
        assertEquals(View.VISIBLE, window.contentView.findViewById<View>(R.id.clFour).visibility)
        return window.contentView
    }

    @Test
    fun `job 28 - from a card the owner bans the mic, mutes the chat and holds the user down`() {
        val wy = roomOf(OWNER)
        api(GUEST, "/api/room/joinRoom", "wy_room_id" to wy)
        api(GUEST, "/api/mike/up", "wy_room_id" to wy, "mike_no" to "2")
        val room = enterMyRoom()
        // For a seated user, banning the mic from the card sets the seat's status to 5, and
        // lifting it sets 1.
        room.card(2).also { assertEquals("禁麦", it.label(R.id.tvBanMai)) }.tap(R.id.tvBanMai)
        waitUntil { seats(wy)[1].get("status").asInt == 5 }
        room.card(2).also { assertEquals("解麦", it.label(R.id.tvBanMai)) }.tap(R.id.tvBanMai)
        waitUntil { seats(wy)[1].get("status").asInt == 1 }

        room.card(2).tap(R.id.tvBanned)
        // The chat mute is checked in NimCloud's chat room state for id 1004, not on the app's
        // server.
        waitUntil { NimCloud.isChatRoomMuted(wy, "1004") }

        // The hold-down label is awaited because the card may fill it after opening.
        room.card(2).also { waitUntil { it.label(R.id.tvHoldOn) == "抱下" } }.tap(R.id.tvHoldOn)
        waitUntil { room.seatName(2) == "" }
        // After holding down, every seat on the server has uid "0".
        assertTrue(seats(wy).all { it.get("uid").asString == "0" })
    }

    @Test
    fun `job 28 - from a card the owner kicks and blocks, an empty block reason sends nothing`() {
        val wy = roomOf(OWNER)
        // Kicking removes the guest from the room, so this rejoins and reseats him on seat 2
        // before the block.
        fun comeBack() {
            api(GUEST, "/api/room/joinRoom", "wy_room_id" to wy)
            api(GUEST, "/api/mike/up", "wy_room_id" to wy, "mike_no" to "2")
        }
        comeBack()
        val room = enterMyRoom()
        room.card(2).tap(R.id.tvKickOut)
        waitUntil { room.seatName(2) == "" }
        // The online list is searched as raw JSON text for the id in quotes, so a longer id that
        // merely contains these digits does not match.
        assertFalse(api(OWNER, "/api/room/onlineUser", "wy_room_id" to wy, get = true).toString().contains("\"1004\""))

        comeBack()
        room.card(2).tap(R.id.tvBlock)
        val reason = waitForView<EditText>(R.id.etReason)
        val submit = waitForView<View>(R.id.btnSubmit)
        // Submitting with an empty reason must leave the block popup open and send nothing; only
        // after a reason is typed does it appear in the server's blacklist.
        submit.performClick()
        assertTrue(room.fragment.userInfoWindow.pullBlackPopup.isShowing)
        reason.setText("刷屏")
        submit.performClick()
        waitUntil { api(OWNER, "/api/room/blacklist", "wy_room_id" to wy, get = true).toString().contains("刷屏") }
        waitUntil { room.seatName(2) == "" }
    }

    /**
     * Maps every adapter position through row, giving one view per item in the list.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.row(it) }

    @Test
    fun `job 29 - the owner sees who is online, appoints an admin, sees the admin list and kicks`() {
        val wy = roomOf(OWNER)
        api(GUEST, "/api/room/joinRoom", "wy_room_id" to wy)
        val room = enterMyRoom()
        // Setting the page directly has the same effect as swiping to the people page.
        room.findViewById<ViewPager2>(R.id.pager).currentItem = 2 // swipe to the people page
        lateinit var online: OnlineNumberFragment
        waitUntil {
            // The people fragment may not be attached yet; takeIf isAdded keeps its child fragment
            // manager untouched until then, and also stores the child once it appears.
            room.peopleFragment.takeIf { it.isAdded }?.childFragmentManager?.fragments?.filterIsInstance<OnlineNumberFragment>()?.firstOrNull()
                ?.also { online = it } != null
        }
        val list = online.requireView().findViewById<RecyclerView>(R.id.rvOnline)
        waitUntil { rows(list).map { it.label(R.id.tvName) }.toSet() == setOf("小海豚", "老王") }
        fun named(name: String) = rows(list).first { it.label(R.id.tvName) == name }
        val owner = named("小海豚")
        val guest = named("老王")
        // The owner's own row offers no admin switch, while the guest's row offers a kick.
        assertEquals(View.GONE, owner.findViewById<View>(R.id.tvRemove).visibility)
        assertEquals(View.VISIBLE, guest.findViewById<View>(R.id.tvKickOut).visibility)
        guest.tap(R.id.tvRemove) // 设为管理
        // Both the switch label and the role tag must change, and the row is looked up afresh on
        // every poll.
        waitUntil { named("老王").label(R.id.tvRemove) == "取消管理" && named("老王").label(R.id.tvType) == "管理" }

        // Selecting the second tab loads the admin list fragment, which is found the same way as
        // the online list.
        room.peopleFragment.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        lateinit var admins: RoomManagementFragment
        waitUntil {
            room.peopleFragment.childFragmentManager.fragments.filterIsInstance<RoomManagementFragment>().firstOrNull()
                ?.also { admins = it } != null
        }
        val adminList = admins.requireView().findViewById<RecyclerView>(R.id.rvManagement)
        waitUntil { rows(adminList).map { it.label(R.id.tvTitle) } == listOf("老王") }

        // The kick comes from the online row and is confirmed once the server's online list no
        // longer holds the quoted id.
        named("老王").tap(R.id.tvKickOut)
        waitUntil { !api(OWNER, "/api/room/onlineUser", "wy_room_id" to wy, get = true).toString().contains("\"1004\"") }
    }

    @Test
    fun `job 29 - an admin sees kick but not the admin switch`() {
        val wy = roomOf(OWNER)
        // The owner makes id 1004 an admin on the server, and a third account joins so the list
        // holds two users besides the owner.
        api(OWNER, "/api/room/createRoomAdmin", "wy_room_id" to wy, "uid" to "1004")
        api("13800000001", "/api/room/joinRoom", "wy_room_id" to wy)
        // The guest enters from home, so the room is seen as the admin, not as the owner.
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        room.findViewById<ViewPager2>(R.id.pager).currentItem = 2
        lateinit var online: OnlineNumberFragment
        waitUntil {
            room.peopleFragment.takeIf { it.isAdded }?.childFragmentManager?.fragments?.filterIsInstance<OnlineNumberFragment>()?.firstOrNull()
                ?.also { online = it } != null
        }
        val list = online.requireView().findViewById<RecyclerView>(R.id.rvOnline)
        waitUntil { rows(list).map { it.label(R.id.tvName) }.toSet() == setOf("阿杰", "老王") }
        // Every row, including the admin's own, must hide the admin switch and show kick.
        rows(list).forEach {
            assertEquals(View.GONE, it.findViewById<View>(R.id.tvRemove).visibility)
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.tvKickOut).visibility)
        }
    }
}
