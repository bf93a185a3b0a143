package com.lorlara.dolphin.room

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.lorlara.dolphin.R
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.standin.NimCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 23-24: room chat and stickers. */
class RoomChatTest : RoomTest() {

    @Test
    fun `job 23 - a chat line goes to the room and shows in my list, blank text is not sent`() {
        val room = enterMyRoom()
        room.view(R.id.tvChat).performClick()
        val input = waitForView<EditText>(R.id.etComment)
        val send = waitForView<View>(R.id.ivSend)
        val before = NimCloud.chatRoomHistory(room.wy_room_id).size
        input.setText("   ")
        send.performClick()
        assertTrue(room.fragment.sendMsgPopupWindow.isShowing)
        assertEquals(before, NimCloud.chatRoomHistory(room.wy_room_id).size)

        input.setText("大家晚上好")
        send.performClick()
        waitUntil { !room.fragment.sendMsgPopupWindow.isShowing }
        val sent = NimCloud.chatRoomHistory(room.wy_room_id).last()
        assertEquals("大家晚上好", sent.content)
        assertEquals("1001", sent.fromAccount)
        waitUntil { room.fragment.msgAdapter.data.any { it.content == "大家晚上好" && it.fromNick == "小海豚" } }
    }

    @Test
    fun `job 24 - a sticker sent from my seat shows over it, without a seat the button does nothing`() {
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        waitUntil { room.fragment.boxViewModel.value.browListLiveData.value != null }
        room.view(R.id.ivChat).performClick()
        assertFalse(room.fragment.sendBrowPopupWindow.isShowing)

        room.takeSeat(2, "老王")
        room.view(R.id.ivChat).performClick()
        pagedItem(waitForView<ViewPager2>(R.id.vpBrow), 0).performClick()
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView?.findViewById<ImageView>(R.id.popub_look_img) != null }
    }
}
