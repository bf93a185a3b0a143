/*
 * Covers the broadcast square's three parts: its chat list and rules, buying its headline, and the
 * gift broadcasts, including that the headline keeps polling. Messages go in through the NimCloud
 * chat-room calls or server api calls. The tests open the square from the home page and find each
 * tab's view with page(id). Taps that start another activity are checked through the intent that
 * was started, and popups through the application's latest popup window.
 */
package com.lorlara.dolphin.home

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.api
import com.lorlara.dolphin.diamonds
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.openHome
import com.lorlara.dolphin.roomOf
import com.lorlara.dolphin.rows
import com.lorlara.dolphin.ui.home.BroadcastSquareActivity
import com.lorlara.dolphin.ui.home.BuyTopActivity
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.standin.NimCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Home tab jobs 14-16: the broadcast square, buying its headline, gift broadcasts. */
class BroadcastTest : AppTest() {

    /**
     * Id of the chat room the tests post to and read from as the square.
     */
    private val square = "900000003"

    /**
     * The most recent popup shown in the app, or null if none has been shown.
     */
    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** Signs in and opens the square from the home page's headline bar. */
    private fun openSquare(phone: String = "13800000000"): FragmentActivity {
        val home = openHome(phone)
        home.findViewById<View>(R.id.viewTop).performClick()
        // Checks that the headline bar started the square before launching it.
        return launch(nextStarted(home).also {
            assertEquals(BroadcastSquareActivity::class.java.name, it.component?.className)
        }) as FragmentActivity
    }

    /**
     * Waits for the resumed fragment whose view contains id and returns that view. Being resumed
     * picks the page of the selected tab, and the wait covers pages that are added late.
     */
    private fun FragmentActivity.page(id: Int): View {
        var view: View? = null
        waitUntil {
            view = supportFragmentManager.fragments.firstOrNull { it.isResumed && it.view?.findViewById<View>(id) != null }?.view
            view != null
        }
        return view!!
    }

    @Test
    fun `job 14 - read the square, post in it (not a blank message), and read its rules`() {
        // Sent before the square opens, so it has to come from the history.
        NimCloud.sendChatRoomMessage(square, "1002", "有人一起开黑吗", null)
        val activity = openSquare()
        val page = activity.page(R.id.rvBroadcast)
        val list = page.findViewById<RecyclerView>(R.id.rvBroadcast)
        waitUntil { list.rows<ChatRoomMessage>().map { it.content } == listOf("有人一起开黑吗") }

        page.findViewById<View>(R.id.frameComment).performClick()
        val send = popup()!!
        assertTrue(send.isShowing)
        send.contentView.findViewById<EditText>(R.id.etComment).setText("   ")
        send.contentView.findViewById<View>(R.id.ivSend).performClick()
        // A blank message is not sent: the history still holds one message and the popup stays
        // open.
        assertEquals(1, NimCloud.chatRoomHistory(square).size)
        assertTrue(send.isShowing)
        send.contentView.findViewById<EditText>(R.id.etComment).setText("我来了")
        send.contentView.findViewById<View>(R.id.ivSend).performClick()
        waitUntil { NimCloud.chatRoomHistory(square).size == 2 }
        // The new message is recorded as sent from account 1001.
        assertEquals("1001", NimCloud.chatRoomHistory(square)[1].fromAccount)
        assertEquals("我来了", NimCloud.chatRoomHistory(square)[1].content)

        NimCloud.sendChatRoomMessage(square, "1003", "欢迎", null)
        // The list puts the newest message first.
        waitUntil { list.rows<ChatRoomMessage>().map { it.content } == listOf("欢迎", "我来了", "有人一起开黑吗") }

        val rules = activity.findViewById<TitleBar>(R.id.titleBar).getChildAt(1) as TextView // left, right, title
        assertEquals(View.VISIBLE, rules.visibility)
        rules.performClick()
        // The rules open in a new popup, not the send popup.
        waitUntil { popup() !== send && popup()?.isShowing == true }
        waitUntil { popup()!!.contentView.findViewById<TextView>(R.id.tvContent).text.contains("广播规则") }
    }

    @Test
    fun `job 15 - buy the headline from the square, its price comes off the diamonds`() {
        val activity = openSquare()
        val page = activity.page(R.id.ivTop)
        page.findViewById<View>(R.id.ivTop).performClick()
        val buy = launch(nextStarted(activity).also {
            assertEquals(BuyTopActivity::class.java.name, it.component?.className)
        })
        buy.findViewById<EditText>(R.id.etContent).setText("今晚八点开唱")
        buy.findViewById<EditText>(R.id.etPrice).setText("300")
        buy.findViewById<View>(R.id.btnBuy).performClick()
        waitUntil { buy.isFinishing }
        waitUntil { latestToast() == "购买成功" }
        // Taking off the 300 bid gives 9700, so the account started with 10000.
        assertEquals("9700", diamonds("13800000000"))
        // The bought text and the buyer's name replace the headline.
        waitUntil { page.findViewById<TextView>(R.id.tvContent).text == "今晚八点开唱" }
        assertEquals("小海豚", page.findViewById<TextView>(R.id.tvName).text)
    }

