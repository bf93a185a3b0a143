/*
 * Covers taking, moving and leaving seats, the microphone button and the mic queue, from both the
 * guest's and the owner's side. Tests set up server state with api calls as the owner or the
 * guest, act through seat and button clicks, then poll both the views and the server's seat list.
 * On that list a uid of "0" marks an empty seat. NimCloud is read to check the audio channel and
 * the microphone mute flag that the seat actions drive.
 */
package com.lorlara.dolphin.room

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.api
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.roomOf
import com.lorlara.dolphin.row
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.standin.NimCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 20-22: seats, my microphone, the mic queue. */
class RoomSeatTest : RoomTest() {

    /**
     * Reads every seat's uid and status from the server as the owner.
     */
    private fun seatsOnServer(room: String) = api(OWNER, "/api/mike/allMikeStatus", "wy_room_id" to room, get = true)
        .getAsJsonArray("data").map { it.asJsonObject }

    @Test
    fun `job 20 - take a seat, move to another, leave it from my seat`() {
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        room.takeSeat(3, "老王")

        // Clicking another free seat while seated moves the user: the new seat takes the name and
        // the old one empties.
        room.seat(5).performClick()
        waitUntil { room.seatName(5) == "老王" && room.seatName(3) == "" }

        // Clicking one's own seat opens the own-seat popup instead, and leaving goes through a
        // confirm popup.
        room.seat(5).performClick()
        waitUntil { room.fragment.mySofaWindow.isShowing }
        waitForView<TextView>(R.id.tvTheWheatIn).performClick() // 下麦
        waitUntil { room.fragment.outPopupWindow.isShowing }
        waitForView<TextView>(R.id.tvConfirm).performClick()
        waitUntil { room.seatName(5) == "" }
        // Leaving the seat also leaves the audio channel, which NimCloud reports as null.
        waitUntil { NimCloud.avChannel() == null }
        assertTrue(seatsOnServer(room.wy_room_id).all { it.get("uid").asString == "0" })
    }

    @Test
    fun `job 20 - a sealed seat and a mic-banned seat are refused with the app's messages`() {
        val wy = roomOf(OWNER)
        // Seat 6 is sealed and seat 7 muted on the server before the guest enters, so the clicks
        // hit seats already marked.
        api(OWNER, "/api/mike/disableMike", "wy_room_id" to wy, "mike_no" to "6")
        api(OWNER, "/api/mike/muted", "wy_room_id" to wy, "mike_no" to "7")
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        room.seat(6).performClick()
        waitUntil { latestToast() == "该位置已被封禁" }
        room.seat(7).performClick()
        waitUntil { latestToast() == "该位置已被禁麦" }
        // Neither click seats the guest: every seat still has uid "0".
        assertTrue(seatsOnServer(wy).all { it.get("uid").asString == "0" })
    }

    @Test
    fun `job 21 - the mic button asks for a seat, then opens and closes my microphone`() {
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        val mic = room.view(R.id.ivMicrophone)
        mic.performClick() // not seated: takes the first free seat
        room.sitting(1, "老王")
        // A freshly taken seat starts with the microphone muted.
        assertTrue(NimCloud.avMicrophoneMute())

        val speaking = { room.seat(1).findViewById<View>(R.id.wz_speakingView).visibility }
        // Unmuting shows the speaking view on seat 1 and sets that seat's server status to 2;
        // muting again hides the view.
        mic.performClick()
        assertFalse(NimCloud.avMicrophoneMute())
        waitUntil { speaking() == View.VISIBLE }
        assertEquals(2, seatsOnServer(room.wy_room_id)[0].get("status").asInt)

        mic.performClick()
        assertTrue(NimCloud.avMicrophoneMute())
        waitUntil { speaking() == View.GONE }
    }

    @Test
    fun `job 22 - a user applies for the queue, while it is closed the apply button is disabled`() {
        val wy = roomOf(OWNER)
        // isApply toggles the queue, so the same call made twice closes it and then reopens it.
        api(OWNER, "/api/mike/isApply", "wy_room_id" to wy) // closes the queue
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        room.view(R.id.ivVoiceTube).performClick()
        val apply = waitForView<TextView>(R.id.tvForWheat)
        waitUntil { apply.text == "禁止排麦" }
        assertFalse(apply.isEnabled)
        // The popup stays open after the disabled check and is closed by hand before it is opened
        // again.
        room.fragment.mSequencePopupWindow.dismiss()

        api(OWNER, "/api/mike/isApply", "wy_room_id" to wy) // opens it again
        room.view(R.id.ivVoiceTube).performClick()
        waitUntil { apply.text == "申请上麦" && apply.isEnabled }
        apply.performClick()
        // A successful apply closes the popup, and the server's queue then lists only id 1004.
        waitUntil { !room.fragment.mSequencePopupWindow.isShowing }
        val queue = api(OWNER, "/api/mike/list", "wy_room_id" to wy, get = true).getAsJsonObject("data")
        assertEquals(listOf("1004"), queue.getAsJsonArray("users").map { it.asJsonObject.get("id").asString })
    }

    @Test
    fun `job 22 - the owner runs the queue - seats a queued user and closes the queue`() {
        val wy = roomOf(OWNER)
        api(GUEST, "/api/room/joinRoom", "wy_room_id" to wy)
        // The guest joins and queues through the api, so the owner's queue list has exactly one
        // row.
        api(GUEST, "/api/mike/add", "wy_room_id" to wy)
        val room = enterMyRoom()
        room.view(R.id.ivVoiceTube).performClick()
        val list = waitForView<RecyclerView>(R.id.rvMaiXu)
        waitUntil { list.adapter!!.itemCount == 1 }
        list.row(0).performClick() // seats 老王
        waitUntil { room.seatName(1) == "老王" }

        room.view(R.id.ivVoiceTube).performClick()
        val toggle = waitForView<TextView>(R.id.tvForWheat)
        // With the queue open, the owner's toggle offers to close it; after the click the server's
        // is_apply reads "2".
        waitUntil { toggle.text == "禁止排麦" }
        toggle.performClick()
        waitUntil { api(OWNER, "/api/mike/list", "wy_room_id" to wy, get = true).getAsJsonObject("data").get("is_apply").asString == "2" }
    }
}
