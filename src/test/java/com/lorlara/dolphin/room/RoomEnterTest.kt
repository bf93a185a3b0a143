package com.lorlara.dolphin.room

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RoomEnterTest : AppTest() {

    @Test
    fun `my room from Mine opens with its name, welcome and seats`() {
        val room = enterMyRoom()
        assertEquals("小海豚的电台", room.findViewById<TextView>(R.id.tvRoomName).text)
        val online = api(OWNER, "/api/room/onlineUser", "wy_room_id" to room.wy_room_id, get = true)
        assertTrue(online.toString().contains("\"1001\""))
        waitUntil { room.fragment.msgAdapter.data.any { it.content == "欢迎来到小海豚的电台" } }
        waitUntil { room.view(R.id.tvNetworkState).let { (it as TextView).text.isNotEmpty() } }
    }

    @Test
    fun `a guest enters another's room from the home list`() {
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        assertEquals("小海豚的电台", room.findViewById<TextView>(R.id.tvRoomName).text)
    }
}
