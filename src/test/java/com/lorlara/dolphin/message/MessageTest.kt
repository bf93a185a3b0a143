/*
 * Exercises the Message tab's screens against NimCloud and the stub server: recent conversations,
 * chat, followed users, friends and the black list. Most tests seed NimCloud first with a
 * friendship, messages or a locked room. They then reach a screen through messageTab and open;
 * chat tests may instead launch ChatActivity directly with a sessionId. Results are checked both
 * in the app's lists and in NimCloud's own records. The password popup and the user card are both
 * read through popup.
 */
package com.lorlara.dolphin.message

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.Attention
import com.lorlara.dolphin.find.pull
import com.lorlara.dolphin.home.enterOwnRoom
import com.lorlara.dolphin.home.lockRoom
import com.lorlara.dolphin.home.rowView
import com.lorlara.dolphin.home.tapRow
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.list
import com.lorlara.dolphin.login.answerPicker
import com.lorlara.dolphin.login.pngFile
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.openHome
import com.lorlara.dolphin.roomOf
import com.lorlara.dolphin.rows
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.ui.message.AttentionListActivity
import com.lorlara.dolphin.ui.message.BlackListActivity
import com.lorlara.dolphin.ui.message.ChatActivity
import com.lorlara.dolphin.ui.message.NotificationActivity
import com.lorlara.dolphin.ui.message.StrangerListActivity
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nimlib.standin.NimCloud
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Message jobs 49-54: conversations, chat (text, emoji, pictures), followed users, friends, black list. */
class MessageTest : AppTest() {

    /**
     * Holds the latest PopupWindow the application shadow recorded: job 52's password popup and
     * job 54's user card.
     */
    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** Signs in and shows the Message tab. */
    private fun messageTab(): HomeActivity {
        val home = openHome()
        home.findViewById<View>(R.id.tabMessage).performClick()
        return home
    }

    /** Opens one row of the Message tab. */
    private fun HomeActivity.open(row: Int): Activity {
        var view: View? = null
        // The row belongs to the tab's fragment, which comes in through a main-looper transaction,
        // so the view is polled until it shows.
        waitUntil { view = findViewById(row); view?.isShown == true }
        view!!.performClick()
        return launch(nextStarted(this))
    }

    private fun fromMessageTab(row: Int) = messageTab().open(row)

    /** 阿杰 (1002) is my friend. */
    private fun friend() {
        // Job 49 shows why this matters: a message from 1004, who is not a friend, goes to the
        // strangers row instead.
        NimCloud.makeFriends("1001", "1002")
    }

    @Test
    fun `job 49 - recent conversations, the official row and the strangers row`() {
        friend()
        NimCloud.sendP2PText("1002", "1001", "今晚开黑吗")
        NimCloud.sendP2PText("58695869", "1001", "欢迎来到海豚")
        NimCloud.sendP2PText("1004", "1001", "你好")
        val recent = fromMessageTab(R.id.viewNotification) as NotificationActivity
        val rows = recent.list(R.id.rvMessage)
        waitUntil { rows.rows<RecentContact>().map { it.content } == listOf("今晚开黑吗") }
        assertEquals("欢迎来到海豚", recent.findViewById<TextView>(R.id.tvSystemMessage).text)
        // Three senders split three ways: friend 1002 goes to the recent list, 58695869 to the
        // official row and 1004 to the strangers row.
        assertEquals("你好", recent.findViewById<TextView>(R.id.tvStrangerContent).text)

        NimCloud.sendP2PText("1002", "1001", "在吗")
        // A new message from the same friend replaces that contact's one row with its latest text
        // instead of adding a row.
        waitUntil { rows.rows<RecentContact>().map { it.content } == listOf("在吗") }

        recent.findViewById<View>(R.id.viewStranger).performClick()
        val strangers = launch(nextStarted(recent).also {
            assertEquals(StrangerListActivity::class.java.name, it.component?.className)
        })
        val list = strangers.list(R.id.recyclerView)
        waitUntil { list.rows<RecentContact>().map { it.contactId } == listOf("1004") }
        list.tapRow(0)
        assertEquals("1004", nextStarted(strangers).getStringExtra("sessionId"))
    }