    @Test
    fun `a headline bid above the diamond balance is refused and costs nothing`() {
        val balance = diamonds("13800000003")
        signIn("13800000003")
        val buy = Robolectric.buildActivity(BuyTopActivity::class.java).setup().get()
        buy.findViewById<EditText>(R.id.etContent).setText("交个朋友")
        // One more diamond than the account holds.
        buy.findViewById<EditText>(R.id.etPrice).setText("${balance.toLong() + 1}")
        buy.findViewById<View>(R.id.btnBuy).performClick()
        waitUntil { latestToast() == "钻石余额不足" }
        assertEquals(balance, diamonds("13800000003"))
        // A refused purchase costs nothing and keeps the screen open.
        assertTrue(!buy.isFinishing)
    }

    /** 老王 sends 阿杰 a sports car (a big gift) in 阿杰's room; the server broadcasts it through the IM cloud. */
    private fun bigGiftInAJiesRoom() {
        api("13800000003", "/api/room/sendGift", "wy_room_id" to roomOf("13800000001"),
            "gift_id" to "6", "gift_num" to "1", "receive_ids" to "1002")
    }

    private fun Activity.giftPage(): View {
        // Tab 1 is the gift broadcasts.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        return (this as FragmentActivity).page(R.id.rvGift)
    }

    @Test
    fun `job 16 - a gift broadcast's look button goes to that room`() {
        bigGiftInAJiesRoom()
        val page = openSquare().giftPage()
        val list = page.findViewById<RecyclerView>(R.id.rvGift)
        waitUntil { list.rows<ChatRoomMessage>().size == 1 }
        assertEquals("跑车", list.rowView(0).findViewById<TextView>(R.id.tvBroadcastName).text)
        // This is the header of the gift page, not the list row above.
        waitUntil { page.findViewById<TextView>(R.id.tvGiftName).text == "跑车" } // the latest big gift
        list.tapRow(0, R.id.tvLook)
        // The look button starts the room screen for the gift's room.
        val room = nextStarted(page.context as Activity)
        assertEquals(AnchorRoomActivity::class.java.name, room.component?.className)
        assertEquals(roomOf("13800000001"), room.getStringExtra("room_id"))
    }

    @Test
    fun `a later big gift from the same sender to someone else replaces the gift headline`() {
        bigGiftInAJiesRoom()
        val page = openSquare().giftPage()
        waitUntil { page.findViewById<TextView>(R.id.tvGiftName).text == "跑车" }
        // Same sender and gift, this time to account 1001.
        api("13800000003", "/api/room/sendGift", "wy_room_id" to roomOf("13800000001"),
            "gift_id" to "6", "gift_num" to "1", "receive_ids" to "1001")
        // Waits 7 seconds, longer than the 5-second poll, so the header's refresh can land.
        waitUntil(7_000) { page.findViewById<TextView>(R.id.tvGiftDirection).text == "老王 送给 小海豚" }
    }

    @Test
    fun `the square's headline keeps polling after one of its requests fails`() {
        // This local square is the headline page view and hides the chat-room id field.
        val square = openSquare().page(R.id.ivTop)
        failOnePoll()
        // A new headline bought by another user is published after the failed poll.
        api("13800000002", "/api/broadcast/buyHeadline", "content" to "点歌", "price" to "200")
        // The next poll after the failed one must still bring in the new text.
        waitUntil(7_000) { square.findViewById<TextView>(R.id.tvContent).text == "点歌" }
    }

    @Test
    fun `a gift broadcast of a password room asks for the password and enters with it`() {
        // The target room gets password 8888 before the gift is sent.
        lockRoom("13800000001", "8888")
        bigGiftInAJiesRoom()
        val page = openSquare().giftPage()
        val list = page.findViewById<RecyclerView>(R.id.rvGift)
        waitUntil { list.rows<ChatRoomMessage>().size == 1 }
        list.tapRow(0, R.id.tvLook)
        // A locked room shows a password popup instead of starting the room at once.
        waitUntil { popup()?.isShowing == true }
        popup()!!.contentView.findViewById<EditText>(R.id.edtPassword).setText("8888")
        popup()!!.contentView.findViewById<View>(R.id.btnConfirm).performClick()
        val room = nextStarted(page.context as Activity)
        assertEquals(roomOf("13800000001"), room.getStringExtra("room_id"))
        // The room screen gets the entered password in the psw extra.
        assertEquals("8888", room.getStringExtra("psw"))
    }
}
