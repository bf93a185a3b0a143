/*
 * Covers room ranks, owner settings and the topic. Tests act through the room's buttons and the
 * settings screens and check the server's room record through roomOnServer. The settings screen
 * finishes after each switch, so tests reopen it through openSettings to see the saved state.
 * Child screens such as backgrounds and the blacklist are caught with nextStarted and launch. Rank
 * lists are read from the adapter's Rank data rather than from views.
 */
package com.lorlara.dolphin.room

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lorlara.dolphin.R
import com.lorlara.dolphin.allFragments
import com.lorlara.dolphin.api
import com.lorlara.dolphin.entity.home.Rank
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.roomOf
import com.lorlara.dolphin.row
import com.lorlara.dolphin.titleRight
import com.lorlara.dolphin.ui.room.CharmRoomRankFragment
import com.lorlara.dolphin.ui.room.RoomListFragment
import com.lorlara.dolphin.ui.room.RoomRankFragment
import com.lorlara.dolphin.waitUntil
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 30-32: room ranks, room settings (background, black list), the topic. */
class RoomSettingsTest : RoomTest() {

    /**
     * Reads names straight from the adapter's data, so the order checked is the order held there,
     * whichever rows are laid out; a missing user_info gives null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun names(list: RecyclerView) = (list.adapter as BaseQuickAdapter<Rank, *>).data.map { it.user_info?.name }

    @Test
    fun `job 30 - the room's wealth and charm ranks from the rank button`() {
        val room = enterMyRoom()
        room.view(R.id.ivRichList).performClick()
        lateinit var wealth: RoomRankFragment
        // The rank fragment is searched for with allFragments. RoomListFragment is taken from the
        // top-level fragments with single, which fails unless exactly one is there.
        waitUntil { allFragments(room.supportFragmentManager.fragments).filterIsInstance<RoomRankFragment>().firstOrNull()?.also { wealth = it } != null }
        val wealthList = wealth.requireView().findViewById<RecyclerView>(R.id.rvRank)
        // The wealth list must read the guest's name first and then one other user, while the
        // charm list holds only the owner.
        waitUntil { names(wealthList) == listOf("老王", "阿杰") }

        val lists = room.supportFragmentManager.fragments.filterIsInstance<RoomListFragment>().single()
        lists.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        lateinit var charm: CharmRoomRankFragment
        waitUntil { allFragments(room.supportFragmentManager.fragments).filterIsInstance<CharmRoomRankFragment>().firstOrNull()?.also { charm = it } != null }
        val charmList = charm.requireView().findViewById<RecyclerView>(R.id.rvRank)
        waitUntil { names(charmList) == listOf("小海豚") }
    }

    @Test
    fun `job 31 - the owner's switches change the fields they name, and the name is saved`() {
        val room = enterMyRoom()
        val wy = room.wy_room_id
        // Public chat starts on, as "1". After the switch it reads "0" while is_gold stays "0", so
        // one switch changes only its own field.
        assertEquals("1", roomOnServer(wy).get("is_chat").asString)
        var set = openSettings(room)
        assertTrue(set.findViewById<View>(R.id.viewScreenTyping).isSelected)
        set.findViewById<View>(R.id.viewScreenTyping).performClick() // 公屏打字 off
        // A switch click saves and finishes the screen, which is why the screen is reopened for
        // each change.
        waitUntil { set.isFinishing }
        assertEquals("0", roomOnServer(wy).get("is_chat").asString)
        assertEquals("0", roomOnServer(wy).get("is_gold").asString)

        set = openSettings(room)
        set.findViewById<View>(R.id.viewGodHao).performClick() // 神豪 on
        waitUntil { set.isFinishing }
        assertEquals("1", roomOnServer(wy).get("is_gold").asString)
        assertEquals("0", roomOnServer(wy).get("is_chat").asString)

        set = openSettings(room)
        // The reopened screen reflects both saved values.
        assertTrue(set.findViewById<View>(R.id.viewGodHao).isSelected)
        assertFalse(set.findViewById<View>(R.id.viewScreenTyping).isSelected)
        val tags = set.findViewById<RecyclerView>(R.id.rvRoomLabel)
        waitUntil { tags.adapter!!.itemCount == 4 }
        // Room tags cannot be picked here; a click only shows the app's refusal toast.
        tags.row(0).performClick()
        assertEquals("请联系官方进行申请", latestToast())
        set.findViewById<EditText>(R.id.etRoomName).setText("夜聊电台")
        // The save button is found through titleRight on the titleRoomSet bar. Saving shows a
        // success toast, updates the name on the server and then updates the room's title.
        set.titleRight(R.id.titleRoomSet).performClick()
        waitUntil { set.isFinishing }
        assertEquals("修改成功", latestToast())
        assertEquals("夜聊电台", roomOnServer(wy).get("name").asString)
        waitUntil { room.findViewById<TextView>(R.id.tvRoomName).text == "夜聊电台" }
    }

    @Test
    fun `job 31 - background and black list - nothing picked is refused, a pick is saved, a block is lifted`() {
        api(OWNER, "/api/room/addBlacklist", "wy_room_id" to roomOf(OWNER), "uid" to "1004", "reason" to "刷屏")
        val room = enterMyRoom()
        val set = openSettings(room)
        set.findViewById<View>(R.id.clBg).performClick()
        val bg = launch(nextStarted(set))
        val bgs = bg.findViewById<RecyclerView>(R.id.rvBg)
        waitUntil { bgs.adapter!!.itemCount == 4 }
        // Saving with no background picked shows a refusal toast and leaves the screen open.
        bg.titleRight().performClick()
        assertEquals("请选择你要的背景", latestToast())
        // Picking the third row stores bgi_id "3".
        bgs.row(2).findViewById<View>(R.id.ivSelect).performClick()
        bg.titleRight().performClick()
        waitUntil { bg.isFinishing }
        assertEquals("3", roomOnServer(room.wy_room_id).get("bgi_id").asString)

        set.findViewById<View>(R.id.roomBlack).performClick()
        val black = launch(nextStarted(set))
        val list = black.findViewById<RecyclerView>(R.id.rvBlack)
        // The block set up through the api shows as one row with its reason; removing it empties
        // both the list and the server's data array.
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("刷屏", list.row(0).findViewById<TextView>(R.id.tvReason).text)
        list.row(0).findViewById<View>(R.id.tvRemove).performClick()
        waitUntil { list.adapter!!.itemCount == 0 }
        assertEquals("[]", api(OWNER, "/api/room/blacklist", "wy_room_id" to room.wy_room_id, get = true).get("data").toString())
    }

    @Test
    fun `job 32 - the owner changes the topic`() {
        val room = enterMyRoom()
        // For the owner, tapping the topic opens the editor; the new topic is checked first on the
        // server and then in the room's own view.
        room.view(R.id.tvTips).performClick()
        waitForView<EditText>(R.id.etTopic).setText("今晚一起唱歌")
        waitForView<View>(R.id.tvConfirm).performClick()
        waitUntil { roomOnServer(room.wy_room_id).get("topic").asString == "今晚一起唱歌" }
        waitUntil { (room.view(R.id.tvTips) as TextView).text == "今晚一起唱歌" }
    }

    @Test
    fun `job 32 - a plain user cannot open the topic editor`() {
        val room = enterRoomFromHome(GUEST, "小海豚的电台")
        // For a plain user the same tap leaves the update popup closed.
        room.view(R.id.tvTips).performClick()
        assertFalse(room.fragment.updatePopupWindow.isShowing)
    }
}