    @Test
    fun `job 50 - chat in text and emoji, blank input is not sent, the conversation shows in the recent list`() {
        friend()
        NimCloud.sendP2PText("1002", "1001", "今晚开黑吗")
        val recent = fromMessageTab(R.id.viewNotification)
        val rows = recent.list(R.id.rvMessage)
        waitUntil { rows.rows<RecentContact>().size == 1 }
        rows.tapRow(0)
        val chat = launch(nextStarted(recent))
        val messages = chat.list(R.id.messageRecyclerView)
        waitUntil { messages.rows<IMMessage>().map { it.content } == listOf("今晚开黑吗") }

        val input = chat.findViewById<EditText>(R.id.etInput)
        input.setText("  ")
        chat.findViewById<View>(R.id.ivSend).performClick()
        // Two spaces count as blank, so the conversation still holds its one message.
        assertEquals(1, NimCloud.conversation("1002", "1001").size)

        input.setText("好的")
        input.setSelection(input.length()) // the cursor after the typed text
        chat.findViewById<View>(R.id.ivEmoji).performClick()
        val emoji = chat.findViewById<GridView>(R.id.emojiLayout)
        assertEquals(View.VISIBLE, emoji.visibility)
        emoji.performItemClick(null, 0, 0)
        // Emoji 0 goes in at the cursor, which setSelection put after 好的, giving 好的😀.
        assertEquals("好的😀", input.text.toString())
        chat.findViewById<View>(R.id.ivSend).performClick()
        waitUntil { NimCloud.conversation("1002", "1001").size == 2 }
        assertEquals("好的😀", NimCloud.conversation("1002", "1001")[1].content)
        // A successful send clears the input.
        assertEquals("", input.text.toString())

        NimCloud.sendP2PText("1002", "1001", "出发")
        // The reply appears in the open chat after both earlier messages, and the recent row
        // switches to it.
        waitUntil { messages.rows<IMMessage>().map { it.content } == listOf("今晚开黑吗", "好的😀", "出发") }
        waitUntil { rows.rows<RecentContact>().map { it.content } == listOf("出发") }
    }

