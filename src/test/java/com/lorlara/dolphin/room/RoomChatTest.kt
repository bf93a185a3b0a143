/*
 * Tests room chat, stickers, and what a closed room screen still takes in. Chat is checked both in
 * NimCloud's chat-room history and in the room fragment's message adapter. Stickers can be sent
 * only from a seat. The last test drives an AnchorRoomActivity through its lifecycle to
 * destruction, then sends a chat message and waits, checking that the room view model it had gets
 * neither the new chat nor a new music progress value.
 */
package com.lorlara.dolphin.room

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.lorlara.dolphin.R
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.openHome
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.standin.NimCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Jobs 23-24: room chat and stickers. */
class RoomChatTest : RoomTest() {

    @Test
    fun `job 23 - a chat line goes to the room and shows in my list, blank text is not sent`() {
        val room = enterMyRoom()
        room.view(R.id.tvChat).performClick()
        val input = waitForView<EditText>(R.id.etComment)
        val send = waitForView<View>(R.id.ivSend)
        // The history size is taken first, so the blank send can be shown to add nothing.
        val before = NimCloud.chatRoomHistory(room.wy_room_id).size
        input.setText("   ")
        send.performClick()
        // Blank text is not sent, and the input popup stays open.
        assertTrue(room.fragment.sendMsgPopupWindow.isShowing)
        assertEquals(before, NimCloud.chatRoomHistory(room.wy_room_id).size)

        input.setText("大家晚上好")
        send.performClick()
        waitUntil { !room.fragment.sendMsgPopupWindow.isShowing }
        val sent = NimCloud.chatRoomHistory(room.wy_room_id).last()
        assertEquals("大家晚上好", sent.content)
        // The message goes out from account 1001, the account the owner's room is entered with.
        assertEquals("1001", sent.fromAccount)
        // The local list also shows the line, with the sender's nickname.
        waitUntil { room.fragment.msgAdapter.data.any { it.content == "大家晚上好" && it.fromNick == "小海豚" } }
    }

    @Test
    fun `job 24 - a sticker sent from my seat shows over it, without a seat the button does nothing`() {
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        // The sticker list is loaded before the tap, so the tap doing nothing is down to the
        // missing seat, not to a list that has not loaded.
        waitUntil { room.fragment.boxViewModel.value.browListLiveData.value != null }
        room.view(R.id.ivChat).performClick()
        assertFalse(room.fragment.sendBrowPopupWindow.isShowing)

        // Taking seat 2 lets the sticker button open its popup.
        room.takeSeat(2, "老王")
        room.view(R.id.ivChat).performClick()
        pagedItem(waitForView<ViewPager2>(R.id.vpBrow), 0).performClick()
        // The sticker shows in a popup whose content has the sticker image view.
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView?.findViewById<ImageView>(R.id.popub_look_img) != null }
    }

    @Test
    fun `a closed room screen takes no more of the room's chat or of the music playing on`() {
        val home = openHome(GUEST)
        tapRoom(home, "小海豚的电台")
        // The activity is built through a controller so that the test can pause, stop and destroy
        // it itself.
        val screen = Robolectric.buildActivity(AnchorRoomActivity::class.java, nextStarted(home)).setup()
        val room = joined(screen.get())
        room.takeSeat(2, "老王")
        // A 64,000-byte file of zeros is written as the track to mix.
        val song = File(RuntimeEnvironment.getApplication().filesDir, "晚风.mp3").apply { writeBytes(ByteArray(64_000)) }
        AVChatManager.getInstance().startAudioMixing(song.path, false, false, 0, 0.5f) // as the seat's player starts it
        val rooms = room.viewModel.value
        // One second of idling lets a progress value reach the view model.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNotNull(rooms.progressListData.value)

        room.findViewById<View>(R.id.ivBack).performClick()
        // The back tap leaves the activity finishing; the controller then takes it through to
        // destroyed.
        screen.pause().stop().destroy()
        // The last progress object is kept, so the check below can show that nothing new replaced
        // it.
        val progress = rooms.progressListData.value
        // A message of type 3 is sent to the room after the screen is gone.
        NimCloud.sendChatRoomMessage(room.wy_room_id, "1001", "还在吗", mapOf("type" to "3"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotEquals("还在吗", rooms.messageListData.value?.content)
        // assertSame checks identity: no new progress value was posted after the screen closed.
        assertSame(progress, rooms.progressListData.value)
    }
}
