/*
 * Tests entering rooms, including rooms with a password, the floating bubble a minimised room
 * leaves, and leaving a room for good. Server state is read through the API (online users, mike
 * status) and the audio channel through NimCloud.avChannel(), so each test checks what the app did
 * on the server as well as on screen. Minimising keeps the room info and the channel, while
 * closing the bubble or leaving from the menu clears both and removes the user from the online
 * list.
 */
package com.lorlara.dolphin.room

import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import com.lorlara.common.extension.getRoomInfo
import com.lorlara.common.widget.RoomFloatView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.api
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.openHome
import com.lorlara.dolphin.roomOf
import com.lorlara.dolphin.shownPopup
import com.lorlara.dolphin.ui.mine.SettingActivity
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.standin.NimCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Jobs 17-19: entering a room (password rooms too), the floating bubble, leaving. */
class RoomEnterTest : RoomTest() {

    /**
     * Returns the ids of the users online in `room`, as the owner's account sees them.
     */
    private fun online(room: String) = api(OWNER, "/api/room/onlineUser", "wy_room_id" to room, get = true)
        .getAsJsonObject("data").getAsJsonArray("list").map { it.asJsonObject.get("id").asString }

    @Test
    fun `job 17 - my room from Mine opens with its name, welcome, seats and network label`() {
        val room = enterMyRoom()
        assertEquals("小海豚的电台", room.findViewById<TextView>(R.id.tvRoomName).text)
        // On entering, only the owner's id 1001 is online.
        assertEquals(listOf("1001"), online(room.wy_room_id))
        waitUntil { room.fragment.msgAdapter.data.any { it.content == "欢迎来到小海豚的电台" } }
        waitUntil { (room.view(R.id.tvNetworkState) as TextView).text.isNotEmpty() }
        // Seat 1 is empty, so its name reads as an empty string.
        assertEquals("", room.seatName(1))
    }

    @Test
    fun `job 17 - a password room asks for it - empty is refused, a wrong one closes the room, the right one enters`() {
        val locked = roomOf("13800000001")
        // The room of that account is given a password through the API before the guest opens
        // Home.
        api("13800000001", "/api/room/update", "wy_room_id" to locked, "password" to "8888")
        val home = openHome(GUEST)

        // Each call taps the room again, since the password popup is closed after a wrong
        // password.
        fun passwordPopup(): EditText {
            tapRoom(home, "阿杰开黑房")
            return waitForView(R.id.edtPassword)
        }
        passwordPopup().setText("")
        shownPopup().contentView.findViewById<View>(R.id.btnConfirm).performClick()
        // An empty password is refused with a toast and leaves the popup open, so the next lines
        // reuse it.
        assertEquals("密码不能为空", latestToast())

        shownPopup().contentView.findViewById<EditText>(R.id.edtPassword).setText("1234")
        shownPopup().contentView.findViewById<View>(R.id.btnConfirm).performClick()
        // A wrong password still starts the room screen; the screen then finishes itself and shows
        // the error.
        val wrong = launch(nextStarted(home)) as AnchorRoomActivity
        waitUntil { wrong.isFinishing }
        assertEquals("房间密码错误", latestToast())

        passwordPopup().setText("8888")
        shownPopup().contentView.findViewById<View>(R.id.btnConfirm).performClick()
        val right = joined(launch(nextStarted(home)) as AnchorRoomActivity)
        assertEquals("阿杰开黑房", right.findViewById<TextView>(R.id.tvRoomName).text)
        // The guest's id 1004 is now in the room's online list.
        assertTrue(online(locked).contains("1004"))
    }