    @Test
    fun `job 50 - older messages come ten at a time as the chat is scrolled to its top`() {
        friend()
        // All 25 messages are stored before sign-in, so the chat opens on history alone.
        repeat(25) { NimCloud.sendP2PText("1002", "1001", "第${it + 1}条") }
        signIn()
        val chat = launch(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("sessionId", "1002"))
        val messages = chat.list(R.id.messageRecyclerView)
        // The first load gives at least one page of 10, so later pages can only come from reaching
        // the top.
        waitUntil { messages.rows<IMMessage>().size >= 10 }
        // the frames that lay the list out, scrolled to its top, fetch the older messages
        waitUntil { messages.scrollToPosition(0); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); messages.rows<IMMessage>().size == 25 }
        // The oldest message ends up first, so older pages are added at the front.
        assertEquals("第1条", messages.rows<IMMessage>()[0].content)
    }

    @Test
    fun `job 51 - send a picture in a chat`() {
        friend()
        signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val chat = launch(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("sessionId", "1002"))
        chat.findViewById<View>(R.id.ivPicture).performClick()
        // The file's URI goes back to the picker that ivPicture opened, and the image is sent to
        // 1002.
        answerPicker(chat, pngFile("photo.png"))

        waitUntil { NimCloud.conversation("1002", "1001").size == 1 }
        assertEquals(MsgTypeEnum.image, NimCloud.conversation("1002", "1001")[0].msgType)
        val messages = chat.list(R.id.messageRecyclerView)
        waitUntil { messages.rows<IMMessage>().map { it.msgType } == listOf(MsgTypeEnum.image) }
        assertTrue(messages.rowView(0).findViewById<View>(R.id.ivMessage).isShown)
    }

    @Test
    fun `job 52 - a followed user's room is entered, a password room needs a password`() {
        lockRoom("13800000001", "8888")
        // 13800000001's room is locked with 8888 before the tab opens, so entering it from the
        // followed list asks for that password.
        enterOwnRoom("13800000001")
        val follows = fromMessageTab(R.id.viewAttention) as AttentionListActivity
        val list = follows.list(R.id.rvAttention)
        waitUntil { list.rows<Attention>().map { it.name } == listOf("阿杰") }
        // The second argument names the child view tapped inside that row.
        list.tapRow(0, R.id.ivEnter)
        waitUntil { popup()?.isShowing == true }
        popup()!!.contentView.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("密码不能为空", latestToast())
        // An empty password is refused with a toast, and the popup stays open for another try.
        assertTrue(popup()!!.isShowing)
        popup()!!.contentView.findViewById<EditText>(R.id.edtPassword).setText("8888")
        popup()!!.contentView.findViewById<View>(R.id.btnConfirm).performClick()
        val room = nextStarted(follows)
        assertEquals(AnchorRoomActivity::class.java.name, room.component?.className)
        assertEquals(roomOf("13800000001"), room.getStringExtra("room_id"))
    }

    @Test
    fun `job 53 - my friends, and a friend's room`() {
        friend()
        val friends = fromMessageTab(R.id.viewFriends) as BlackListActivity
        val list = friends.list(R.id.rvAttention)
        waitUntil { list.rows<NimUserInfo>().map { it.name } == listOf("阿杰") }
        friends.findViewById<SmartRefreshLayout>(R.id.refreshLayout).pull()
        // After pull() the list still holds 阿杰 once, so a refresh replaces the rows rather than
        // appending to them.
        assertEquals(listOf("阿杰"), list.rows<NimUserInfo>().map { it.name })
        list.tapRow(0, R.id.ivEnter)
        val room = nextStarted(friends)
        assertEquals(AnchorRoomActivity::class.java.name, room.component?.className)
        // 阿杰's room has the room id of 13800000001, the same id the search test enters.
        assertEquals(roomOf("13800000001"), room.getStringExtra("room_id"))
    }

    @Test
    fun `job 54 - block a user from the card, see it marked, unblock from the black list`() {
        friend()
        val home = messageTab()
        val friends = home.open(R.id.viewFriends)
        val list = friends.list(R.id.rvAttention)
        waitUntil { list.rows<NimUserInfo>().size == 1 }
        list.tapRow(0, R.id.ivUserHilt)
        val card = popup()!!
        val block = card.contentView.findViewById<TextView>(R.id.tvBlock)
        assertEquals("拉黑", block.text)
        block.performClick()
        waitUntil { !card.isShowing }
        assertEquals(listOf("1002"), NimCloud.blackListOf("1001"))
        // Blocking closes the card and puts 1002 on 1001's black list, after which a send from
        // 1002 returns 7101.
        assertEquals(7101, NimCloud.sendP2PText("1002", "1001", "在吗"))
        list.tapRow(0, R.id.ivUserHilt)
        // block was taken from the first showing, so reading 已拉黑 from it relies on the card
        // reusing its content view.
        assertEquals("已拉黑", block.text)
        card.dismiss()

        val blocked = home.open(R.id.viewBlack)
        val rows = blocked.list(R.id.rvAttention)
        waitUntil { rows.rows<NimUserInfo>().map { it.account } == listOf("1002") }
        // tvButton unblocks, so both the list and NimCloud's black list become empty.
        rows.tapRow(0, R.id.tvButton)
        waitUntil { rows.rows<NimUserInfo>().isEmpty() }
        assertEquals(emptyList<String>(), NimCloud.blackListOf("1001"))
    }
}