    @Test
    fun `job 17 - a password room opened after backing out of another room takes its password`() {
        val locked = roomOf("13800000001")
        api("13800000001", "/api/room/update", "wy_room_id" to locked, "password" to "8888")
        val home = openHome(GUEST)
        tapRoom(home, "小海豚的电台")
        // Backing out only minimises the first room, and the password room must still ask for its
        // own password after that.
        joined(launch(nextStarted(home)) as AnchorRoomActivity).findViewById<View>(R.id.ivBack).performClick()

        tapRoom(home, "阿杰开黑房")
        waitForView<EditText>(R.id.edtPassword).setText("8888")
        shownPopup().contentView.findViewById<View>(R.id.btnConfirm).performClick()
        val room = joined(launch(nextStarted(home)) as AnchorRoomActivity)
        assertEquals("阿杰开黑房", room.findViewById<TextView>(R.id.tvRoomName).text)
        assertTrue(online(locked).contains("1004"))
    }

    @Test
    fun `job 18 - a room turned on its side still minimises on back`() {
        val home = openHome(GUEST)
        tapRoom(home, "小海豚的电台")
        // Built through a controller so that recreate() can stand in for turning the screen.
        val room = Robolectric.buildActivity(AnchorRoomActivity::class.java, nextStarted(home)).setup()
        joined(room.get())
        room.recreate()
        // joined() is called on the recreated instance, because the old instance was destroyed.
        joined(room.get()).onBackPressed()
        assertTrue(room.get().isFinishing)
        // Back minimises: the screen finishes, yet the room info still holds this room.
        assertEquals(room.get().wy_room_id, room.get().getRoomInfo()?.room?.wy_room_id)
    }

    /** The floating room bubble, when one is on screen. */
    private fun bubble(): RoomFloatView? {
        // The bubble is found among the views WindowManagerGlobal holds, read through its private
        // field by reflection.
        val field = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(WindowManagerGlobal.getInstance()) as List<*>).filterIsInstance<RoomFloatView>().firstOrNull()
    }

    @Test
    fun `job 18 - back minimises the room to a bubble that reopens it, and its close leaves seat and room`() {
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        room.takeSeat(2, "老王")
        // No bubble is shown while the room screen is open.
        assertNull(bubble())
        room.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(room.isFinishing)

        // Another screen gives the bubble somewhere to show and starts the intent its tap sends.
        val other = Robolectric.buildActivity(SettingActivity::class.java).setup() // any other screen
        // Child 2 of the bubble is its avatar, which reopens the room.
        bubble()!!.getChildAt(2).performClick() // the room's avatar
        val intent = nextStarted(other.get())
        // The other screen is paused as the room comes back in front.
        other.pause()
        val back = joined(launch(intent) as AnchorRoomActivity)
        assertNull(bubble()) // none on the room screen
        waitUntil { back.seatName(2) == "老王" }
        // The audio channel stayed on this room the whole time it was minimised.
        assertEquals(room.wy_room_id, NimCloud.avChannel())

        back.findViewById<View>(R.id.ivBack).performClick()
        // Resuming the other screen shows the bubble again after the second back.
        other.resume()
        // Child 0 of the bubble closes it, which gives up the seat and leaves the room.
        bubble()!!.getChildAt(0).performClick() // close
        // Leaving takes the guest off the online list, ends the audio channel and clears the room
        // info.
        waitUntil { !online(room.wy_room_id).contains("1004") }
        assertNull(NimCloud.avChannel())
        assertNull(other.get().getRoomInfo())
        waitUntil { bubble() == null }
    }

    @Test
    fun `job 19 - leaving from the more menu lowers my mike and leaves the room`() {
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        // Taking seat 3 gives the guest a mike that leaving must lower.
        room.takeSeat(3, "老王")
        room.findViewById<View>(R.id.ivMore).performClick()
        val menu = shownPopup().contentView
        assertEquals(View.GONE, menu.findViewById<View>(R.id.tvRoomSet).visibility) // owner only
        menu.findViewById<View>(R.id.tvLeaveRoom).performClick()
        assertTrue(room.isFinishing)
        waitUntil { !online(room.wy_room_id).contains("1004") && NimCloud.avChannel() == null }
        assertNull(room.getRoomInfo())
        // The guest's uid 1004 is no longer on any mike in the room's mike status.
        assertFalse(api(OWNER, "/api/mike/allMikeStatus", "wy_room_id" to room.wy_room_id, get = true)
            .toString().contains("\"uid\":\"1004\""))
    }
}
